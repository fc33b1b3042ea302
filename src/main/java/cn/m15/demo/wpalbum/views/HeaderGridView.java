package cn.m15.demo.wpalbum.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose header, added before the adapter, spans its first row. That row's positions, 0 to
 * numColumns - 1, are the header's and reach no item click.
 */
public class HeaderGridView extends GridView {
    private View mHeader;
    // Set from the layout while GridView's constructor runs, so it takes no initializer.
    private int mColumns;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        mColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    public void addHeaderView(View view) {
        mHeader = view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // as wide as the grid, across the empty cells beside it
        if (mHeader != null) {
            mHeader.getLayoutParams().width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        }
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(mHeader == null ? adapter : new BaseAdapter() {
            @Override
            public int getCount() {
                return mColumns + adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return position < mColumns ? null : adapter.getItem(position - mColumns);
            }

            @Override
            public long getItemId(int position) {
                return position < mColumns ? -1 : adapter.getItemId(position - mColumns);
            }

            @Override
            public int getItemViewType(int position) {
                return position < mColumns ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - mColumns);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (position == 0) {
                    return mHeader;
                } else if (position < mColumns) {
                    // an empty cell beside the header, as high as the header
                    return new View(getContext()) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
                        }
                    };
                }
                return adapter.getView(position - mColumns, convertView, parent);
            }

            // The grid observes the given adapter, whose changes it must see.
            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }
        });
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        return (mHeader == null || position >= mColumns) && super.performItemClick(view, position, id);
    }
}
