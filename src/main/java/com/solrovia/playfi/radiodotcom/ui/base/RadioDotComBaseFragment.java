package com.solrovia.playfi.radiodotcom.ui.base;

import androidx.fragment.app.Fragment;

/**
 * A Radio.com page that reloads its content when it is back on top after a back press.
 */
public abstract class RadioDotComBaseFragment extends Fragment {

    public abstract void refresh();
}
