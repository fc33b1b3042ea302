package cn.m15.demo.wpalbum.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A GridView whose header, added before the adapter, spans its first row. That row's positions, 0 to
 * numColumns - 1, are the header's: not enabled, and not items.
 */
public class HeaderGridView extends GridView {
    private View mHeader;
    private final ArrayList<ListView.FixedViewInfo> mCells = new ArrayList<>();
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
        view.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        mHeader = view;
    }

    @Override
    protected void layoutChildren() {
        for (ListView.FixedViewInfo cell : mCells) {
            cell.view.forceLayout(); // measured again, since the empty cells follow the header's height
        }
        super.layoutChildren();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mHeader != null) {
            ListView owner = new ListView(getContext()); // FixedViewInfo is ListView's inner class
            for (int i = 0; i < mColumns; i++) {
                ListView.FixedViewInfo cell = owner.new FixedViewInfo();
                cell.view = i == 0 ? mHeader : new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
                    }
                };
                mCells.add(cell);
            }
            adapter = new HeaderViewListAdapter(mCells, null, adapter);
        }
        super.setAdapter(adapter);
    }
}
