/*
 * Shows Bookmark values as one-line text rows in a RecyclerView and reports taps on them. When a
 * new list is submitted, ListAdapter uses DIFF to work out which rows changed. onCreateViewHolder
 * inflates a row, and onBindViewHolder fills it with the URI and a click handler.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.Consumer;

import bookmarks.Bookmark;

/**
 * Rows showing each bookmark's URI; a tap hands the bookmark to the listener.
 */
public class BookmarkAdapter extends ListAdapter<Bookmark, BookmarkAdapter.ViewHolder> {
    /**
     * Rows are matched by URI, which is the entity's key; a matched row is redrawn only when its
     * timestamp differs.
     */
    private static final DiffUtil.ItemCallback<Bookmark> DIFF = new DiffUtil.ItemCallback<Bookmark>() {
        @Override
        public boolean areItemsTheSame(@NonNull Bookmark oldItem, @NonNull Bookmark newItem) {
            return oldItem.getUri().equals(newItem.getUri());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Bookmark oldItem, @NonNull Bookmark newItem) {
            return oldItem.getTimestamp() == newItem.getTimestamp();
        }
    };
    private final Context context;
    private final Consumer<Bookmark> listener;

    public BookmarkAdapter(Context context, Consumer<Bookmark> listener) {
        super(DIFF);
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // simple_list_item_1 is a single TextView, and the cast in onBindViewHolder relies on
        // that.
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Bookmark bookmark = getItem(position);
        ((TextView) holder.itemView).setText(bookmark.getUri());
        // The listener is set again on every bind, so a recycled row reports the bookmark it shows
        // now, not the one it showed before.
        holder.itemView.setOnClickListener(view -> listener.accept(bookmark));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }
}
