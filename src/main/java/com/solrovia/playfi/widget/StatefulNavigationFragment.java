/*
 * Hosts child fragments in one container and tracks the name of the state on top. onCreate loads
 * the initial state, the state list and the back-navigation map from the subclass and rejects
 * inconsistent values. onCreateView then sets up the FragmentManager and themed Context that all
 * navigation methods use, so none of them may run before the view exists. forwardNavigateToState
 * adds a back-stack entry named after the state. backNavigate and isExpanded call the manager's
 * g() and re-read the top entry's name into currentState, falling back to the initial state when
 * no entries remain. currentState is carried across recreation under the "CurrentState" key.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Fragment to highlight supporting navigation between Fragments with states specified by Strings.
 */
public abstract class StatefulNavigationFragment extends Fragment implements Expandable {
    /**
     * Log Tag
     */
    public final String logTag = getLogTag();

    /**
     * FragmentManager for managing state-based Fragments
     */
    private FragmentManager fragmentManager;
    /**
     * Themed Context with the proper theme based on {@see #getThemeResId()}
     */
    private Context context;
    /**
     * Read once in onCreate. currentState also falls back to this value whenever the back stack
     * has no entries.
     */
    private String initialState;
    private String currentState;
    private List<String> stateList;
    /**
     * Replaced in onCreate by the subclass map. Keys are top states and values are the states
     * isExpanded stops at.
     */
    private Map<String, String> backNavigationMap = new HashMap<>();

    /**
     * Subclasses should return their log tag.
     *
     * @return Log Tag
     */
    protected abstract String getLogTag();

    /**
     * Subclasses should return a String to be used as the initial FragmentManager state.
     *
     * @return The name of the initial FragmentManager state.
     */
    protected abstract String getInitialState2();

    /**
     * Subclasses should return a List of states to assist in Fragment navigation.  These String values will be used by
     * the FragmentManager's BackStack.
     * <p/>
     * These should be the supported states between any two Fragments which enables the user to navigate (via the Back
     * button) back through the supported Fragments.
     *
     * @return States
     */
    protected abstract List<String> getStates2();

    /**
     * Subclasses should return a Map of allowable back-button States.
     *
     * @return Back navigation Map
     */
    protected abstract Map<String, String> getBackNavigationMap2();

    /**
     * Subclasses should return their Theme (or ThemeOverlay) resource ID.
     *
     * @return Theme resource ID
     */
    protected abstract int getThemeResId();

    @Override
    public void onAttach(Context context) {
        // logTag was filled during construction by calling getLogTag(), which runs before subclass
        // field initializers. That method must therefore return a value that does not depend on
        // subclass fields.
        AppLog.log(logTag, "onAttach [" + this + "]");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        initialState = getInitialState2();
        //noinspection ConstantConditions
        currentState = initialState;
        // A saved value overrides the initial state, so after recreation currentState names the
        // state that was on top when the state was saved.
        if (savedInstanceState != null) {
            // Recreating ... restore String for state in FragmentManager
            currentState = savedInstanceState.getString("CurrentState");
        }
        stateList = getStates2();
        backNavigationMap = getBackNavigationMap2();
        // Runs after the restore, so an inconsistent subclass setup fails at creation instead of
        // during the first navigation.
        validateStates();
    }

    private void validateStates() {
        // Check States
        if (initialState == null) {
            throw new IllegalStateException(
                    "State returned by getInitialState() should not be null"
            );
        }
        if (stateList == null) {
            throw new IllegalStateException(
                    "State returned by getStates() should not be null"
            );
        }
        if (backNavigationMap == null) {
            throw new IllegalStateException(
                    "State returned by getBackNavigationMap() should not be null"
            );
        }
        // Each entry needs a key and a value that differ, and both must be in stateList. For
        // example, {"detail" -> "list"} passes only when stateList holds both names. The initial
        // state itself is never required to be in stateList.
        for (Map.Entry<String, String> stateEntry : backNavigationMap.entrySet()) {
            final String from = stateEntry.getKey();
            final String to = stateEntry.getValue();
            if (TextUtils.equals(from, to)) {
                throw new IllegalStateException(
                        " From and to states can't be the same"
                );
            } else if (!stateList.contains(from)) {
                throw new IllegalStateException(
                        "From state [" + from + "] isn't in the stateList"
                );
            } else if (!stateList.contains(to)) {
                throw new IllegalStateException(
                        "To state [" + to + "] isn't in the stateList"
                );
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.log(logTag, "onSaveInstanceState [" + this + "]");
        super.onSaveInstanceState(outState);
        outState.putString("CurrentState", currentState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreateView [" + this + "]");
        // Set here rather than in onCreate, so forwardNavigateToState, isExpanded, backNavigate,
        // findFragment and getFragments must not be called before the view is created.
        fragmentManager = getChildFragmentManager();

        // Create ContextThemeWrapper to be used for the first set of Fragments
        this.context = new ContextThemeWrapper(inflater.getContext(), getThemeResId());
        // Inflating through the wrapper's own LayoutInflater makes the container layout use the
        // getThemeResId theme instead of the host's theme.
        return ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.generic_fragment_search_container, container, false);
    }

    /**
     * Forward navigates to the Fragment referred to by the specified state name.  The Fragment will be added to the
     * current FragmentManager's BackStack and assigned an ID matching the State's key.
     * <p/>
     * The state must exist within the expected list of states returned by {@see getStates()}.
     *
     * @param state Name of Fragment to forward to
     */
    protected final void forwardNavigateToState(String state, Fragment fragment) {
        // Requests for the initial state, or for a name outside stateList, are dropped without
        // logging and leave currentState unchanged.
        if (!TextUtils.equals(state, initialState)) {
            if (stateList.contains(state)) {
                AppLog.log(logTag, "forwardNavigateToState [" + state + "] from [" + currentState + "]");
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.search_fragment_container, fragment, state);
                // The entry carries the state name, which isExpanded and backNavigate later read
                // back into currentState.
                fragmentTransaction.addToBackStack(state);
                fragmentTransaction.setTransition(0);
                fragmentTransaction.commit();

                currentState = state;
            }
        }
    }

    /**
     * Pops the BackStack until the state mapped from the top state in the back navigation Map is reached.
     * <p/>
     * The currentState will be updated to match the new BackStack state.
     *
     * @return True if the BackStack is empty afterwards
     */
    @Override
    public final boolean isExpanded() {
        // With no entries nothing is called, and true is returned with currentState untouched.
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount > 0) {
            // Find valid "TO" state for top Fragment
            String curState = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
            // fromState holds the map's value for the top entry's name, which is the state to stop
            // at. When there is no mapping it is null, no non-null entry name equals it, and the
            // loop runs until the count is 0.
            String fromState = backNavigationMap.get(curState);

            // Pop off BackStack and check for valid state
            do {
                // Each pass calls g() and re-reads the count and top name. For example, with info
                // -> list, the loop stops on the first pass whose top entry is named list, leaving
                // currentState as "list" and returning false.
                fragmentManager.popBackStack();
                backStackCount = fragmentManager.getBackStackEntryCount();
                if (backStackCount > 0) {
                    currentState = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
                    if (TextUtils.equals(currentState, fromState)) {
                        // Fragment contains a valid state
                        break;
                    }
                } else {
                    // Reaching 0 entries resets the state to initialState, and the method then
                    // returns true.
                    currentState = initialState;
                }
            } while (backStackCount > 0);
        }
        return backStackCount == 0;
    }

    /**
     * Pops the top Fragment off the BackStack and updates the currentState to match the new BackStack state.
     *
     * @return False if the BackStack was empty
     */
    protected final boolean backNavigate() {
        AppLog.log(logTag, "backNavigate from [" + currentState + "]");
        // Returns false and leaves currentState alone when there are no entries. Otherwise it
        // calls g() once, re-reads the top name and returns true, even if no entries remain
        // afterwards.
        int backStackCount = fragmentManager.getBackStackEntryCount();
        boolean navigated = true;
        if (backStackCount > 0) {
            fragmentManager.popBackStack();
            int remainingCount = fragmentManager.getBackStackEntryCount();
            if (remainingCount > 0) {
                currentState = fragmentManager.getBackStackEntryAt(remainingCount - 1).getName();
            } else {
                currentState = initialState;
            }
        } else {
            navigated = false;
        }
        return navigated;
    }

    /**
     * Returns the current state name, the initial state if no states are in the BackStack
     */
    public final String getCurrentState() {
        return currentState;
    }

    /**
     * Returns a themed Context for this StatefulNavigationFragment (based on {@see #getThemeResId}).
     *
     * @return themed Context
     */
    protected final Context getThemedContext() {
        // Null until onCreateView runs, because the themed wrapper is built there.
        return context;
    }

    @Override
    public void onDetach() {
        AppLog.log(logTag, "onDetach [" + this + "]");
        super.onDetach();
    }

    protected final Fragment findFragment(String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }

    protected final List<Fragment> getFragments() {
        return fragmentManager.getFragments();
    }

}
