/*
 * Hosts the intro screen: onCreate inflates a generic layout, hides the master volume footer,
 * installs the toolbar as action bar and, on first creation only, places an IntroListFragment in
 * the container. The fragment calls back through IntroListListener. finishIntro stores the
 * userIntroFinished flag in shared preferences, launches MainActivity carrying 679 and finishes,
 * while openWhatsNew opens a web page in a browser. A back press launches MainActivity with 680
 * before the default back handling runs.
 */
package com.solrovia.playfi.intro;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity implements IntroActivityListener, IntroListFragment.IntroListListener {
    private final String appPackage = "com.solrovia.playfi";
    private final String logPrefix = "IntroActivity - ";

    private int counter = 0;

    private List<Object> items = new ArrayList<>();

    private String actionBarTitle;

    /**
     * Launches MainActivity with the code under "com.solrovia.playfi.ActivityResultValue" but does
     * not finish this activity. Callers pass 679 when the intro is completed and 680 when leaving
     * with back.
     */
    private void finishWithResult(int requestCode) {
        Bundle bundle = new Bundle();

        bundle.putInt("com.solrovia.playfi.ActivityResultValue", requestCode);

        // No setResult call is made; the code reaches MainActivity only through the bundle handed
        // to ActivityLauncher.
        ActivityLauncher.launch(this, MainActivity.class, ActivityLauncher.TransitionType.NO_ANIMATION, bundle);
    }

    /**
     * Saves the user completed the intro and finish the activity.
     */
    private void saveIntroFinishedAndExit() {
        // Code that reads userIntroFinished must open this same preferences file name to see the
        // flag.
        SharedPreferences settings = getSharedPreferences("com.dish.playfi.applicationpreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("userIntroFinished", true);
        // apply updates the in-memory preferences at once, while the disk write may finish after
        // the activity is gone.
        editor.apply();

        finishWithResult(679);

        // finishWithResult does not finish, so finish is called explicitly after launching
        // MainActivity.
        finish();
    }

    @Override
    public void finishIntro() {
        saveIntroFinishedAndExit();
    }

    @Override
    public void openWhatsNew() {
        ApplicationSingleton.openBrowser(this, Uri.parse("https://whatsnew.example/whats_new/index.html"));
    }

    @Override
    public void onBackPressed() {
        AppLog.log(appPackage, logPrefix + "onBackPressed() [" + this + "]");

        // MainActivity is launched with 680 first; the default back handling then pops the
        // fragment back stack entry added in onCreate if present, and finishes the activity only
        // when that stack is empty.
        finishWithResult(680);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.log(appPackage, logPrefix + "onCreate() [" + this + "]");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity);

        //Hide the master volume footer.
        findViewById(R.id.master_volume_footer).setVisibility(View.GONE);

        //Setup the application toolbar.
        setupToolbar();

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            IntroListFragment fragment = new IntroListFragment();

            FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment, "IntroListContentFragmentTag");
            transaction.addToBackStack("IntroListContentFragmentTag");
            transaction.setTransition(0);
            transaction.commit();
        }

        //Setup the app bar label.
        ActionBar ab = getSupportActionBar();
        actionBarTitle = getString(R.string.Whats_New);
        // getSupportActionBar is non-null here because setupToolbar either installed the toolbar
        // or threw.
        ab.setTitle(actionBarTitle);
    }

    /**
     * Find the toolbar and pass it to the activity.
     */
    protected final void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        } else {
            // A layout without R.id.toolbar makes onCreate fail at once instead of running with no
            // action bar.
            throw new IllegalArgumentException("toolbar is not declared in this layout");
        }
    }

    @Override
    protected void onDestroy() {
        AppLog.log(appPackage, logPrefix + "onDestroy() [" + this + "]");
        super.onDestroy();
    }
}
