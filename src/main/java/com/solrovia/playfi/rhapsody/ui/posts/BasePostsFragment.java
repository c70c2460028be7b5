/*
 * Shows Rhapsody posts one page at a time. For each page, LoadPostsTask calls the subclass's
 * fetchPosts off the main thread and broadcasts the page, or an empty or failed result.
 * processLoadResult adds each page to the posts result set held in the ArtistListState view model.
 * getListDataSet builds one row per post and starts a LoadPostContentTask for any post without
 * content; that task later fills in the row's label and refreshes the list. Clicking a row
 * broadcasts a request to open that post's contents, using the id and title kept in the row's
 * PostLink tag.
 */
package com.solrovia.playfi.rhapsody.ui.posts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.commonsware.cwac.anddown.AndDown;
import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.rhapsody.viewmodel.ArtistListState;
import com.solrovia.playfi.rhapsody.ui.search.ListFragmentBase;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPosts;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPostsResultSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An abstract base class for fragments which list Rhapsody posts.
 */
public abstract class BasePostsFragment extends ListFragmentBase {

    protected RhapsodyApi rhapsodyManager;
    /**
     * Read from the isTablet resource in onAttach; decides which content entry becomes a row's
     * subtext.
     */
    private boolean isTablet;
    /**
     * Makes sure the featured header is added only once, by the first non-empty page, until
     * onListReset clears it.
     */
    private boolean featuredHeaderShown;

    /**
     * Rewrites a size token in the image URL, for example ".../500x500.jpg" becomes
     * ".../150x100.jpg"; null is returned as is, and a URL already rewritten is left unchanged.
     */
    private String resizeImageUrl(String image) {
        if (image != null) {
            image = image.replaceAll("500x500", "150x100");
        }

        return image;
    }

    /**
     * Passes data through AndDown's a, parses that output with Html.fromHtml and keeps only its
     * plain-text string form for a row label.
     */
    private String convertMarkdownToText(String data) {
        return String.valueOf(Html.fromHtml(new AndDown().markdownToHtml(data)));
    }

    @Override
    protected void onListReset() {
        // Clearing the flag lets the next first page add the featured header again.
        featuredHeaderShown = false;
    }

    @Override
    protected Object getResultSet() {
        // The result set lives in the ArtistListState view model rather than in a fragment field,
        // so saveState and restoreState have nothing to store.
        return ((ArtistListState) viewModel).postsResults;
    }

    protected RhapsodyPostsResultSet getPostsResultSet() {
        return ((ArtistListState) viewModel).postsResults;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ArtistListState.class;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new LoadPostsTask(offset, limit);
    }

    @Override
    public void onAttach(Context context) {
        AppLog.log(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        // Initialize connection to RhapsodyManager.
        rhapsodyManager = RhapsodyApi.getInstance();
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        intent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        View emptyView = layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_Content_Message);
        return emptyView;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if (item != null && item.getTag() instanceof PostLink) {
            PostLink pl = (PostLink) item.getTag();
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.posts_id", pl.id);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.posts_name", pl.title);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
            intent.setAction("com.solrovia.playfi.rhapsody.posts_contents_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected int processLoadResult(Intent intent) {
        int numOfItems = 0;
        // Any other extra type is ignored: the stored results stay unchanged and zero is returned.
        if (intent.getSerializableExtra("ResultSet") instanceof RhapsodyPostsResultSet) {
            RhapsodyPostsResultSet postsResultSet = (RhapsodyPostsResultSet) intent.getSerializableExtra("ResultSet");
            if (getPostsResultSet() != null) {
                // When pages are already stored, the replacement takes the new page's offset and
                // the posts array that org.apache.commons.lang3.ArrayUtils.a builds from the stored posts and the new
                // page's posts.
                RhapsodyPostsResultSet updatedPostsResultSet = new RhapsodyPostsResultSet();
                updatedPostsResultSet.setOffset(postsResultSet.getOffset());
                updatedPostsResultSet.setPostses((RhapsodyPosts[]) org.apache.commons.lang3.ArrayUtils.addAll(
                        getPostsResultSet().getPostses(),
                        postsResultSet.getPostses()));

                setPostsResultSet(updatedPostsResultSet);
            } else {
                setPostsResultSet(postsResultSet);
            }

            if (postsResultSet.getPostses() != null) {
                // Counts only the newly loaded page; with 20 posts stored and 20 new ones, this
                // returns 20, not 40.
                numOfItems = postsResultSet.getPostses().length;
            }
        }
        return numOfItems;
    }

    protected void setPostsResultSet(RhapsodyPostsResultSet postsResultSet) {
        ((ArtistListState) viewModel).postsResults = postsResultSet;
    }

    @Override
    protected List<ListItem> getListDataSet(@NonNull Object resultSet) {
        if (resultSet instanceof RhapsodyPostsResultSet) {
            List<ListItem> lineItemList = new ArrayList<>();
            RhapsodyPostsResultSet postsResultSet = (RhapsodyPostsResultSet) resultSet;
            RhapsodyPosts[] posts = postsResultSet.getPostses();
            if (posts != null) {
                // The header needs a non-empty page, no header shown since the last reset, and a
                // subclass that returns true from hasFeaturedHeader.
                if (!featuredHeaderShown && posts.length > 0) {
                    if (hasFeaturedHeader()) {
                        ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                        header.setTitle((CharSequence) getResources().getString(R.string.Rhapsody_Featured_Posts).toUpperCase(Locale.getDefault()));
                        header.setEnabled(false);
                        lineItemList.add(header);
                        featuredHeaderShown = true;
                    }
                }
                for (RhapsodyPosts rhapsodyPosts : posts) {
                    if (rhapsodyPosts != null) {
                        String title = rhapsodyPosts.getName();
                        String id = rhapsodyPosts.getId();
                        // The resized URL is written back into the post object itself, so
                        // rebuilding the rows later sees the already-resized URL.
                        rhapsodyPosts.setImage(resizeImageUrl(rhapsodyPosts.getImage()));
                        ListItem posts_link = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT);
                        posts_link.setTitle((CharSequence) title);
                        posts_link.setTooltip(rhapsodyPosts.getImage());
                        posts_link.setTag(new PostLink(id, title));
                        if (rhapsodyPosts.getContent() == null) {
                            // A post without content gets its text from a separate per-post fetch;
                            // the blank label holds the subtext line until that fetch fills it in.
                            new LoadPostContentTask(rhapsodyPosts, posts_link).execute();
                            posts_link.setLabel(" ");
                        } else if (rhapsodyPosts.getContent() != null && rhapsodyPosts.getContent().length > 0) {
                            String content = null;
                            // Tablets prefer content entry 2 and phones entry 1, with entry 0 as
                            // the fallback. For example, a tablet with two entries falls back to
                            // entry 0, and so does a chosen entry whose text is null.
                            if (isTablet) {
                                if (rhapsodyPosts.getContent().length > 2) {
                                    content = rhapsodyPosts.getContent()[2].getContent();
                                }
                            } else {
                                if (rhapsodyPosts.getContent().length > 1) {
                                    content = rhapsodyPosts.getContent()[1].getContent();
                                }
                            }
                            if (content == null) {
                                content = rhapsodyPosts.getContent()[0].getContent();
                            }
                            posts_link.setLabel(convertMarkdownToText(content));
                        }
                        lineItemList.add(posts_link);
                    }
                }
            }

            return lineItemList;

        } else {
            throw new IllegalStateException(
                    "getListDataSet invoked with a type other than RhapsodyPostsResultSet");
        }
    }

    @Override
    protected int getPageSize() {
        // LoadPostsTask compares each page's post count with this size to decide NoMoreData.
        return 20;
    }

    protected boolean hasFeaturedHeader(){
        // Subclasses override this (or isArtistPosts) to get the featured header at the top of the list.
        return isArtistPosts();
    }

    /** Whether the list holds an artist's posts, which get the featured header. */
    protected boolean isArtistPosts() {
        return false;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_Posts;
    }

    @Override
    protected int getChoiceMode() {
        return -1;
    }

    @Override
    protected boolean isListEnabled() {
        return true;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String keyPrefix) {
    }

    @Override
    protected void saveState(Bundle outState, String keyPrefix) {
    }


    /**
     * Runs on the background thread. Returning null is treated as "not found" and shown as an
     * empty list, while a thrown RhapsodyException becomes a load failure with its error code.
     */
    protected RhapsodyPostsResultSet fetchPosts(int offset, int limit) throws RhapsodyException {
        return loadPosts(offset, limit);
    }

    /** The page of posts; the name some lists give {@link #fetchPosts(int, int)}. */
    protected RhapsodyPostsResultSet loadPosts(int offset, int limit) throws RhapsodyException {
        return null;
    }

    private class LoadPostsTask extends BackgroundTask<Void, Void,
            RhapsodyErrorCode> {

        private RhapsodyPostsResultSet postsResult;
        private final int offset;
        private final int limit;

        LoadPostsTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... voids) {
            RhapsodyErrorCode errorEnum = RhapsodyErrorCode.SUCCESS;
            try {
                postsResult = fetchPosts(offset, limit);
                // A null result is turned into RHAPSODY_NOT_FOUND so that onPostExecute can tell
                // it apart from a real error.
                if (postsResult == null) {
                    errorEnum = RhapsodyErrorCode.RHAPSODY_NOT_FOUND;
                }
            } catch (RhapsodyException e) {
                errorEnum = e.getErrorEnum();
            }
            return errorEnum;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode error) {
            if (error == RhapsodyErrorCode.SUCCESS) {
                Intent loadPostsTaskUpdate = new Intent();
                loadPostsTaskUpdate.setAction(getSuccessAction());
                loadPostsTaskUpdate.putExtra("ResultSet",
                        postsResult);
                RhapsodyPosts[] content = postsResult.getPostses();
                loadPostsTaskUpdate
                        .putExtra(
                                "NoMoreData",
                                getPageSize() != ((content != null) ? content.length : 0));
                getBroadcastManager().sendBroadcast(loadPostsTaskUpdate);

            } else if (error == RhapsodyErrorCode.RHAPSODY_NOT_FOUND) {
                Intent loadPlayListTaskUpdate = new Intent();
                loadPlayListTaskUpdate.setAction(getSuccessAction());
                loadPlayListTaskUpdate.putExtra("ResultSet",
                        new RhapsodyPostsResultSet());
                loadPlayListTaskUpdate.putExtra(
                        "NoMoreData", true);
                getBroadcastManager().sendBroadcast(loadPlayListTaskUpdate);

            } else {
                // Every other error goes out on the fail action, carrying the error code.
                Intent loadPostsTaskUpdate = new Intent();
                loadPostsTaskUpdate.setAction(getFailAction());
                loadPostsTaskUpdate.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", error);
                getBroadcastManager().sendBroadcast(loadPostsTaskUpdate);
            }
        }
    }

    /**
     * Fetches one post's full details so that a row whose post had no content can get its subtext
     * later.
     */
    private class LoadPostContentTask extends BackgroundTask2<Void, Void, RhapsodyErrorCode> {

        private final RhapsodyPosts post;
        private final ListItem item;
        private RhapsodyPosts postDetails;

        LoadPostContentTask(RhapsodyPosts post, ListItem item) {
            this.post = post;
            this.item = item;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... voids) {
            RhapsodyErrorCode errorEnum = RhapsodyErrorCode.SUCCESS;
            try {
                AppLog.log("===============>>>>>>>>>", " ID = " + post.getId());
                postDetails = rhapsodyManager.getPost(post.getId());
            } catch (RhapsodyException e) {
                errorEnum = e.getErrorEnum();
            }
            return errorEnum;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode error) {
            if (error == RhapsodyErrorCode.SUCCESS && postDetails != null) {
                // The content is copied onto the post held in the shared result set, so later
                // rebuilds of the rows take the direct path and start no new fetch.
                post.setContent(postDetails.getContent());
                if (item != null) {
                    String content = null;
                    if (post.getContent() != null && post.getContent().length > 0) {
                        // Uses the same tablet entry 2, phone entry 1, fallback entry 0 choice as
                        // getListDataSet.
                        if (isTablet) {
                            if (post.getContent().length > 2) {
                                content = post.getContent()[2].getContent();
                            }
                        } else {
                            if (post.getContent().length > 1) {
                                content = post.getContent()[1].getContent();
                            }
                        }
                        if (content == null) {
                            content = post.getContent()[0].getContent();
                        }
                    }
                    if (content != null) {
                        item.setLabel(convertMarkdownToText(content));
                        // The label is updated in place on the existing row; refreshList is then
                        // called so the new text is shown.
                        refreshList(true);
                    }
                }
            } else {
                // On failure the content stays null, so the next getListDataSet call starts
                // another fetch for this post.
                post.setContent(null);
            }
        }

        @Override
        protected int getPriority() {
            return 2;
        }
    }

    /**
     * Row tag that carries the post id and title which onListItemClick needs to open the post;
     * rows without this tag ignore clicks.
     */
    private static class PostLink {
        private final String id;
        private final String title;


        public PostLink(String id, String title) {
            super();
            this.id = id;
            this.title = title;
        }
    }
}
