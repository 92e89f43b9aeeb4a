package in.co.rentaria;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows the items of another adapter several to a row: each row is a horizontal LinearLayout whose
 * direct children are the inner adapter's views, equally wide and spaced apart. The last row is
 * filled up with empty views.
 */
public class MultiItemRowListAdapter extends BaseAdapter {

    // Marks the empty filler views, which are never handed to the inner adapter for reuse.
    private static final Object FILLER = new Object();

    private final Context mContext;
    private final ListAdapter mAdapter;
    private final int mItemsPerRow;
    private final int mCellSpacing;

    public MultiItemRowListAdapter(Context context, ListAdapter adapter, int itemsPerRow, int cellSpacing) {
        mContext = context;
        mAdapter = adapter;
        mItemsPerRow = itemsPerRow;
        mCellSpacing = cellSpacing;
    }

    @Override
    public int getCount() {
        return (mAdapter.getCount() + mItemsPerRow - 1) / mItemsPerRow;
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position * mItemsPerRow);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            row.setPadding(0, 0, 0, mCellSpacing);
        }

        View[] cells = new View[mItemsPerRow];
        for (int i = 0; i < mItemsPerRow; i++) {
            View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            int itemPosition = position * mItemsPerRow + i;
            if (itemPosition < mAdapter.getCount()) {
                cells[i] = mAdapter.getView(itemPosition, old == null || old.getTag() == FILLER ? null : old, row);
            } else {
                cells[i] = new View(mContext);
                cells[i].setTag(FILLER);
            }
        }

        row.removeAllViews();
        for (int i = 0; i < mItemsPerRow; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            if (i > 0) {
                params.leftMargin = mCellSpacing;
            }
            row.addView(cells[i], params);
        }
        return row;
    }
}
