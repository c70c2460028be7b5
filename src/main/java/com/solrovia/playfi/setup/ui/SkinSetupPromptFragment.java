/*
 * Help screen opened through SetupPromptActivity that shows one of two variants, chosen by a
 * Boolean argument. When the argument is true, it shows music app instructions and an image, and
 * its button opens a settings web page. Otherwise the layout's default content stays and the
 * button is hidden. The argument is read in onCreate, before the view is built, so subtitle and
 * view setup both see the same value. Views are bound in createView through
 * SkinSetupPromptFragment_ViewBinding and released in onDestroyView.
 */
package com.solrovia.playfi.setup.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.Expandable;

public class SkinSetupPromptFragment extends BaseFragment implements Expandable {

    private Unbinder unbinder;
    /**
     * False unless the arguments set it, so a prompt opened without arguments shows the TV
     * variant.
     */
    private boolean showMusicApp;
    /*package*/ TextView text1;
    /*package*/ TextView text2;
    /*package*/ ImageView imageView;
    /*package*/ Button mNextButton;

    /*---------------------------------------------------------------------------------------------
     * BaseFragment overrides (lifecycle)
     ---------------------------------------------------------------------------------------------*/

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //unbind butter knife
        unbinder.unbind();
    }


    /*---------------------------------------------------------------------------------------------
     * BaseFragment overrides (ActionBar)
     ---------------------------------------------------------------------------------------------*/

    @Override
    protected CharSequence getSubtitle() {
        // The subtitle joins two strings with a space, picking the app name from the same flag
        // that selects the view content.
        if (showMusicApp){
            return getString(R.string.Dish_Music_App) + " " + getString(R.string.Application);
        } else {
            return getString(R.string.Philips_Tv) + " " + getString(R.string.Application);
        }
    }

    /*---------------------------------------------------------------------------------------------
     * BaseFragment overrides
     ---------------------------------------------------------------------------------------------*/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /*---------------------------------------------------------------------------------------------
     * Fragment overrides
     ---------------------------------------------------------------------------------------------*/


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The key matches the one SetupInstructionsFragment.openSetupPrompt writes. A missing
            // key defaults to false.
            showMusicApp = getArguments().getBoolean("com.solrovia.playfi.speaker.ui.startup.show_dish_setup", false);
        }
    }


    /*---------------------------------------------------------------------------------------------
     * BaseFragment overrides (abstract)
     ---------------------------------------------------------------------------------------------*/

    @Override
    protected View createView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false for attachToRoot leaves the attaching to the fragment machinery.
        View mView = inflater.inflate(R.layout.generic_setup_prompt_fragment,container, false);

        //Bind ButterKnife
        unbinder =  ButterKnife.bind(this, mView);

        return mView;
    }

    @Override
    protected int getLayoutId2() {
        // A style resource, not a layout, that themes this screen's context.
        return R.style.Theme_Brandable_Modular_Setup;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return "SkinSetupPromptFragment";
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    /*---------------------------------------------------------------------------------------------
     * BaseFragment overrides (lifecycle)
     ---------------------------------------------------------------------------------------------*/

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        //load and set images and button visibility based on setup type
        if (showMusicApp){
            mNextButton.setText(R.string.Troubleshooting);
            text1.setText(R.string.Dish_Music_Instruction_1);
            text2.setText(R.string.Dish_Music_Instruction_2);
            imageView.setImageResource(R.drawable.dish_music_settings);
        } else {
            // Only the button is hidden in the other variant. text1, text2 and the image keep
            // whatever the layout defines.
            mNextButton.setVisibility(View.GONE);
        }
    }

    /*---------------------------------------------------------------------------------------------
     * Expandable overrides
     ---------------------------------------------------------------------------------------------*/

    @Override
    public boolean isExpanded() {
        onNextButtonClicked();
        return false;
    }

    /*---------------------------------------------------------------------------------------------
     * UI button callbacks
     ---------------------------------------------------------------------------------------------*/

    public void onNextButtonClicked(){
        // Opens the settings page in a web link handler; startActivity throws
        // ActivityNotFoundException if none exists.
        Intent settingsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://support.example/music_app_settings.html"));
        startActivity(settingsIntent);
    }
}
