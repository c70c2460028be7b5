/*
 * One page of the setup instructions, built from resource ids and flags that newInstance stores in
 * the arguments bundle and onCreate reads back. After the view is bound, onViewCreated fills the
 * description, the optional Wi-Fi button and brand links, and the scroll shadow. onStart then
 * picks one of two modes from infoIcon. In info mode the description gets a clickable span and the
 * illustration pulses; onStop cancels that pulse. Otherwise a static tinted image is shown. Link
 * spans route back into openSetupPrompt, which opens SetupPromptActivity with a flag saying which
 * variant to show.
 */
package com.solrovia.playfi.setup.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.AppBrand;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.setup.SetupPromptActivity;
import com.solrovia.playfi.widget.BaseFragment;

/**
 * Instances of this class should be constructed using the static factory
 */
public class SetupInstructionsFragment extends BaseFragment {

    //Keys to pass as input arguments, should only be used inside this class for creation and access to the arguments bundle
    private static String imageResIdKey =            "SetupInstructionsFragmentImageResId";
    /**
     * newInstance writes these keys and onCreate reads them, so both sides must use the same
     * names. A missing key reads back as 0 or false.
     */
    private static String textResIdKey =             "SetupInstructionsFragmentTextResId";
    private static String brandPromotionKey =        "SetupInstructionsFragmentBrandPromotion";
    private static String infoIconKey =              "SetupInstructionsFragmentInfoIcon";
    private static String backgroundImgResIdKey =    "SetupInstructionsFragmentBackgroundImgResId";
    private static String wifiSettingsKey =          "SetupInstructionsFragmentWifiSettings";

    /**
     * Created in createView and released in onDestroyView. It is valid only while the fragment has
     * a view.
     */
    private Unbinder unbinder;

    /*package*/ TextView mDescriptionTextView;
    /*package*/ ImageView mSetupIllustrationImageView;
    /*package*/ ImageView mAnimationImageView;
    /*package*/ Button mGoToWifiSettingsButton;
    /*package*/ TextView mReadyTextview;
    /*package*/ ImageView mShadowView;
    /*package*/ ScrollView mSetupInstructionsScrollview;

    /**
     * These values are copied from the arguments in onCreate. If no arguments were set, they all
     * stay 0 or false.
     */
    private boolean brandPromotion;
    private int textResId;
    private int backgroundImgResId;
    private boolean infoIcon;
    private boolean showWifiSettings;
    private int imageResId;
    /**
     * Only created when infoIcon is set, in startPulseAnimation. onStop cancels it under the same
     * condition, so it is never touched in the static mode.
     */
    private ValueAnimator pulseAnimator;

    private void setUpBrandLinks(View mView){
        // Brand links are shown only when the page asks for brand promotion and the app partner is
        // one of these four.
        if (brandPromotion && (AppBrand.partner == AlexaPartner.DISH || AppBrand.partner == AlexaPartner.DTS || AppBrand.partner == AlexaPartner.PHILIPS || AppBrand.partner == AlexaPartner.POLK_OMNI)) {
            mView.findViewById(R.id.instruction_container).setVisibility(View.VISIBLE);
            TextView mMusicAppLink = mView.findViewById(R.id.dish_link);
            // findViewById returns null when the inflated layout lacks this view, so each link is
            // set up only if it exists.
            if (mMusicAppLink != null) {
                mMusicAppLink.setMovementMethod(LinkMovementMethod.getInstance());
                mMusicAppLink.setVisibility(View.VISIBLE);
                SpannableString musicAppLinkString = new SpannableString(mMusicAppLink.getText());
                // The span covers the whole text, from 0 to its length, so a tap anywhere on it
                // opens the prompt in music app mode.
                musicAppLinkString.setSpan(new MusicAppLinkSpan(this), 0, mMusicAppLink.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mMusicAppLink.setText(musicAppLinkString);
                // LinkMovementMethod is what delivers taps to ClickableSpan objects; without it
                // the span would not respond.
                mMusicAppLink.setMovementMethod(LinkMovementMethod.getInstance());
            }

            TextView mTvLink = mView.findViewById(R.id.philips_tv);
            if (mTvLink != null) {
                mTvLink.setMovementMethod(LinkMovementMethod.getInstance());
                mTvLink.setVisibility(View.VISIBLE);
                SpannableString link = new SpannableString(mTvLink.getText());
                // TvAppLinkSpan calls openSetupPrompt(false), so this link opens the other prompt
                // variant.
                link.setSpan(new TvAppLinkSpan(this), 0, mTvLink.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvLink.setText(link);
                mTvLink.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }



    /**
     * Replaces the plain description set in onViewCreated with a version that carries a clickable
     * span. It is called from onStart, so it runs again each time the fragment becomes visible.
     */
    private void setUpDescription() {

        String installString = getString(textResId);
        SpannableString statictext = new SpannableString(installString);
        // The span covers characters 91 up to but not including 109. The string behind textResId
        // must be at least 109 characters long, or setSpan throws IndexOutOfBoundsException.
        statictext.setSpan(new DescriptionLinkSpan(this),91,109, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mDescriptionTextView.setText(statictext);
        mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Show the shadow while the scrollview can still scroll down,
     * hide it when the scrollview is scrolled all the way down
     */
    private void updateShadowVisibility() {
        if ( mSetupInstructionsScrollview != null ) {
            // canScrollVertically(1) asks whether more content lies below. The shadow is hidden
            // once the bottom is reached and shown again when scrolling back up.
            if ( !mSetupInstructionsScrollview.canScrollVertically(1) ) {
                mShadowView.setVisibility(View.GONE);
            } else {
                mShadowView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openWifiSettings(){
        Intent wifiSettingsIntent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
        // Opens the system network picker in its own task, separate from the setup flow's back
        // stack.
        wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(wifiSettingsIntent);
    }

    /*package*/ final void openTroubleshooting() {
        // Opens the troubleshooting page in whatever app handles web links. startActivity throws
        // ActivityNotFoundException if none is installed.
        Intent wifiSettingsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://support.example/trouble_shooting_8.html"));
        startActivity(wifiSettingsIntent);
    }

    private void setUpWifiSettingsButton(){

        // When the flag is false, the button and ready text keep the visibility set in the layout
        // and get no click listener.
        if (showWifiSettings) {

            mGoToWifiSettingsButton.setVisibility(View.VISIBLE);
            mReadyTextview.setVisibility(View.VISIBLE);

            mGoToWifiSettingsButton.setOnClickListener(v -> openWifiSettings());
        }
    }

    private void startPulseAnimation(){

        // In info mode the illustration shows imageResId, and the animation view starts on the
        // first pulse frame.
        mSetupIllustrationImageView.setImageResource(imageResId);
        mAnimationImageView.setImageResource(R.drawable.pulsing_wifi_light00);

        // The color is read once here and captured by the update listener. It is not looked up
        // again on each frame.
        final int pulseColor = androidx.core.content.ContextCompat.getColor(SetupInstructionsFragment.this.getThemedContext(), R.color.brandable_material_colorPulse);

        // The value runs from 0 to 1 in 1500 ms and then back again, repeating without end. One
        // full brighten and fade therefore takes 3000 ms.
        pulseAnimator = ObjectAnimator.ofFloat(0f, 1f);
        pulseAnimator.addUpdateListener(animation -> {
            float val = (float) animation.getAnimatedValue();
            // The alpha is scaled by the animated value. With a fully opaque pulse color, 0.5
            // gives round(255 * 0.5) = 128.
            int c = withAlpha(pulseColor, val);
            mAnimationImageView.setColorFilter(c,  PorterDuff.Mode.SRC_ATOP);
            // At 0 the filter is removed entirely, so the image shows untinted at the low point of
            // each pulse.
            if (val == 0) {
                mAnimationImageView.setColorFilter(null);
            }
        });

        pulseAnimator.setDuration(1500);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.start();
    }

    /*package*/ void openSetupPrompt(boolean showMusicAppSetup) {
        Bundle args = new Bundle();
        // SkinSetupPromptFragment.onCreate reads this same key. True selects its music app
        // instructions, false selects the TV variant.
        args.putBoolean("com.solrovia.playfi.speaker.ui.startup.show_dish_setup", showMusicAppSetup);

        FragmentActivity activity = getActivity();
        // getActivity() is null once the fragment is detached, so a late tap does nothing.
        if (activity != null) {
            ActivityLauncher.startActivity(activity, SetupPromptActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, args);
        }
    }

    /*---------------------------------------------------------------------------------------------
     * BaseFragment overrides (lifecycle)
     ---------------------------------------------------------------------------------------------*/

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //unbind butter knife
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();

        // In info mode the description gains its link span and the pulse starts. Otherwise the
        // background goes into the illustration view and imageResId into the animation view, which
        // gets a steady tint.
        if(infoIcon){
            setUpDescription();
            startPulseAnimation();
        } else {
            mSetupIllustrationImageView.setImageResource(backgroundImgResId);
            int pulseColor = androidx.core.content.ContextCompat.getColor(SetupInstructionsFragment.this.getThemedContext(), R.color.brandable_material_colorPulse);
            mAnimationImageView.setImageResource(imageResId);
            // setColorFilter(int) tints with SRC_ATOP, the same mode the pulse uses, so the static
            // image matches a fully tinted pulse frame.
            mAnimationImageView.setColorFilter(pulseColor);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(infoIcon) {
            // Stopping the animator here matters because its repeat count is infinite; it is
            // restarted by onStart.
            pulseAnimator.cancel();
        }
    }

    /*---------------------------------------------------------------------------------------------
     * BaseFragment overrides (ActionBar)
     ---------------------------------------------------------------------------------------------*/

    @Override
    protected CharSequence getSubtitle() {
        return getString(R.string.Set_up);
    }

    /*---------------------------------------------------------------------------------------------
     * BaseFragment overrides (options menu)
     ---------------------------------------------------------------------------------------------*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle option menu icon presses
        boolean handled = true;
        // The info action opens troubleshooting and reports the item as handled. Any other item
        // goes to the base class, which decides the result.
        switch (item.getItemId()) {
            case R.id.action_info:
                openTroubleshooting();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /*---------------------------------------------------------------------------------------------
     * Fragment overrides
     ---------------------------------------------------------------------------------------------*/

    /**
     * Retrieve relevant arguments that were originally used to create this fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            imageResId =         args.getInt(imageResIdKey);
            backgroundImgResId = args.getInt(backgroundImgResIdKey);
            textResId =          args.getInt(textResIdKey);
            brandPromotion =     args.getBoolean(brandPromotionKey);
            infoIcon =           args.getBoolean(infoIconKey);
            showWifiSettings =   args.getBoolean(wifiSettingsKey);
        }

        // The info menu is only requested in info mode. onCreateOptionsMenu checks the same flag
        // before inflating.
        setHasOptionsMenu(infoIcon);
    }

    /**
     * Arguments set here are restored by the framework when the fragment is recreated, so onCreate
     * can always read them back. Direct construction skips this, leaving every value 0 or false.
     */
    public static SetupInstructionsFragment newInstance(int imageResId, int backgroundImgResId, int textResId, boolean brandPromotion, boolean infoIcon, boolean showWifiSettings) {
        //create new value instance
        SetupInstructionsFragment instance = new SetupInstructionsFragment();

        //create a bundle to store the arguments
        Bundle args = new Bundle();
        args.putInt(imageResIdKey, imageResId);
        args.putInt(backgroundImgResIdKey, backgroundImgResId);
        args.putInt(textResIdKey, textResId);
        args.putBoolean(brandPromotionKey, brandPromotion);
        args.putBoolean(infoIconKey, infoIcon);
        args.putBoolean(wifiSettingsKey, showWifiSettings);
        instance.setArguments(args);

        return instance;
    }

    /*---------------------------------------------------------------------------------------------
     * BaseFragment overrides (abstract)
     ---------------------------------------------------------------------------------------------*/

    @Override
    protected android.view.View createView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false for attachToRoot lets the container's layout params apply while leaving
        // the attaching to the fragment machinery.
        View mView = inflater.inflate(R.layout.generic_fragment_setup_instructions,container, false);

        //Bind ButterKnife
        unbinder =  ButterKnife.bind(this, mView);

        return mView;
    }

    @Override
    protected int getLayoutId2() {
        // A style resource, not a layout, that themes this page's context.
        return R.style.Theme_Brandable_Modular_Setup_InstuctionsBrandable;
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
        return "SetupInstructionsFragment";
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    /*---------------------------------------------------------------------------------------------
     * BaseFragment overrides (options menu)
     ---------------------------------------------------------------------------------------------*/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        //inflate the menu for skins that support these features
        if (infoIcon) {
            menuInflater.inflate(R.menu.setup_info_menu, menu);

            // getContext() is null when the fragment is detached. The menu is then inflated but
            // its icon is not tinted.
            Context themedContext = getContext();

            if (themedContext != null) {
                //tint the icons based on skin colors
                MenuItem infoItem = menu.findItem(R.id.action_info);
                // mutate() gives this menu its own drawable state, so tinting it does not recolor
                // other users of the same icon resource.
                Drawable infoDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(infoItem.getIcon().mutate());
                androidx.core.graphics.drawable.DrawableCompat.setTint(infoDrawable, androidx.core.content.ContextCompat.getColor(themedContext, R.color.modular_menu_icon_color));
                infoItem.setIcon(infoDrawable);
            }
        }
    }

    /*---------------------------------------------------------------------------------------------
     * BaseFragment overrides (lifecycle)
     ---------------------------------------------------------------------------------------------*/

    /**
     * Load the logo and text into the UI once
     * Enable buttons based on setup type
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The view fields are already bound here because createView ran first. The plain
        // description set here is replaced in onStart when infoIcon is set.
        super.onViewCreated(view, savedInstanceState);
        mDescriptionTextView.setText(textResId);
        setUpWifiSettingsButton();
        setUpBrandLinks(view);
        // The shadow is checked once up front, so it is right before any scroll happens. The
        // listener below re-checks it on every scroll change.
        updateShadowVisibility();

        //add on scroll changed listener to hide or show scroll shadow
        mSetupInstructionsScrollview.getViewTreeObserver().addOnScrollChangedListener(() -> updateShadowVisibility());
    }

    /**
     * Keeps the red, green and blue channels and scales only the alpha by a 0 to 1 factor,
     * rounding to the nearest integer.
     */
    private static int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }


}
