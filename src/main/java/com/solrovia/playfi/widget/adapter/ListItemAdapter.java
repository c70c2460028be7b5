package com.solrovia.playfi.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.solrovia.playfi.widget.ListItem2;

/**
 * Shows {@link ListItem2} rows by their title, one line each, in a RecyclerView; the list is
 * handed over whole with {@link #submitList(java.util.List)} and compared with the given diff
 * callback. A tap on a row goes to the click listener with the row's position and item.
 */
public class ListItemAdapter extends ListAdapter<ListItem2, ListItemAdapter.RowHolder> {

    /** Receives taps on the rows. */
    public interface ItemClickListener {
        void onItemClick(View view, int position, ListItem2 item);
    }

    private final LayoutInflater inflater;

    private final ItemClickListener clickListener;

    public ListItemAdapter(Context context, @NonNull DiffUtil.ItemCallback<ListItem2> diffCallback, ItemClickListener clickListener) {
        super(diffCallback);
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RowHolder holder, int position) {
        final ListItem2 item = getItem(position);
        holder.title.setText(item.getTitle());
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (clickListener != null && at != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(v, at, getItem(at));
            }
        });
    }

    /** One row: its title. */
    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;

        RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
        }
    }
}
