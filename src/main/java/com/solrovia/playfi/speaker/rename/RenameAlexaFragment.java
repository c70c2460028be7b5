/*
 * Shows a confirmation screen with a Done action after a rename. onAttach reads the tag of the
 * screen to go back to from the arguments. Both the Done menu item and isExpanded send a local
 * broadcast carrying that tag, and nothing here changes the back stack directly. onCreate must
 * enable the options menu, because only then is onCreateOptionsMenu called and the Done item
 * shown.
 */
package com.solrovia.playfi.speaker.rename;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.Expandable;

/**
 * Screen shown after renaming a device that is active in Alexa.
 *
 * @see RenameCustomNameFragment
 * @see RenameChooseNameFragment
 */
public class RenameAlexaFragment extends BaseFragment implements Expandable {

    /**
     * Used to log events and errors with the correct class name associated with it.
     */
    @Override
    protected String getLogTag() {
        return "RenameAlexaFragment";
    }

    /**
     * Indicates whether HomeAsUp actionbar button is enabled.
     */
    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    /**
     * Theme style resource used for this screen.
     */
    @Override
    protected int getLayoutId2() {
        // Despite the method name, the value returned is a theme style, not a layout; the content
        // layout is inflated in createView.
        return R.style.Theme_Brandable_Settings;
    }

    /**
     * Indicates whether the base action bar is used.
     */
    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    /**
     * Text shown in the action bar.
     */
    @Override
    protected CharSequence getSubtitle() {
        // The string is read through getContext(), so this only works while the fragment is
        // attached.
        return getContext().getResources().getString(R.string.Name_Changed);
    }

    /**
     * Override this to provide a view for the Fragment's content area.
     */
    @Override
    protected View createView(Context context, ViewGroup container, Bundle configuration) {
        LayoutInflater inflaterLocal = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the view is returned for the base class to place rather than
        // added to container here.
        return inflaterLocal.inflate(R.layout.rename_fragment_alexa, container, false);
    }

    /**
     * Return to the fragment represented by <code>returnFragmentTag</code>.
     */
    private void returnToTagFragment() {
        Intent popIntent = new Intent();
        popIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        // If onAttach found no arguments, returnFragmentTag is still null and the broadcast
        // carries a null tag.
        popIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        getBroadcastManager().sendBroadcast(popIntent);
    }

    /**
     * Called when Menu Item is clicked.
     *
     * @param item is the MenuItem that was selected.
     * @return true if the event was handled, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the Done item is handled here; any other item falls through to the base class.
        if (itemId == R.id.action_done) {
            returnToTagFragment();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.log(logTag, "onCreateOptionsMenu [" + this + "]");
        // super is not called, so this fragment adds only the items from this menu resource.
        inflater.inflate(R.menu.alexa_done_text_menu, menu);
    }

    /**
     * String tag for the fragment that should be returned to when this Fragment is finished.
     */
    private String returnFragmentTag;

    /**
     * Reads the return fragment tag from the arguments.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle argumentBundle = getArguments();
        if (argumentBundle != null) {
            // The default applies only when arguments exist but lack the key;
            // RenameChooseNameFragment.navigateToRenameAlexa always puts this key in its
            // broadcast, forwarding its own return tag.
            returnFragmentTag = argumentBundle.getString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", "ModuleFragment");
        }

    }

    /**
     * Enables the options menu.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Returns to the fragment given by the return tag.
     *
     * @return always false
     */
    @Override
    public boolean isExpanded() {
        // Asking for the expanded state has the side effect of leaving this screen, and the result
        // is false whatever the state.
        returnToTagFragment();
        return false;
    }

}
