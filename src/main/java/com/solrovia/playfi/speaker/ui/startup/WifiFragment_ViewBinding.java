/*
 * Connects WifiFragment's fields and button clicks to an inflated view. The constructor looks up
 * the icon, the text and button2, gives button2 a listener that calls playFiDtsVideo and gives
 * button1 one that calls viewWifi. unbind reverses all of this and may run only once.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class WifiFragment_ViewBinding implements Unbinder {
  private WifiFragment target;

  private View button2View;
  private View button1View;

  public WifiFragment_ViewBinding(final WifiFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, so the
    // layout must contain all three views.
    target.mErrorIcon = Utils.findRequiredViewAsType(source, R.id.icon_error, "field 'mErrorIcon'", ImageView.class);
    target.mTextView1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'mTextView1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button2, "field 'mButton2' and method 'playFiDtsVideo'");
    target.mButton2 = Utils.castView(view, R.id.button2, "field 'mButton2'", Button.class);
    // The button views are kept so that unbind can remove their listeners.
    button2View = view;
    view.setOnClickListener(new WifiDtsClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.button1, "method 'viewWifi'");
    button1View = view;
    view.setOnClickListener(new WifiViewClickListener(this, target));
  }

  @Override
  public void unbind() {
    WifiFragment target = this.target;
    // target is set to null below, so a second unbind fails here.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mErrorIcon = null;
    target.mTextView1 = null;
    target.mButton2 = null;

    button2View.setOnClickListener(null);
    button2View = null;
    button1View.setOnClickListener(null);
    button1View = null;
  }
}
