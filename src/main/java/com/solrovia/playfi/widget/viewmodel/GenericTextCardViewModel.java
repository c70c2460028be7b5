/*
 * Holds the resource ids and click listeners of a two-choice text card, each set once in the
 * constructor and only read through getters afterwards. No field can change after construction, so
 * a new card content needs a new instance.
 */
package com.solrovia.playfi.widget.viewmodel;

import android.view.View;

/**
 * What the generic text card shows: a question and two choices, each with a picture and a label,
 * and the listeners of the two choices.
 */
public class GenericTextCardViewModel {

    /**
     * These are plain int resource ids with no check here; they are only stored and handed back.
     */
    private final int titleResId;
    private final int primaryTextResId;
    private final int secondaryTextResId;
    private final int primaryImageResId;
    private final int secondaryImageResId;
    /**
     * Either listener may be null. The constructor stores whatever it gets, and the getter returns
     * it unchanged.
     */
    private final View.OnClickListener primaryClickListener;
    private final View.OnClickListener secondaryClickListener;

    /**
     * The arguments come as title, then the two texts, then the two images, then the two
     * listeners, primary before secondary in each pair. Two swapped ints of the same kind still
     * compile.
     */
    public GenericTextCardViewModel(int titleResId, int primaryTextResId, int secondaryTextResId,
                                    int primaryImageResId, int secondaryImageResId,
                                    View.OnClickListener primaryClickListener,
                                    View.OnClickListener secondaryClickListener) {
        this.titleResId = titleResId;
        this.primaryTextResId = primaryTextResId;
        this.secondaryTextResId = secondaryTextResId;
        this.primaryImageResId = primaryImageResId;
        this.secondaryImageResId = secondaryImageResId;
        this.primaryClickListener = primaryClickListener;
        this.secondaryClickListener = secondaryClickListener;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getPrimaryTextResId() {
        return primaryTextResId;
    }

    public int getSecondaryTextResId() {
        return secondaryTextResId;
    }

    public int getPrimaryImageResId() {
        return primaryImageResId;
    }

    public int getSecondaryImageResId() {
        return secondaryImageResId;
    }

    public View.OnClickListener getPrimaryClickListener() {
        return primaryClickListener;
    }

    public View.OnClickListener getSecondaryClickListener() {
        return secondaryClickListener;
    }
}
