package com.allelor.others;

/**
 * Callback for the retry and error layout of Paginated Recycler view
 */
public interface PaginationAdapterCallback {
    /**
     * Called when the user asks to reload a page that failed to load.
     */
    void retryPageLoad();
}
