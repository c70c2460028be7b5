package com.solrovia.playfi.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dish.playfi.R;

/**
 * This is an extension of {@link BaseStatefulFragment} that keeps one {@link android.widget.BaseAdapter}
 * on its {@link android.widget.ListView} and binds new data into it. Updates that are not
 * reloads may show a {@link Toast} notification.
 */
public abstract class LoadingListFragment extends BaseStatefulFragment {
    /**
     * Created on the first load and reused afterwards; onDestroyView calls the detach hook but
     * keeps the reference.
     */
    ListAdapter listAdapter;

    @Override
    protected int getLayoutResId() {
        return getLayoutRes();
    }

    // More names that the screens give the layout hook.

    protected int getLayoutRes() {
        return getLayoutId();
    }

    protected int getLayoutId() {
        return getLayoutResource();
    }

    protected int getLayoutResource() {
        return getProgressLayoutResId();
    }

    protected int getProgressLayoutResId() {
        return R.layout.generic_loading_list;
    }

    @Override
    public void onDestroyView() {
        if (listAdapter != null) {
            // The adapter is kept here, so the next loadAdapter rebinds into it instead of
            // creating a new one.
            onAdapterDetach(listAdapter);
        }
        super.onDestroyView();
    }

    /**
     * Both hooks do nothing by default.
     */
    protected void onAdapterAttach(ListAdapter adapter) {
        // dummy
    }

    protected void onAdapterDetach(ListAdapter adapter) {
        // dummy
    }

    protected ListAdapter getAdapter() {
        return listAdapter;
    }

    protected abstract BaseAdapter createAdapter(Context context, Object data);

    protected abstract void onItemClicked(AdapterView<?> adapterView, View view, int headerOffset, int mainPosition, long extra);

    protected abstract void bindAdapter(BaseAdapter adapter, Object data);

    /** A row of the list was long-pressed. @return whether it was handled */
    protected boolean onItemLongClicked(AdapterView<?> adapterView, View view, int position, long id) {
        return false;
    }

    /** The row shown first when the list is first filled, -1 for the top; the screens name this hook getDefaultPosition, getDefaultIndex, getInitialPosition or getHighlightedPosition. */
    protected int getDefaultPosition() {
        return getDefaultIndex();
    }

    protected int getDefaultIndex() {
        return getInitialPosition();
    }

    protected int getInitialPosition() {
        return getHighlightedPosition();
    }

    protected int getHighlightedPosition() {
        return getDefaultSelection();
    }

    protected int getDefaultSelection() {
        return -1;
    }

    /** The rows above the items (the list's header views). */
    protected int getHeaderCount() {
        return getListView().getHeaderViewsCount();
    }

    protected final void onItemClicked(AdapterView<?> adapterView, View view, int position, long extra) {

        int headers = getHeaderCount();
        int footers = getListView().getFooterViewsCount();
        int count = getListView().getCount();
        // Positions count from below the rows that the base puts on top (unselectable headers, as
        // createView(LayoutInflater) gives); a screen's own header rows (a shuffle row) keep theirs.
        int baseHeaders = 0;
        while (baseHeaders < headers && !getListView().getAdapter().isEnabled(baseHeaders)) {
            baseHeaders++;
        }
        onItemClicked(adapterView, view, position - baseHeaders, (position >= headers && position < count - footers) ? (position - headers) : -1, extra);
    }

    @Override
    protected final void loadAdapter(ListView view, Object data, boolean post) {
        if (listAdapter == null) {
            listAdapter = createAdapter(getContext(), data);
            view.setAdapter(listAdapter);
            view.setOnItemClickListener(new LoadingListItemClickForwarder(this));
            view.setOnItemLongClickListener(this::onItemLongClicked);
            int position = getDefaultPosition();
            if (position >= 0 && position < listAdapter.getCount()) {
                view.setSelection(position + view.getHeaderViewsCount());
            }
        } else {
            if (view.getAdapter() == null) {
                // A new view (after onDestroyView) gets the kept adapter.
                view.setAdapter(listAdapter);
                view.setOnItemClickListener(new LoadingListItemClickForwarder(this));
                view.setOnItemLongClickListener(this::onItemLongClicked);
            }
            TaskType type = getTaskType();
            // On a reload, onAdapterAttach runs before the new data is bound.
            if (type == TaskType.TASK_TYPE_RELOAD) {
                onAdapterAttach(listAdapter);
            }
            bindAdapter((BaseAdapter) listAdapter, data);
            ((BaseAdapter) listAdapter).notifyDataSetChanged();
            // The toast appears only for non-reload updates with post set and a message id of 0 or
            // more.
            if (post && type != TaskType.TASK_TYPE_RELOAD) {
                int mId = getMessageResId();
                if (mId >= 0) {
                    Toast.makeText(getContext(), mId, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
