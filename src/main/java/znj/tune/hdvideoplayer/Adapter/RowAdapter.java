/*
 * Base for list adapters that show each item as a name line and an info line, with subclasses
 * supplying both texts. Rows read straight from the list passed in, so removals made through it
 * appear once notifyDataSetChanged runs. Selection is kept by row position and tints those rows,
 * and setSelection and endSelection refresh the list themselves.
 */
package znj.tune.hdvideoplayer.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import znj.tune.hdvideoplayer.R;

/**
 * Two-line rows over the very list it is handed, with the rows of a multi-selection highlighted.
 */
abstract class RowAdapter<T> extends BaseAdapter {
    private final Context context;
    /**
     * Subclasses remove from this same list, and getCount and getView read it on every refresh.
     */
    final List<T> items;
    /**
     * Keyed by row position, not by item, so flags stay with their positions when rows are
     * removed, until endSelection clears them all.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();

    RowAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    abstract String name(T item);

    abstract String info(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different item after earlier rows are
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only an empty slot inflates the layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
        }
        T item = items.get(position);
        ((TextView) convertView.findViewById(R.id.row_name)).setText(name(item));
        ((TextView) convertView.findViewById(R.id.row_info)).setText(info(item));
        // Both branches set the colour, because a recycled view may still carry the tint of the
        // row it showed before.
        convertView.setBackgroundColor(selected.get(position) ? Color.rgb(187, 222, 251) : Color.TRANSPARENT);
        return convertView;
    }

    public void setSelection(int position, boolean checked) {
        selected.put(position, checked);
        notifyDataSetChanged();
    }

    public void endSelection() {
        selected.clear();
        notifyDataSetChanged();
    }
}
