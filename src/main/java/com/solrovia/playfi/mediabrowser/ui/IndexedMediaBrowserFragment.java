/*
 * Builds the section index for MediaBrowserListFragment lists. onCreate reads the index letters
 * from a string resource, getSections turns each character into its own label, and
 * getPositionForSection finds the first item under a section from the first character of
 * getSectionTitle. The logic matches IndexedAsyncMediaBrowserFragment but sits on the
 * list-fragment base.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.ListItem;

/**
 * The IndexedMediaBrowserFragment provides an easy way to set up a MediaBrowser with an index.
 *
 */
public abstract class IndexedMediaBrowserFragment extends MediaBrowserListFragment {

    private String sectionLetters;

    @Override
    protected boolean isSectionIndexEnabled() {
        return true;
    }

    @Override
    public Object[] getSections() {
        // One label per character, in resource order; the array position is the sectionIndex that
        // is later passed to getPositionForSection.
        String[] sections = new String[this.sectionLetters.length()];
        for (int i = 0; i < this.sectionLetters.length(); i++) {
            sections[i] = String.valueOf(this.sectionLetters.charAt(i));
        }
        return sections;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sectionLetters = getResources().getString(R.string.Index_Sections);
    }

    /**
     * Each step back rescans from item 0, so the cost grows with sections times items; for
     * sectionIndex 2 with no match, section 1 is tried next and then section 0.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Back up sections until a non-empty section is found (allows for empty sections)
        for (int itemIndex = sectionIndex; itemIndex >= 0; itemIndex--) {
            // Find first item that appears under this section header
            for (int i = 0; i < getItemCount(); i++) {
                // 0 Position is numbers
                if (itemIndex == 0) {
                    // Does the item start with a digit?
                    for (int j = 0; j <= 9; j++) {
                        // Only section 0 is tested against digits, so its own character in
                        // sectionLetters is never compared.
                        if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(String.valueOf(getSectionTitle(i).charAt(0)), String.valueOf(j))) {
                            return i;
                        }
                    }
                } else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(String.valueOf(getSectionTitle(i).charAt(0)), String.valueOf(this.sectionLetters.charAt(itemIndex)))) {
                    // The item starts with this section's letter
                    return i;
                }
            }
        }

        // When no earlier section has a match, the result is position 0.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always 0, so every position reports the first section.
        return 0;
    }

    public String getSectionTitle(int position) {
        ListItem playerListItem = getItemAt(position);
        String sectionTitle = null;
        if (playerListItem != null) {
            sectionTitle = String.valueOf(playerListItem.getTitle());
        }
        // Fall back to a space when there is no title
        if (org.apache.commons.lang3.StringUtils.isEmpty(sectionTitle)) {
            sectionTitle = " ";
        }

        return sectionTitle;
    }
}
