/*
 * Asks the API for another wallpaper album and parses the reply, a single JSON object, into a
 * WpAlbumDetail. setRequestParams must come before execute, because getPath reads both of its
 * fields.
 */
package cn.m15.demo.wpalbum.api;

import android.content.Context;

import cn.m15.demo.wpalbum.api.base.BaseRequest;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeWpAlbumReq extends BaseRequest<WpAlbumDetail> {

    /**
     * Both values go into the query string unchanged.
     */
    public static class Params {
        public int mReqCount;
        public int mLastId;
    }

    private Params mParams;

    public ChangeWpAlbumReq(Context context, ParseJsonResponseListener.ResultListener<WpAlbumDetail> resultListener,
                            ParseJsonResponseListener.ApiErrorListener errorListener) {
        super(context, new ParseJsonResponseListener<WpAlbumDetail>(resultListener, errorListener) {
            @Override
            protected WpAlbumDetail parse(String json) throws JSONException {
                return new WpAlbumDetail(new JSONObject(json));
            }
        });
    }

    public ChangeWpAlbumReq setRequestParams(Params params) {
        mParams = params;
        return this;
    }

    @Override
    protected String getPath() {
        // For mReqCount 1 and mLastId 7 this gives album/change?req_count=1&last_id=7, which
        // BaseRequest appends to the API base URL.
        return "album/change?req_count=" + mParams.mReqCount + "&last_id=" + mParams.mLastId;
    }
}
