/*
 * Lists wallpaper albums page by page in a LoadNextListView, and a tap passes the album's package
 * name to AppUtil.gotoDownloadApk. requestGetAlbums sends mNextPage through GetAlbumsRequest,
 * which answers on onResult or onError. Results are appended to mAlbumList, which the adapter
 * holds directly. onLoadNextStart, registered with the list view, requests further pages.
 * mNextPage counts pages from 0, and a value of 0 decides whether a result or error reveals the
 * list or the retry view. The loaded albums and the page are saved with the instance state and
 * restored when the view is rebuilt.
 */
package cn.m15.demo.wpalbum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m15.demo.wpalbum.activity.BaseActivity;
import cn.m15.demo.wpalbum.api.GetAlbumsRequest;
import cn.m15.demo.wpalbum.api.base.ApiError;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.WpAlbum;
import cn.m15.demo.wpalbum.utils.AppUtil;
import cn.m15.demo.wpalbum.utils.ImageUrlUtil;
import cn.m15.demo.wpalbum.utils.ViewUtil;
import cn.m15.demo.wpalbum.views.LoadNextListView;

import com.jiubang.darlingclock.theme.light.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WpAlbumListFragment extends Fragment implements
		ParseJsonResponseListener.ResultListener<ArrayList<WpAlbum>>,
		ParseJsonResponseListener.ApiErrorListener, LoadNextListView.OnLoadNextListener, View.OnClickListener {

	private static final String KEY_ALBUMS = "albums";
	private static final String KEY_NEXT_PAGE = "next_page";
	private LoadNextListView mListView;
	private AlbumListAdapter mListAdapter;
	private ProgressBar mProgressBar;
	private View mRetryView;
	/**
	 * Rebuilt empty in each onCreateView and handed to the adapter by reference.
	 */
	private ArrayList<WpAlbum> mAlbumList;

	/**
	 * Only the latest request is kept, and only that one can be cancelled in onDestroyView.
	 */
	private GetAlbumsRequest mGetAlbumsRequest;
	/**
	 * Page sent with the next request. It starts at 0, advances only in onLoadNextSuccess and comes
	 * back with the saved albums.
	 */
	private int mNextPage = 0;

	@Nullable
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_album_list, container, false);
		mAlbumList = new ArrayList<>();
        mProgressBar = ViewUtil.find(contentView, R.id.progress_bar);
        mListView = ViewUtil.find(contentView, R.id.rv_album);
        mRetryView = ViewUtil.find(contentView, R.id.tv_retry);
        mRetryView.setOnClickListener(this);
        // Only the spinner shows until the first page arrives or saved albums are restored.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mListAdapter = new AlbumListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        mListView.setOnLoadNextListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WpAlbum album = mListAdapter.getItem(position);
				// Albums without a package name ignore the tap.
				if (album != null && !TextUtils.isEmpty(album.mPackageName)) {
					AppUtil.gotoDownloadApk(getActivity(), album.mPackageName);
				}
			}
		});
		if (savedInstanceState == null) {
			requestGetAlbums();
		} else {
			ArrayList<WpAlbum> data = savedInstanceState.getParcelableArrayList(KEY_ALBUMS);
			// A missing or empty saved list starts a fresh request, and the saved page isn't read
			// in that case.
			if (data == null || data.isEmpty()) {
				requestGetAlbums();
			} else {
				mAlbumList.addAll(data);
				// getInt falls back to 0 when the key is absent.
				mNextPage = savedInstanceState.getInt(KEY_NEXT_PAGE);
				mListAdapter.setData(mAlbumList);
				mProgressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
		return contentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(KEY_ALBUMS, mAlbumList);
		outState.putInt(KEY_NEXT_PAGE, mNextPage);
	}

	@Override
	public void onResult(ArrayList<WpAlbum> data) {
		if (!BaseActivity.isAvailable((BaseActivity) getActivity())) {
			return;
		}
		// A null or empty page ends paging and still reveals the list, so an empty first page
		// shows an empty list instead of the spinner.
		if (data == null || data.isEmpty()) {
			mListView.setHasNext(false);
			mProgressBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mAlbumList.addAll(data);
			// The same list object is passed each time, so this call mostly serves to make the
			// adapter refresh.
			mListAdapter.setData(mAlbumList);
			mListView.onLoadNextSuccess();
		}
	}

	@Override
	public void onError(String tag, ApiError error) {
		if (!BaseActivity.isAvailable((BaseActivity) getActivity())) {
			return;
		}
		// Tells the list view the load failed, whichever page it was.
		mListView.onLoadNextFailed();
		// A failed first page offers a retry.
		if (mNextPage == 0) {
			mProgressBar.setVisibility(View.GONE);
			mRetryView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the retry view uses this listener, and it asks for the same page again.
		mRetryView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		requestGetAlbums();
	}

	private void requestGetAlbums() {
		mGetAlbumsRequest = new GetAlbumsRequest(getActivity(), this, this);
		// mNextPage is read at call time, so the page sent is whatever the last success left.
		mGetAlbumsRequest.setRequestParams(mNextPage).execute();
	}

	@Override
	public void onLoadNextStart() {
		requestGetAlbums();
	}

	@Override
	public void onLoadNextSuccess() {
		// mNextPage is still 0 only until the first page is counted, so that case hides the spinner
		// and shows the list.
		if (mNextPage == 0) {
			mProgressBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		// Example: the first success moves 0 to 1, so the next request asks for page 1.
		mNextPage++;
	}


	@Override
	public void onDestroyView() {
		// The latest request is cancelled before the views go, because its callbacks update them.
		cancelRequest();
		super.onDestroyView();
	}

	private void cancelRequest() {
		if (mGetAlbumsRequest != null) {
			mGetAlbumsRequest.cancel();
		}
	}

	private static class AlbumListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<WpAlbum> mData;
		private int mImgWidth;
		private int mImgHeight;
		public AlbumListAdapter(Context context) {
			mContext = context;
			// Full screen width with half the height, so 720 px wide gives 360 px high.
			mImgWidth = context.getResources().getDisplayMetrics().widthPixels;
			mImgHeight = WpAlbumDetailFragment.getImageHeight(mImgWidth);
		}

		public void setData(ArrayList<WpAlbum> data) {
			mData = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty until setData runs.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public WpAlbum getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_list, parent, false);
				holder = new ViewHolder();
				holder.mImageView = convertView.findViewById(R.id.iv_album_main);
				holder.mTitleView = convertView.findViewById(R.id.tv_album_title);
				holder.mSizeView = convertView.findViewById(R.id.tv_album_size);
				holder.mCountView = convertView.findViewById(R.id.tv_album_count);
				holder.mLikeView = convertView.findViewById(R.id.iv_album_like);

				convertView.setTag(holder);
				// Only the height is set, and only when the row is inflated; recycled rows keep
				// it.
				holder.mImageView.getLayoutParams().height = mImgHeight;
				holder.mImageView.requestLayout();
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WpAlbum album = mData.get(position);
			// The image load is skipped unless both sizes are positive.
			if (mImgWidth > 0 && mImgHeight > 0 ) {
				String source = getBigThumbUrl(album.mSource, mImgWidth);
				Picasso.with(mContext).load(source).resize(mImgWidth, mImgHeight).centerCrop().into(holder.mImageView);
			}

			holder.mTitleView.setText(album.mName);
            holder.mSizeView.setText(album.mSize);
            holder.mCountView.setText(album.mCount);
			return convertView;
		}

		/**
		 * Picks the thumbnail variant closest to the requested width.
		 */
		public static String getBigThumbUrl(String source, int width) {

			return ImageUrlUtil.getThumb(source, width);
		}

		/**
		 * Holds a row's child views so that recycled rows skip the lookups.
		 */
		private static class ViewHolder {
			public ImageView mImageView;
			public TextView mTitleView;
			public TextView mSizeView;
			public TextView mCountView;
			public ImageView mLikeView;
		}
	}
}
