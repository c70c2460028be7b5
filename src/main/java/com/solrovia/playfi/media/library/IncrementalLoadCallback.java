package com.solrovia.playfi.media.library;

import com.solrovia.playfi.widget.AsyncTaskExecutorService;

/**
 * A list that loads this device's songs page by page and that the library tells about the pages
 * (see {@link MediaLibrary#setIncrementalLoadCallback}); the page calls are those of the
 * executor's incremental load listener.
 */
public interface IncrementalLoadCallback extends AsyncTaskExecutorService.IncrementalLoadListener {
}
