package com.solrovia.playfi.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;

/**
 * This is a {@link BaseFragment} that shows the generic loading layout. The host's
 * {@link ToggleListener} is switched off while the view is created and back on in {@link #Ba()}.
 */
public abstract class LoadingFragment extends BaseFragment implements Expandable {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final FragmentActivity activity = getActivity();
        // Only a host that implements ToggleListener is told; other hosts are left alone.
        if (activity instanceof ToggleListener) {
            ((ToggleListener) activity).onToggled(true);
        }
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected CharSequence getSubtitle() {
        return getText(R.string.Please_Wait);
    }

    @Override
    protected final View createView(Context context, ViewGroup viewGroup, Bundle bundle) {
        final FragmentActivity activity = getActivity();
        // Turned off each time the view is built, paired with the onToggled(true) call in Ba().
        if (activity instanceof ToggleListener) {
            ((ToggleListener) activity).onToggled(false);
        }
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.generic_fragment_loading, viewGroup, false);
    }

    /** The theme of the loading screen; the services' loading screens name this hook getThemeResId, getThemeRes or getStyleResId. */
    @Override
    protected int getLayoutId2() {
        return getThemeResId();
    }

    protected int getThemeResId() {
        return getThemeRes();
    }

    protected int getThemeRes() {
        return getStyleResId();
    }

    protected int getStyleResId() {
        return R.style.AppTheme;
    }

    /** The log tag; the loading screens name this hook getScreenName, getFragmentTag or getLoadingAction. */
    @Override
    protected String getLogTag() {
        return getScreenName();
    }

    protected String getScreenName() {
        return getFragmentTag();
    }

    protected String getFragmentTag() {
        return getLoadingAction();
    }

    protected String getLoadingAction() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean isExpanded() {
        // Always reports collapsed.
        return false;
    }
}
