package com.solrovia.playfi.widget;

import androidx.fragment.app.Fragment;

/**
 * Wrapper for a {@link androidx.fragment.app.Fragment} together with its tag.
 *
 */
public class FragmentTag {
    
    /**
     * Wrapped fragment.
     */
    private final Fragment fragment;
    
    /**
     * Tag of fragment.
     */
    private String tag;

    /**
     * Creates a new instance of the
     * {@code com.solrovia.playfi.widget.FragmentTag} class with the given parameters.
     *
     * @param fragment The wrapped {@link androidx.fragment.app.Fragment}.
     * @param tag The tag associated with {@link #fragment}.
     */
    public FragmentTag(final Fragment fragment, final String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }
    
    /**
     * Returns the fragment wrapped by this object.
     *
     * @return The fragment wrapped by this object.
     */
    public Fragment getFragment() {
        return fragment;  
    }
    
    /**
     * Returns the tag associated with {@link #fragment}.
     *
     * @return The tag associated with {@link #fragment}.
     */
    public String getTag() {
        return tag;
    }

    /**
     * Set the tag associated with {@link #fragment}.
     *
     * @param tag The tag associated with {@link #fragment}. 
     */
    public void setTag(final String tag) {
        this.tag = tag;
    }
}
