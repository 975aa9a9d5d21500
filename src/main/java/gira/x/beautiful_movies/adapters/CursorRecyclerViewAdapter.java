/*
 * Lets a RecyclerView show the rows of a Cursor. The item count, the item ids and the binding all
 * read the one cursor, which is moved to the row's position before each read. Subclasses bind from
 * a cursor that is already placed on the row.
 */
package gira.x.beautiful_movies.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a Cursor whose rows carry an "_id" column.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor cursor;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * The old cursor stays open, since ListCursorAdapter swaps it back in on undo.
     */
    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null cursor shows as an empty list; getItemId and onBindViewHolder expect one to be
        // set.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        cursor.moveToPosition(position);
        onBindViewHolder(viewHolder, cursor);
    }

    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);
}
