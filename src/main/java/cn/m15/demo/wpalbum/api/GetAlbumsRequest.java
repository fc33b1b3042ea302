/*
 * Fetches one page of the album list and parses the reply, a JSON array of objects, into WpAlbum
 * entries in the reply's order. setRequestParams picks the page before execute; if it is never
 * called, mPage stays 0.
 */
package cn.m15.demo.wpalbum.api;

import android.content.Context;

import cn.m15.demo.wpalbum.api.base.BaseRequest;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.WpAlbum;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public class GetAlbumsRequest extends BaseRequest<ArrayList<WpAlbum>> {
    private int mPage;

    public GetAlbumsRequest(Context context, ParseJsonResponseListener.ResultListener<ArrayList<WpAlbum>> resultListener,
                            ParseJsonResponseListener.ApiErrorListener errorListener) {
        super(context, new ParseJsonResponseListener<ArrayList<WpAlbum>>(resultListener, errorListener) {
            @Override
            protected ArrayList<WpAlbum> parse(String json) throws JSONException {
                // An element that is not an object, or that lacks a required key, throws
                // JSONException, and the whole page becomes an ERROR_PARSE error instead of losing
                // just that entry.
                JSONArray array = new JSONArray(json);
                ArrayList<WpAlbum> albums = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    albums.add(new WpAlbum(array.getJSONObject(i)));
                }
                return albums;
            }
        });
    }

    public GetAlbumsRequest setRequestParams(int page) {
        mPage = page;
        return this;
    }

    @Override
    protected String getPath() {
        // Page 2 gives albums?page=2. A reply of [] still succeeds and delivers an empty list.
        return "albums?page=" + mPage;
    }
}
