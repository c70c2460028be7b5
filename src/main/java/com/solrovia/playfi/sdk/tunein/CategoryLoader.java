package com.solrovia.playfi.sdk.tunein;

/**
 * Loads a guide category and hands it to a callback.
 */
public final class CategoryLoader {

    private CategoryLoader() {
    }

    public interface Callback {

        void onCategoryLoaded(String categoryId, CommonDataSet dataSet);
    }
}
