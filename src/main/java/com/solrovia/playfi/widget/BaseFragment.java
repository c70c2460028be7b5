/*
 * Base for screens that inflate their view inside a theme wrapper and can set up the host's
 * support action bar. onAttach stores a local broadcast manager for the attached context.
 * onCreateView then builds the themed context from getLayoutId2(), applies the overridable action
 * bar settings when enabled, and passes the themed context to the subclass's createView.
 * getThemedContext returns null until onCreateView has run, so the drawable factories and
 * createView must not be used before it. The remaining getters hand on to Fragment methods under
 * other names.
 */
package com.solrovia.playfi.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;

public abstract class BaseFragment extends Fragment {
  /**
   * Set during construction, so getLogTag runs before any subclass field initialisers; an override
   * that reads instance fields sees their default values.
   */
  public final String logTag = getLogTag();

  private Context themedContext;
  private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

  protected abstract String getLogTag();
  protected abstract int getLayoutId2();
  protected abstract View createView(Context context, ViewGroup container, Bundle savedInstanceState);

  protected boolean isHomeAsUpEnabled() { return true; }
  protected boolean shouldShowTitle() { return false; }
  protected boolean isActionBarEnabled() { return false; }
  protected CharSequence getSubtitle() { return null; }
  protected Drawable createBackgroundDrawable() {
    return new ColorDrawable(ContextCompat.getColor(getThemedContext(), android.R.color.transparent));
  }
  protected Drawable createHomeIndicatorDrawable() {
    final int[] attrs = new int[]{ R.attr.homeAsUpIndicator };
    // Reads the theme's homeAsUpIndicator attribute from the themed context and recycles the array
    // after use; the drawable is null when the theme leaves the attribute unset.
    final TypedArray typedArray = getThemedContext().obtainStyledAttributes(attrs);
    Drawable d = typedArray.getDrawable(0);
    typedArray.recycle();
    return d;
  }

  public final Context getThemedContext() {
    return themedContext;
  }

  /** @return the text of a string resource, styles kept. */
  public final CharSequence f(int resId) {
    return getText(resId);
  }

  public final androidx.localbroadcastmanager.content.LocalBroadcastManager getBroadcastManager() {
    return broadcastManager;
  }

  // The same members under the names that the screens call them by.

  public final FragmentActivity getHostActivity() {
    return getActivity();
  }

  public final Context getHostContext() {
    return getContext();
  }

  public final Context getAppContext() {
    return requireContext().getApplicationContext();
  }

  public final Bundle getArgs() {
    return getArguments();
  }

  public final String getStringRes(int resId) {
    return getString(resId);
  }

  public final String getStringById(int resId) {
    return getString(resId);
  }

  public final String getFormattedString(int resId, Object... formatArgs) {
    return getString(resId, formatArgs);
  }

  public final Bundle getFragmentArgs() {
    return getArguments();
  }


  /**
   * The Activity overload also stores the broadcast manager; it is final, so subclasses hook the
   * Context overload instead.
   */
  @Override
  @SuppressWarnings("deprecation")
  public final void onAttach(final Activity activity) {
    super.onAttach(activity);
    broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity);
  }

  @Override
  public void onAttach(final Context context) {
    AppLog.debug(logTag, "onAttach [" + this + "]");
    super.onAttach(context);
    broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
  }

  /**
   * Configure the Action Bar for this Fragment based on
   * the values of it's overridable methods.
   *
   * Also wraps the inflater's context in the theme from {@link #getLayoutId2()}
   * and uses it to create this Fragment's View.
   *
   * @return the View that was created.
   */
  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    AppLog.debug(logTag, "onCreateView [" + this + "]");

    // Set before the action bar step because the drawable factories read getThemedContext.
    themedContext = new ContextThemeWrapper(inflater.getContext(), getLayoutId2());

    final FragmentActivity activity = getActivity();
    // Skipped when the host is not an AppCompatActivity or isActionBarEnabled keeps its false
    // default; getSupportActionBar must then return non-null, as it is used directly.
    if (activity instanceof AppCompatActivity && isActionBarEnabled()) {
      final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
      final ActionBar actionBar = appCompatActivity.getSupportActionBar();
      actionBar.setTitle(getSubtitle());
      final boolean showHomeAsUp = isHomeAsUpEnabled();
      actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
      actionBar.setDisplayShowTitleEnabled(shouldShowTitle());

      // The indicator drawable is only created when the up affordance is shown.
      if (showHomeAsUp) {
        actionBar.setHomeAsUpIndicator(createHomeIndicatorDrawable());
      }

      actionBar.setIcon(createBackgroundDrawable());
    }

    return createView(themedContext, container, savedInstanceState);
  }
}
