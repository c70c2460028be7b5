package com.solrovia.playfi.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;

/**
 * A fragment containing a simple view specifying the intro.
 */
public class IntroListFragment extends Fragment {

    IntroListListener listener;

    /**
     * The framework needs a public no-arg constructor to re-create the fragment.
     */
    public IntroListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement IntroListListener; otherwise listener stays null and both button
        // handlers dereference it.
        if (context instanceof IntroListListener) {
            listener = (IntroListListener) context;
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_intro_list, container, false);

        // button4 ends the intro, and button5 opens the What's New page through the host.
        rootView.findViewById(R.id.button4).setOnClickListener(new FinishClickListener(this));

        rootView.findViewById(R.id.button5).setOnClickListener(new WhatsNewClickListener(this));

        return rootView;
    }

    /**
     * Interface that activity host should implement to receive call backs from this fragment.
     */
    interface IntroListListener {

        /**
         * Called when the user is done with the intro.
         */
        void finishIntro();

        /**
         * Called when the user wants to see the What's New page.
         */
        void openWhatsNew();
    }
}
