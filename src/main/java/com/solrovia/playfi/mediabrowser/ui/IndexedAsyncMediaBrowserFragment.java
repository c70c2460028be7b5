/*
 * Adds a fast-scroll section index to MediaBrowserFragment lists. The section letters come from a
 * string resource read in onCreate, and getSections splits them into one-character labels.
 * getPositionForSection maps a section to the first item whose title, taken through
 * getSectionTitle, matches it.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.ListItem;

public abstract class IndexedAsyncMediaBrowserFragment extends MediaBrowserFragment {

    /**
     * Null until onCreate runs, so both getSections and getPositionForSection need onCreate to
     * have happened first.
     */
    private String sectionLetters;

    @Override
    protected boolean isSectionIndexEnabled() {
        return true;
    }

    @Override
    public Object[] getSections() {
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
     * Example: with sectionIndex 3 and no item matching section 3 or 2, the search moves on to
     * section 1 and returns its first matching position; each step back rescans from item 0.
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
                        // Each item gets ten tests, one for each digit 0 to 9, and the first item
                        // whose first character passes any of them is returned.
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

        // Reached when no section from sectionIndex down to 0 has a matching item, so the index
        // jumps to the top of the list.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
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
            // getPositionForSection reads charAt(0) from this value, so the fallback always gives
            // it a character.
            sectionTitle = " ";
        }

        return sectionTitle;
    }
}
