package cn.m15.demo.wpalbum.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** Asks for the next page when the last row comes into view, while it has one and isn't loading. */
public class LoadNextListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadNextListener {
        void onLoadNextStart();

        void onLoadNextSuccess();
    }

    private OnLoadNextListener mOnLoadNextListener;
    private boolean mHasNext = true;
    private boolean mLoading;

    public LoadNextListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadNextListener(OnLoadNextListener listener) {
        mOnLoadNextListener = listener;
    }

    public void setHasNext(boolean hasNext) {
        mHasNext = hasNext;
    }

    public void onLoadNextSuccess() {
        mLoading = false;
        mOnLoadNextListener.onLoadNextSuccess();
    }

    /** Ends loading, so that the next reach of the end tries again. */
    public void onLoadNextFailed() {
        mLoading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && mHasNext && !mLoading && mOnLoadNextListener != null) {
            mLoading = true;
            mOnLoadNextListener.onLoadNextStart();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
