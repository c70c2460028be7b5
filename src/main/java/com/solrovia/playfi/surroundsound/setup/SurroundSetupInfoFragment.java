/*
 * Abstract information screen that inflates a data-bound layout in a context themed by getThemeRes
 * and fills it from an InfoViewModel built from the subclass's resources. The layout's button
 * callbacks go through the view model back to the subclass hooks. When the host is an
 * AppCompatActivity, it also sets the action bar's title, back arrow and background. themedContext
 * exists only after onCreateView starts, and broadcastManager only after onAttach.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.databinding.SurroundSetupInfoBinding;
import com.solrovia.playfi.surroundsound.SurroundUtils;

public abstract class SurroundSetupInfoFragment extends Fragment {
    private LocalBroadcastManager broadcastManager;
    private Context themedContext;

    /**
     * Needs themedContext, so it works only from onCreateView onward.
     */
    private Drawable buildHeaderDrawable() {
        return SurroundUtils.createLayerDrawable(themedContext, getIllustrationRes(), getIllustrationTintRes(), false);
    }

    protected abstract int getTitleRes();

    protected abstract int getHeaderTextRes();

    /**
     * Transparent by default; subclasses may override it.
     */
    protected Drawable getActionBarBackground() {
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), android.R.color.transparent));
    }

    protected final Context getThemedContext() {
        return themedContext;
    }

    /**
     * Defaults to an empty string so subclasses without secondary text need not override.
     */
    protected int getSecondaryTextRes() {
        return R.string.Empty_String;
    }

    /**
     * Defaults to an empty string, like the secondary text.
     */
    protected int getFooterTextRes() {
        return R.string.Empty_String;
    }

    protected int getThemeRes() {
        return R.style.Theme_RearChannel;
    }

    protected abstract void onPrimaryAction(View view);

    protected boolean hasBackNavigation() {
        return true;
    }

    protected abstract int getIllustrationRes();

    /**
     * Optional hook; subclasses override it only when the secondary control should act.
     */
    protected void onSecondaryAction(View view) {
        // no-op
    }

    protected abstract int getIllustrationTintRes();

    protected void onFooterAction(View view) {
        // no-op
    }

    protected abstract int getPrimaryTextRes();

    protected abstract boolean shouldShowFooter();

    /**
     * Values are captured once in onCreateView, so later changes to the subclass's return values
     * do not reach the view. As an inner class it holds the fragment, and its fire methods forward
     * layout callbacks to the fragment's hooks.
     */
    public final class InfoViewModel {
        public final int primaryTextRes;
        public final Drawable illustration;
        public final int headerTextRes;
        public final int secondaryTextRes;
        public final int footerTextRes;
        public final boolean showFooter;

        public void firePrimaryAction(View view) {
            onPrimaryAction(view);
        }

        public void fireSecondaryAction(View view) {
            onSecondaryAction(view);
        }

        public void fireFooterAction(View view) {
            onFooterAction(view);
        }

        /**
         * Private, so only the enclosing fragment can create it.
         */
        private InfoViewModel(int primaryTextRes, Drawable illustration, int headerTextRes, int secondaryTextRes, int footerTextRes, boolean showFooter) {
            this.primaryTextRes = primaryTextRes;
            this.illustration = illustration;
            this.headerTextRes = headerTextRes;
            this.secondaryTextRes = secondaryTextRes;
            this.footerTextRes = footerTextRes;
            this.showFooter = showFooter;
        }
    }

    /**
     * The themed context is created first so that inflation and the illustration both use the
     * subclass theme. The binding is inflated with no parent and not attached; the fragment system
     * attaches the returned root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        themedContext = new ContextThemeWrapper(inflater.getContext(), getThemeRes());
        SurroundSetupInfoBinding binding = DataBindingUtil.inflate(
                (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                R.layout.rearchannel_surround_setup_info_layout,
                null,
                false);

        InfoViewModel viewModel = new InfoViewModel(getPrimaryTextRes(), buildHeaderDrawable(), getHeaderTextRes(), getSecondaryTextRes(), getFooterTextRes(), shouldShowFooter());

        binding.setViewModel(viewModel);

        final FragmentActivity host = getActivity();
        if (host instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) host).getSupportActionBar();
            actionBar.setTitle(getTitleRes());
            boolean displayBack = hasBackNavigation();
            actionBar.setDisplayHomeAsUpEnabled(displayBack);
            // The custom arrow is set only when back navigation is shown.
            if (displayBack)
                actionBar.setHomeAsUpIndicator(getNavigationIcon());
            actionBar.setBackgroundDrawable(getActionBarBackground());
        }

        return binding.getRoot();
    }

    /**
     * Same themed, tinted back arrow as the slot list; mutate keeps the tint off shared drawable
     * state.
     */
    protected Drawable getNavigationIcon() {
        Drawable themedDrawable = ApplicationSingleton.getThemedDrawable(getContext(),
                ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.modular_icon_surround_sound);

        final Drawable navArrowDrawable = DrawableCompat.wrap(themedDrawable.mutate());
        DrawableCompat.setTint(navArrowDrawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));

        return navArrowDrawable;
    }

    /**
     * Taken from the attaching context; getBroadcastManager returns null until this has run.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    protected final LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }
}
