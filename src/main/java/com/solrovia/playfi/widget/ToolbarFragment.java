/*
 * Base fragment that inflates the generic text card under a theme chosen by the subclass and, when
 * an AppCompatActivity hosts it, sets up the support action bar. onCreateView first wraps the
 * inflater's context in a ContextThemeWrapper and keeps it in themedContext. It then binds a view
 * model built from the subclass's resource ids and the two click listeners, which route card
 * clicks back to onPrimaryClick and onSecondaryClick. Subclasses supply content through the
 * abstract getters and can override the action bar hooks.
 */
package com.solrovia.playfi.widget;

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
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.databinding.GenericTextCardBinding;
import com.solrovia.playfi.widget.viewmodel.GenericTextCardViewModel;

/**
 * Base fragment that inflates a themed generic text card and configures the action bar.
 */
public abstract class ToolbarFragment extends Fragment {

    /**
     * Created once per fragment and reused by every onCreateView call.
     */
    private final View.OnClickListener primaryClickListener = new PrimaryClickListener(this);
    private final View.OnClickListener secondaryClickListener = new SecondaryClickListener(this);
    /**
     * Null until onCreateView runs, so getThemedContext and createBackgroundDrawable rely on
     * onCreateView having set it first.
     */
    private Context themedContext;

    abstract protected int getTitleResId();

    abstract protected int getMenuResId();

    abstract protected int getTextResId();

    abstract protected int getSubtextResId();

    abstract protected int getDefaultIconResId();

    abstract protected int getIconResId();

    abstract protected Drawable getBackgroundDrawable();

    abstract protected void onPrimaryClick(View v);

    abstract protected void onSecondaryClick(View v);

    // Theme applied to the inflated layout.
    abstract protected int getThemeResId();

    protected boolean isHomeButtonEnabled() {
        return true;
    }

    // Used as the action bar title when getTitleResId() returns -1.
    protected CharSequence getActionBarTitle() {
        return null;
    }

    protected boolean isActionBarEnabled() {
        return true;
    }

    protected final Context getThemedContext() {
        return themedContext;
    }

    /**
     * The default icon is a transparent ColorDrawable whose color is resolved through the themed
     * context, so call this only after onCreateView.
     */
    protected Drawable createBackgroundDrawable() {
        Context context = getThemedContext();
        return new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent));
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themedInflater;
        // Wrapping the inflater's context makes attributes in the layout resolve against the theme
        // from getThemeResId rather than the host's theme.
        themedContext = new ContextThemeWrapper(inflater.getContext(), getThemeResId());
	    themedInflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root and no attach, so the root's layout attributes are not applied
        // here; the fragment framework attaches the returned view.
        GenericTextCardBinding binding = DataBindingUtil.inflate(themedInflater, R.layout.generic_text_card_card_layout, null, false);
        binding.setViewModel(new GenericTextCardViewModel(getIconResId(), getDefaultIconResId(),
                getTextResId(), getSubtextResId(), getMenuResId(), primaryClickListener, secondaryClickListener));
        FragmentActivity parent = getActivity();
        // Action bar setup is skipped when the host is not an AppCompatActivity or when the
        // subclass disables it; the card is returned either way.
        if(parent instanceof AppCompatActivity && isActionBarEnabled()) {
            AppCompatActivity activity = (AppCompatActivity) parent;
            ActionBar actionbar = activity.getSupportActionBar();
            // A title id of -1 switches to the CharSequence from getActionBarTitle, which is null
            // unless overridden.
            if (getTitleResId() == -1) {
                actionbar.setTitle(getActionBarTitle());
            } else {
                actionbar.setTitle(getTitleResId());
            }
            boolean enabled = isHomeButtonEnabled();
            actionbar.setDisplayHomeAsUpEnabled(enabled);
            // The up indicator is replaced only when the up button is shown, and
            // getBackgroundDrawable supplies it.
            if (enabled) {
                actionbar.setHomeAsUpIndicator(getBackgroundDrawable());
            }
            actionbar.setIcon(createBackgroundDrawable());
        }
        return binding.getRoot();
    }
}
