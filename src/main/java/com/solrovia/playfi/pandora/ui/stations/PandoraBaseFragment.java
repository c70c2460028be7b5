/*
 * Builds the view for screens drawn over the Pandora sign-in background. onCreateView restyles the
 * host's support action bar, inflates the subclass layout from getLayoutId under the sign-in
 * theme, and stacks it above a full-size background image inside a new RelativeLayout. While the
 * fragment lives, the action bar is transparent and shows the subclass subtitle as its title;
 * onDestroy sets the primary-color background and the Pandora title back. Subclasses supply the
 * layout and initViews, which runs from onActivityCreated, after the view hierarchy exists.
 */
package com.solrovia.playfi.pandora.ui.stations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;

/**
 * Base fragment for Pandora screens drawn over the sign-in background.
 */
public abstract class PandoraBaseFragment extends Fragment {

    /**
     * Local broadcast manager for the attached context, set in onAttach; it stays null until the
     * fragment is attached.
     */
    protected androidx.localbroadcastmanager.content.LocalBroadcastManager imageCache;

    protected abstract int getLayoutId();

    @SuppressLint("PrivateResource")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

            if (actionBar != null) {
                View view = actionBar.getCustomView();
                // A search view left as the custom view is unfocused before custom views are
                // hidden, so it does not keep input focus on this screen.
                if (view instanceof SearchView) {
                    SearchView searchView = (SearchView) view;
                    searchView.clearFocus();
                }
                actionBar.setDisplayShowCustomEnabled(false);
                // Color 0 is fully transparent, so the background image shows through the bar.
                actionBar.setBackgroundDrawable(new ColorDrawable(0));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(this.getSubtitle());
            }
        }

        // Inflating through a themed wrapper applies the sign-in theme to this layout only,
        // whatever theme the activity uses.
        ContextThemeWrapper context = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Pandora_SignIn);
        LayoutInflater localInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = localInflater.inflate(getLayoutId(), container, false);

        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // -1 is the value of RelativeLayout.TRUE, which the next rule names explicitly.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        imageView.setLayoutParams(params);
        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pandora_sign_in_bg));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A second, secondary layout is needed to add the padding space for the action bar without messing up the existing banner image
        RelativeLayout scaledLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        scaledLayout.setLayoutParams(rlp);
        scaledLayout.addView(imageView, 0);

        // The layout's own background is dropped so the image behind it at index 0 stays visible.
        rootView.setBackgroundDrawable(null);
        // The top padding grows by the default action bar height, so the content starts below the
        // transparent bar that overlaps the image.
        rootView.setPadding(rootView.getPaddingLeft(),
                rootView.getPaddingTop() + (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material),
                rootView.getPaddingRight(),
                rootView.getPaddingBottom());

        // Index 1 draws the content above the image at index 0.
        scaledLayout.addView(rootView, 1);

        return scaledLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        imageCache = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(
                        ContextCompat.getColor(
                                activity.getApplicationContext(), R.color.pandora_material_colorPrimary)
                ));
                actionBar.setTitle(getString(R.string.Pandora));
            }
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView, so subclasses can rely on both the view and the
        // activity existing.
        initViews();
    }

    /**
     * Empty by default, which leaves the action bar title blank; subclasses override it to show a
     * title.
     */
    protected String getSubtitle() {
        return "";
    }

    protected abstract void initViews();
}
