package com.solrovia.playfi.qobuz.ui.widgets;

/**
 * What a multi-section load needs: the list that fetches the sections and the query it searches.
 */
public class SearchLoader {
    private AbsMultiSectionFragment source;
    private Object argument;

    public void setSource(AbsMultiSectionFragment source) {
        this.source = source;
    }

    public AbsMultiSectionFragment getSource() {
        return source;
    }

    public void setSearchQuery(String query) {
        argument = query;
    }

    public Object getArgument() {
        return argument;
    }
}
