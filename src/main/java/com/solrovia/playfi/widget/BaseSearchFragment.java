package com.solrovia.playfi.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dish.playfi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A screen whose content is one of several states, each a child fragment tagged with the state's
 * name. {@link #showFragment(String, Fragment)} enters a state; {@link #navigateBack()} leaves the
 * current state for the one that {@link #getStateTransitions()} maps it to.
 */
public abstract class BaseSearchFragment extends Fragment {

    /** Tag for logging. */
    public final String logTag = getLogTag();

    /** The log tag under the name that the search screens use. */
    public final String TAG = logTag;

    public final String LOG_TAG = logTag;

    private String currentState;

    protected String getLogTag() {
        String name = getFragmentName();
        return name != null ? name : getClass().getSimpleName();
    }

    // The names that the search screens give their name and theme.

    protected String getFragmentName() {
        return getTagName();
    }

    protected String getTagName() {
        return getFragmentTag();
    }

    protected String getFragmentTag() {
        return getSearchLogTag();
    }

    protected String getSearchLogTag() {
        return getClass().getSimpleName();
    }

    /** @return the theme of the search screen's content, 0 for the host's */
    protected int getThemeResId() {
        return getThemeRes();
    }

    protected int getThemeRes() {
        return getThemeStyle();
    }

    protected int getThemeStyle() {
        return getSearchThemeResId();
    }

    protected int getSearchThemeResId() {
        return 0;
    }

    /** @return the state the screen starts in; the screens name this hook getInitialState or getInitialStateLabel */
    protected String getInitialState() {
        return getInitialStateLabel();
    }

    protected String getInitialStateLabel() {
        return getInitialStateTag();
    }

    protected String getInitialStateTag() {
        return null;
    }

    /** @return for each state, the state that {@link #navigateBack()} leads to */
    protected Map<String, String> getStateTransitions() {
        return getInitialStates();
    }

    /** The transitions under the name that the media browser's search gives them. */
    protected Map<String, String> getInitialStates() {
        return getBackStateMap();
    }

    protected Map<String, String> getBackStateMap() {
        return new java.util.HashMap<>();
    }

    /** @return the names of all states; the screens name this hook getStateNames, getStateTags or getStateLabels */
    protected List<String> getStateNames() {
        return getStateTags();
    }

    protected List<String> getStateTags() {
        return getStateLabels();
    }

    protected List<String> getStateLabels() {
        return getAllStates();
    }

    protected List<String> getAllStates() {
        return getStates();
    }

    protected List<String> getStates() {
        List<String> names = new ArrayList<>(getStateTransitions().keySet());
        for (String state : getStateTransitions().values()) {
            if (!names.contains(state)) {
                names.add(state);
            }
        }
        return names;
    }

    /** @return whether typed queries are handled */
    protected boolean isSearchEnabled() {
        return true;
    }

    /** A search screen counts as expanded, so that back leaves it. */
    public boolean isExpanded() {
        return true;
    }

    public final String getCurrentState() {
        return currentState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentState = savedInstanceState != null ? savedInstanceState.getString("CurrentState") : null;
        if (currentState == null) {
            currentState = getInitialState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int theme = getThemeResId();
        FrameLayout content = new FrameLayout(theme != 0 ? new android.view.ContextThemeWrapper(inflater.getContext(), theme) : inflater.getContext());
        content.setId(R.id.search_state_container);
        return content;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CurrentState", currentState);
    }

    /** Enters the state: its fragment replaces the one the state had, the others are hidden. */
    protected final void showFragment(String state, Fragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment child : manager.getFragments()) {
            if (state.equals(child.getTag())) {
                transaction.remove(child);
            } else {
                transaction.hide(child);
            }
        }
        transaction.add(R.id.search_state_container, fragment, state);
        transaction.commitNowAllowingStateLoss();
        currentState = state;
    }

    /** Leaves the current state for the one it maps to, showing that state's fragment again. */
    protected final void navigateBack() {
        String previous = getStateTransitions().get(currentState);
        if (previous == null) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = manager.findFragmentByTag(currentState);
        if (current != null) {
            transaction.remove(current);
        }
        Fragment shown = manager.findFragmentByTag(previous);
        if (shown != null) {
            transaction.show(shown);
        }
        transaction.commitNowAllowingStateLoss();
        currentState = previous;
    }

    protected final Fragment findFragmentByTag(String state) {
        return getChildFragmentManager().findFragmentByTag(state);
    }

    /** Empties the list that the current state shows. */
    protected void clearResults() {
        Fragment shown = findFragmentByTag(currentState);
        if (shown instanceof AbstractListFragment) {
            ((AbstractListFragment) shown).resetList();
        }
    }

    /** The context in the search screen's theme (the host's when it has none). */
    protected final android.content.Context getThemeContext() {
        int theme = getThemeResId();
        return theme != 0 ? new androidx.appcompat.view.ContextThemeWrapper(requireContext(), theme) : requireContext();
    }

    /** The context of the activity that hosts this screen. */
    protected final android.content.Context getHostContext() {
        return getContext();
    }

    // The names under which the search screens move between their states.

    protected final void showState(String state, Fragment fragment) {
        showFragment(state, fragment);
    }

    protected final void pushState(String state, Fragment fragment) {
        showFragment(state, fragment);
    }

    protected final void addState(String state, Fragment fragment) {
        showFragment(state, fragment);
    }

    /** Empties the results that the current state shows; the media browser's name for {@link #clearResults()}. */
    protected final void clearSearchResults() {
        clearResults();
    }

    /** @return whether there was a state to go back to */
    protected final boolean popState() {
        String state = currentState;
        navigateBack();
        return !java.util.Objects.equals(state, currentState);
    }

    protected final Fragment findStateFragment(String state) {
        return findFragmentByTag(state);
    }

    protected final void setState(String state, Fragment fragment) {
        showFragment(state, fragment);
    }

    protected final void goBack() {
        navigateBack();
    }

    protected final Fragment getStateFragment(String state) {
        return findFragmentByTag(state);
    }

    protected final List<Fragment> getChildFragments() {
        return getChildFragmentManager().getFragments();
    }
}
