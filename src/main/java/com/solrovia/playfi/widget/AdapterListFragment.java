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
public abstract class AdapterListFragment extends BaseStatefulFragment {
    /**
     * One adapter per view. It is created on the first load, reused for later loads and dropped in
     * Ba().
     */
    ListAdapter listAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.generic_loading_list_dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listAdapter != null) {
            // Both detach hooks run before the field is cleared; the next loadAdapter then builds
            // a fresh adapter.
            detachAdapter(listAdapter);
            onAdapterDetach(listAdapter);
            listAdapter = null;
        }
    }

    protected ListAdapter getAdapter() {
        return listAdapter;
    }

    protected abstract void detachAdapter(ListAdapter adapter);

    protected abstract void onAdapterDetach(ListAdapter adapter);

    protected abstract BaseAdapter createAdapter(Context context, Object data);

    protected abstract void onItemClicked(AdapterView<?> adapterView, View view, int headerOffset, int mainPosition, long extra);

    protected abstract void bindAdapter(BaseAdapter adapter, Object data);

    /**
     * Maps a ListView position to a data index, or -1 for header and footer rows. Example: 2
     * headers, 1 footer, count 10 gives data rows 2..8, so 2 maps to 0 and 9 maps to -1.
     */
    protected final void onItemClicked(AdapterView<?> adapterView, View view, int position, long extra) {
        int headers = getListView().getHeaderViewsCount();
        int footers = getListView().getFooterViewsCount();
        int count = getListView().getCount();
        // Positions count from below the rows that the base puts on top (the unselectable view of
        // createView(LayoutInflater)), as in LoadingListFragment.
        int baseHeaders = 0;
        while (baseHeaders < headers && !getListView().getAdapter().isEnabled(baseHeaders)) {
            baseHeaders++;
        }
        onItemClicked(adapterView, view, position - baseHeaders, (position >= headers && position < count - footers) ? (position - headers) : -1, extra);
    }

    /** The row shown first when the list is first filled, -1 for the top. */
    protected int getDefaultSelection() {
        return -1;
    }

    @Override
    protected final void loadAdapter(ListView view, Object data, boolean post) {
        if (listAdapter == null) {
            listAdapter = createAdapter(getContext(), data);
            view.setAdapter(listAdapter);
            view.setOnItemClickListener(new ListItemClickForwarder(this));
            int position = getDefaultSelection();
            if (position >= 0 && position < listAdapter.getCount()) {
                view.setSelection(position + view.getHeaderViewsCount());
            }
        } else {
            TaskType type = getTaskType();
            // On a reload the old items are cleared first, because bindAdapter appends; otherwise
            // reloaded data would follow the old rows.
            if (type == TaskType.TASK_TYPE_RELOAD) {
                onAdapterDetach(listAdapter);
            }
            bindAdapter((BaseAdapter) listAdapter, data);
            ((BaseAdapter) listAdapter).notifyDataSetChanged();
            // The toast appears only for non-reload updates with post set and a message id of 0 or
            // more. It never appears on the first load.
            if (post && type != TaskType.TASK_TYPE_RELOAD) {
                int mId = getMessageResId();
                if (mId >= 0) {
                    Toast.makeText(getContext(), mId, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
