/*
 * A startup screen that tells of the music app and its settings. Next goes on with the startup
 * through the dish_music_instruction_complete broadcast, which MainActivity handles.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.BaseFragment;

public class DishMusicInstructionFragment extends BaseFragment {

    @Override
    protected String getLogTag() {
        return "DishMusicInstructionFragment";
    }

    @Override
    protected int getLayoutId2() {
        // The value is a style resource, as in EULAFragment, not a layout resource.
        return R.style.Theme_Brandable_Modular_Setup;
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // The shared prompt layout must hold the text1 and next_button ids that are looked up
        // below.
        View view = LayoutInflater.from(context).inflate(R.layout.generic_setup_prompt_fragment, container, false);
        ((TextView) view.findViewById(R.id.text1)).setText(getString(R.string.Dish_Music_Instruction_1) + "\n\n" + getString(R.string.Dish_Music_Instruction_2));
        view.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next only sends the action, and the fragment neither closes nor records anything
                // itself. Pressing Next again sends the action again, and the string must match
                // the receiver's action exactly.
                getBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.speaker.startup.dish_music_instruction_complete"));
            }
        });
        return view;
    }
}
