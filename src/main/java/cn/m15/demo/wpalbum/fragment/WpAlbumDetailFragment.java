/*
 * Shows one wallpaper album as a grid whose header holds the album cover and description, and
 * swaps in another album when the refresh button is tapped. Each load goes through
 * requestChangeWpAlbum, whose ChangeWpAlbumReq answers on onResult or onError. Both callbacks
 * first call onRequestFinished and then update the views. mReqParams carries the request count and
 * last album id from one request to the next, and it is saved with the loaded album across
 * instance-state saves. A request count of 0 means no album has loaded yet, and that decides
 * whether the spinner gives way to the grid and refresh button.
 */
package cn.m15.demo.wpalbum.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.demo.wpalbum.activity.BaseActivity;
import cn.m15.demo.wpalbum.activity.WpDetailActivity;
import cn.m15.demo.wpalbum.api.ChangeWpAlbumReq;
import cn.m15.demo.wpalbum.api.base.ApiError;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.Wallpaper;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;
import cn.m15.demo.wpalbum.utils.ImageUrlUtil;
import cn.m15.demo.wpalbum.utils.ViewUtil;
import cn.m15.demo.wpalbum.views.HeaderGridView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WpAlbumDetailFragment extends Fragment implements ParseJsonResponseListener.ResultListener<WpAlbumDetail>,
        ParseJsonResponseListener.ApiErrorListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String ARGS_WP_ALBUM = "wp_album";
    private static final String ARGS_REQ_COUNT = "req_count";
    private static final String ARGS_LAST_ID = "last_id";

    private HeaderGridView mGridView;
    private WallpaperAdapter mListAdapter;
    private ProgressBar mProgressBar;
    private ImageView mRefreshBtn;

    private WpAlbumDetail mWpAlbum;
    /**
     * The same object is handed to every ChangeWpAlbumReq, so its count and last id at call time
     * are what each request is given.
     */
    private ChangeWpAlbumReq.Params mReqParams;
    /**
     * Only the latest request is kept, and only that one can be cancelled by cancelRequest.
     */
    private ChangeWpAlbumReq mChangeWpAlbumReq;

    private AlertDialog mNoConnectionDialog;
    private ProgressDialog mRefreshingDialog;

    private ImageView mCoverIv;
    private TextView mDescTv;

    /**
     * Set in initHeadView and used again by setWpAlbum to size the cover image, so initHeadView
     * must run before any album is shown.
     */
    private int mCoverWidth;
    private int mCoverHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(com.jiubang.darlingclock.theme.light.R.layout.fragment_wp_album_detail,
                container, false);

        mProgressBar = ViewUtil.find(contentView, com.jiubang.darlingclock.theme.light.R.id.progressbar);
        mGridView = ViewUtil.find(contentView, com.jiubang.darlingclock.theme.light.R.id.lv_wp_album);
        // Created before either branch below, because both the first request and the restore path
        // write into it.
        mReqParams = new ChangeWpAlbumReq.Params();
        initHeadView();
        mGridView.setOnItemClickListener(this);

        mListAdapter = new WallpaperAdapter(getActivity());
        mGridView.setAdapter(mListAdapter);
        mRefreshBtn = ViewUtil.find(contentView, com.jiubang.darlingclock.theme.light.R.id.iv_change_wp_album);
        mRefreshBtn.setOnClickListener(this);

        // On a first show only the spinner is visible until onResult or onError changes that.
        if (savedInstanceState == null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mRefreshBtn.setVisibility(View.GONE);
            requestChangeWpAlbum();
        } else {
            // restore the previously loaded album
            mProgressBar.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            mRefreshBtn.setVisibility(View.VISIBLE);
            mReqParams.mReqCount = savedInstanceState.getInt(ARGS_REQ_COUNT, 0);
            mReqParams.mLastId = savedInstanceState.getInt(ARGS_LAST_ID, 0);
            // If no album had loaded before the save, this is null and setWpAlbum does nothing,
            // leaving an empty grid beside the refresh button.
            mWpAlbum = savedInstanceState.getParcelable(ARGS_WP_ALBUM);
            setWpAlbum();
        }
        return contentView;
    }

    /**
     * Builds the grid header with the album cover and description.
     */
    private void initHeadView() {
        // Example: a 1080 px wide screen gives a 1080 x 540 cover box.
        mCoverWidth = getResources().getDisplayMetrics().widthPixels;
        mCoverHeight = getImageHeight(mCoverWidth);

        // Passing the grid as parent without attaching lets the inflater build layout params for
        // it; addHeaderView below does the attaching.
        View headerView = LayoutInflater.from(getActivity()).inflate(
                com.jiubang.darlingclock.theme.light.R.layout.item_wpa_wp_album_header, mGridView, false);
        View coverView = ViewUtil.find(headerView, com.jiubang.darlingclock.theme.light.R.id.fl_wp_album_cover);
        coverView.getLayoutParams().width = mCoverWidth;
        coverView.getLayoutParams().height = mCoverHeight;

        mCoverIv = ViewUtil.find(headerView, com.jiubang.darlingclock.theme.light.R.id.iv_wp_album_cover);
        mDescTv = ViewUtil.find(headerView, com.jiubang.darlingclock.theme.light.R.id.tv_wp_album_desc);
        mGridView.addHeaderView(headerView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARGS_WP_ALBUM, mWpAlbum);
        outState.putInt(ARGS_REQ_COUNT, mReqParams.mReqCount);
        outState.putInt(ARGS_LAST_ID, mReqParams.mLastId);
    }

    /**
     * Each call builds a new request and replaces the stored reference.
     */
    private void requestChangeWpAlbum() {
        mChangeWpAlbumReq = new ChangeWpAlbumReq(getActivity(), this, this);
        mChangeWpAlbumReq.setRequestParams(mReqParams).execute();
    }

    @Override
    public void onResult(WpAlbumDetail result) {
        // The cast assumes the host is a BaseActivity, and no view is touched once it is no longer
        // available.
        if (BaseActivity.isAvailable((BaseActivity) getActivity())) {
            // Dismissing the refreshing dialog here also fires its dismiss listener, which calls
            // cancelRequest on the request that just answered.
            onRequestFinished();
            if (result != null) {
                mWpAlbum = result;
                // setWpAlbum runs before the count is raised, because it treats a count of 0 as
                // the first load and only then swaps the spinner for the grid.
                setWpAlbum();
                // The last id advances only on a non-null result. The count advances on every
                // result but a null first one.
                mReqParams.mLastId = result.mId;
            } else if (mReqParams.mReqCount == 0) {
                // as after a failed first load
                mProgressBar.setVisibility(View.GONE);
                mRefreshBtn.setVisibility(View.VISIBLE);
                return;
            }
            // Example: a null first result returns above with the count still 0, and the next
            // non-null one then goes through setWpAlbum's first-load branch and brings the count
            // to 1.
            mReqParams.mReqCount++;
        }
    }

    @Override
    public void onError(String tag, ApiError error) {
        if (BaseActivity.isAvailable((BaseActivity) getActivity())) {
            onRequestFinished();
            // Before any album has loaded the grid stays hidden, so the refresh button is left as
            // the way to try again.
            if (mReqParams.mReqCount == 0) {
                mProgressBar.setVisibility(View.GONE);
                mRefreshBtn.setVisibility(View.VISIBLE);
            }
            if (error.mErrorCode == ApiError.ERROR_NO_CONNECTION) {
                // The dialog is built on first need and reused afterwards.
                if (mNoConnectionDialog == null) {
                    initNoConnectionDialog();
                }
                mNoConnectionDialog.show();
            } else {
                Toast.makeText(getActivity(), com.jiubang.darlingclock.theme.light.R.string.wpa_request_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onRequestFinished() {
        mRefreshBtn.setEnabled(true);
        if (mRefreshingDialog != null && mRefreshingDialog.isShowing()) {
            mRefreshingDialog.dismiss();
        }
    }

    /**
     * Shows the current album's cover, description and wallpapers.
     */
    private void setWpAlbum() {
        // With no album, no view is touched.
        if (mWpAlbum != null) {
            if (!TextUtils.isEmpty(mWpAlbum.mDetail)) {
                mDescTv.setText(mWpAlbum.mDetail);
                mDescTv.setVisibility(View.VISIBLE);
            } else {
                mDescTv.setVisibility(View.GONE);
            }
            // The cover URL comes from ImageUrlUtil at the cover width, and the image is scaled
            // and center-cropped to fill the header box.
            Picasso.with(getActivity()).
                    load(ImageUrlUtil.getThumb(mWpAlbum.mCover, mCoverWidth)).
                    resize(mCoverWidth, mCoverHeight).
                    centerCrop().
                    into(mCoverIv);
            // Scrolls back to the top so the new album's header is in view.
            mGridView.smoothScrollToPosition(0);

            // Both branches give the wallpapers to the adapter, and only the first load also hides
            // the spinner and reveals the grid and button.
            if (mReqParams.mReqCount == 0) {
                mListAdapter.setWallpapers(mWpAlbum.mWallpapers);
                mProgressBar.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                mRefreshBtn.setVisibility(View.VISIBLE);
            } else {
                mListAdapter.setWallpapers(mWpAlbum.mWallpapers);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.jiubang.darlingclock.theme.light.R.id.iv_change_wp_album) {
            // The button stays disabled until onRequestFinished or the dialog's dismiss listener
            // enables it again, so no second request can start from a tap meanwhile.
            mRefreshBtn.setEnabled(false);
            if (mRefreshingDialog == null) {
                initRefreshDialog();
            }
            mRefreshingDialog.show();
            requestChangeWpAlbum();
        }
    }

    private void initRefreshDialog() {
        mRefreshingDialog = new ProgressDialog(getActivity());
        mRefreshingDialog.setMessage(getString(com.jiubang.darlingclock.theme.light.R.string.wpa_loading));
        // Back and outside touches can't close it, so only code dismisses it.
        mRefreshingDialog.setCancelable(false);
        mRefreshingDialog.setCanceledOnTouchOutside(false);
        // Runs on every dismissal, including the ones in onRequestFinished and onDestroyView, so
        // each dismissal re-enables the button and calls cancelRequest.
        mRefreshingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mRefreshBtn.setEnabled(true);
                cancelRequest();
            }
        });
    }

    /**
     * Dialog offering to open the network settings when there is no connection.
     */
    private void initNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.jiubang.darlingclock.theme.light.R.string.wpa_dialog_no_connection_title)
                .setMessage(com.jiubang.darlingclock.theme.light.R.string.wpa_dialog_no_connection_message)
                .setNegativeButton(com.jiubang.darlingclock.theme.light.R.string.wpa_cancel, null)
                .setPositiveButton(com.jiubang.darlingclock.theme.light.R.string.wpa_set,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goToWifiSetting();
                            }
                        });
        mNoConnectionDialog = builder.create();
        // Only the dialog's two buttons can close it.
        mNoConnectionDialog.setCancelable(false);
        mNoConnectionDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroyView() {
        // The request is cancelled while the views still exist, because its callbacks update views
        // created in onCreateView. The dialogs go too.
        cancelRequest();
        if (mRefreshingDialog != null) {
            mRefreshingDialog.dismiss();
        }
        if (mNoConnectionDialog != null) {
            mNoConnectionDialog.dismiss();
        }
        super.onDestroyView();
    }

    private void cancelRequest() {
        if (mChangeWpAlbumReq != null) {
            mChangeWpAlbumReq.cancel();
        }
    }

    /**
     * Example: the first wallpaper sits at grid position 2 and is passed on as index 0 of the
     * album.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the header occupies the first row of the two-column grid
        WpDetailActivity.goToActivity(getActivity(), position - 2, mWpAlbum);
    }

    /**
     * Opens the Wi-Fi settings, falling back to the general settings screen.
     */
    private void goToWifiSetting() {
        try {
            // Starting this can throw when nothing handles the intent, so any exception falls
            // through to the general settings screen.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e1) {
                // Reached only when neither settings screen could be started.
                Toast.makeText(getActivity(), com.jiubang.darlingclock.theme.light.R.string.wpa_connect_network_manually,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Gives a 2:1 frame and is shared with the album list. Example: 1081 px wide becomes 540.5,
     * which rounds to 541.
     */
    public static int getImageHeight(int imageWidth) {
        return Math.round(imageWidth / 2.0f);
    }

    /**
     * Sizes each cell for two columns and loads a thumbnail into it.
     */
    private static class WallpaperAdapter extends BaseAdapter {
        private Context mContext;

        private int mImgHeight;
        private int mImgWidth;

        private ArrayList<Wallpaper> mWallpapers;

        public WallpaperAdapter(Context context) {
            mContext = context;
            // Example: a 1080 px screen with 10 px spacing gives (1080 - 10) / 2 = 535 px wide and
            // Math.round(267.5f) = 268 px high.
            mImgWidth = (context.getResources().getDisplayMetrics().widthPixels -
                    context.getResources().getDimensionPixelSize(com.jiubang.darlingclock.theme.light.R.dimen.wpa_image_space_in_list)
            ) / 2; // two columns, minus the spacing between them
            mImgHeight = getImageHeight(mImgWidth);
        }

        public void setWallpapers(ArrayList<Wallpaper> wallpapers) {
            mWallpapers = wallpapers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getItem is never reached before setWallpapers runs.
            return mWallpapers == null ? 0 : mWallpapers.size();
        }

        @Override
        public Wallpaper getItem(int position) {
            return mWallpapers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView wallpaperIv;
            // A newly inflated cell is sized once and its ImageView is kept as the tag, which
            // recycled cells read back instead of searching again.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(com.jiubang.darlingclock.theme.light.R.layout.item_wpa_wallpaper, parent, false);
                convertView.getLayoutParams().width = mImgWidth;
                convertView.getLayoutParams().height = mImgHeight;
                convertView.requestLayout();
                wallpaperIv = ViewUtil.find(convertView, com.jiubang.darlingclock.theme.light.R.id.iv_wallpaper);
                convertView.setTag(wallpaperIv);
            } else {
                wallpaperIv = (ImageView) convertView.getTag();
            }
            Wallpaper wallpaper = getItem(position);
            if (wallpaper != null) {
                Picasso.with(mContext).
                        load(ImageUrlUtil.getThumb(wallpaper.mSource, mImgWidth)).
                        resize(mImgWidth, mImgHeight).
                        centerCrop().
                        into(wallpaperIv);
            }
            return convertView;
        }
    }
}
