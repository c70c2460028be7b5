/*
 * Shows the Spotify start screen. One button opens or gets the Spotify app, depending on whether
 * its package is installed, and another sends the groups broadcast. A link points at the Spotify
 * Connect page, with its spans swapped for a subclass that draws no underline. setupViews looks
 * the views up through the host activity and is called from c(Bundle), so the layout must already
 * be attached by then.
 */
package com.solrovia.playfi.spotify.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;

// Start screen: open or get the Spotify app, or go to the speaker groups.

public class SpotifyConnectFragment extends Fragment {
   static String logTag = "com.solrovia.playfi.spotify";
   static String logPrefix = "SpotifyConnectFragment - ";

   private LocalBroadcastManager broadcastManager;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

      FragmentActivity activity = getActivity();
      if (activity instanceof AppCompatActivity) {
         ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
         if (actionBar != null) {
            actionBar.setTitle(R.string.Spotify);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // ApplicationSingleton.combineArtDrawables combines the arrow from the theme's
            // ic_arrow_back_small attribute with spotify_ab_icon.
            android.graphics.drawable.Drawable icon = ApplicationSingleton.combineArtDrawables(getResources(),
                    ApplicationSingleton.getThemeResourceId(activity, R.attr.ic_arrow_back_small),
                    R.drawable.spotify_ab_icon);
            actionBar.setIcon(icon);
         }
      }

      return inflater.inflate(R.layout.spotify_fragment_connect, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();

      FragmentActivity activity = getActivity();
      if (activity instanceof AppCompatActivity) {
         ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
         if (actionBar != null) {
            // Sets the action bar indicator to the resource named by the theme's homeAsUpIndicator
            // attribute.
            actionBar.setHomeAsUpIndicator(ApplicationSingleton.getThemeResourceId(activity, R.attr.homeAsUpIndicator));
         }
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      setupViews();
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);

      // Stored for navigateToGroups, which sends its broadcast through it.
      broadcastManager = LocalBroadcastManager.getInstance(context);
   }

   @Override
   public void onDetach() {
      super.onDetach();
   }

   private void setupViews() {
      Activity activity = getActivity();
      // findViewById runs on the activity, not on the fragment's own view, so a missing id here
      // leaves btn null.
      Button btn = activity.findViewById(R.id.button1);

      // Only the label depends on whether Spotify is installed; the click listener is the same
      // either way.
      if (isSpotifyInstalled()) {
         btn.setText(getString(R.string.Spotify_Open));
      }
      else {
         btn.setText(getString(R.string.Spotify_Get));
      }

      btn.setOnClickListener(new OpenSpotifyClickListener(this));

      btn = activity.findViewById(R.id.button2);
      btn.setOnClickListener(new SpotifyGroupsClickListener(this));

      TextView textView = activity.findViewById(R.id.link1);
      CharSequence text = textView.getText();
      textView.setLinkTextColor(Color.BLACK);
      // The TextView's current text becomes the label of a link to connectUrl; for example, text
      // "Learn more" becomes a link reading "Learn more".
      textView.setText(Html.fromHtml("<a href=\"" + connectUrl + "\">"
              + text + "</a>"));

      // LinkMovementMethod makes the link span respond to taps.
      textView.setMovementMethod(LinkMovementMethod.getInstance());

      // Replace the link spans with ones that draw no underline
      Spannable spannable = (Spannable) textView.getText();
      URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
      for (URLSpan span : spans) {
         int start = spannable.getSpanStart(span);
         int end = spannable.getSpanEnd(span);
         spannable.removeSpan(span);
         // The new span keeps the old URL and the same range; only the way it is drawn changes.
         span = new URLSpanlineNone(span.getURL());
         spannable.setSpan(span, start, end, 0);
      }
      // Set again so the view shows the replaced spans.
      textView.setText(spannable);
   }

   // === PRIVATE METHODS ===

   private boolean isSpotifyInstalled() {
      // getPackageInfo throws NameNotFoundException when the package is absent, and that leaves
      // the result false.
      PackageManager pm = getActivity().getPackageManager();
      boolean app_installed = false;
      try {
         pm.getPackageInfo("com.spotify.music",
                 PackageManager.GET_META_DATA);
         app_installed = true;
      } catch (PackageManager.NameNotFoundException ignored) {
      }
      return app_installed;
   }


   final void navigateToGroups() {
      Intent groupsIntent = new Intent();
      // SpotifyActivityReceiver handles this action by showing the groups fragment, or queues it
      // while the activity is not resumed.
      groupsIntent.setAction("com.solrovia.playfi.spotify.spotify_groups_fragment");
      broadcastManager.sendBroadcast(groupsIntent);
   }

   // == INNER CLASSES ===
   private class URLSpanlineNone extends URLSpan {
      public URLSpanlineNone(String url) {
         super(url);
      }

      @Override
      public void updateDrawState(TextPaint ds) {
         super.updateDrawState(ds);
         // Keeps the default link drawing and then turns the underline off.
         ds.setUnderlineText(false);
      }
   }

   // == Constants ==
   private static String connectUrl = "http://www.spotify.com/connect";
}
