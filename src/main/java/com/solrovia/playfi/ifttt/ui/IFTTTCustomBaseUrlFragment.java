package com.solrovia.playfi.ifttt.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.common.service.UrlResolver;
import com.solrovia.playfi.widget.BaseFragment;

/**
 * Debug screen of the connected-speaker setup: enter a custom base URL for the Alexa cloud. Save
 * keeps it as the last custom URL (the third choice of the base URL spinner), uses it from now on,
 * and goes back.
 */
public class IFTTTCustomBaseUrlFragment extends BaseFragment {

    /** The settings key of the last custom base URL. */
    public static final String LAST_SAVED_URL_KEY = "com.solrovia.playfi.ifttt.debug_option_last_saved_url_value";

    private EditText urlText;

    @Override
    protected String getLogTag() {
        return "IFTTTCustomBaseUrlFragment";
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.ifttt_fragment_custom_base_url, container, false);
        urlText = view.findViewById(R.id.text1);
        Bundle args = getArguments();
        if (args != null && savedInstanceState == null) {
            urlText.setText(args.getString("com.solrovia.playfi.alexa.extra.base_url_option_string_arg", ""));
        }
        view.findViewById(R.id.button1).setOnClickListener(v -> save());
        return view;
    }

    private void save() {
        String url = urlText.getText().toString().trim();
        ApplicationSingleton.getSettings().edit().putString(LAST_SAVED_URL_KEY, url).apply();
        UrlResolver.setBaseUrl(url);
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
