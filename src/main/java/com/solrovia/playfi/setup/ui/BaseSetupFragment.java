/*
 * Base class for setup screens that inflates the layout a subclass names through getLayoutResId(),
 * using the themed context from BaseFragment, and binds its views with ButterKnife. The binding
 * made in createView is released in onDestroyView, so each destroyed view must have been created
 * through createView first.
 */
package com.solrovia.playfi.setup.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.BaseFragment;

public abstract class BaseSetupFragment extends BaseFragment {

    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the ButterKnife binding made in createView; a second unbind on the same binding
        // throws IllegalStateException.
        unbinder.unbind();
    }

    @Override
    protected View createView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(getLayoutResId(), container, false);

        //Bind ButterKnife
        unbinder = ButterKnife.bind(this, mView);

        return mView;
    }

    @Override
    protected int getLayoutId2() {
        // Returns a style resource, not a layout, so every setup screen shares the brandable setup
        // theme.
        return R.style.Theme_Brandable_Setup;
    }

    /*package*/ abstract int getLayoutResId();
}
