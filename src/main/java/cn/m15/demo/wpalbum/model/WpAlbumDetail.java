/*
 * Holds one album's full detail: its id, an optional description, its cover, and its wallpapers in
 * order. It is built from the API's JSON object or from a Parcel, and goToActivity passes it whole
 * to WpDetailActivity.
 */
package cn.m15.demo.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class WpAlbumDetail implements Parcelable {
    public int mId;
    public String mDetail;
    public String mCover;
    /**
     * Starts empty, so a JSON album whose wallpapers array is empty gives an empty list. The
     * Parcel constructor replaces this list.
     */
    public ArrayList<Wallpaper> mWallpapers = new ArrayList<>();

    public WpAlbumDetail(JSONObject json) throws JSONException {
        mId = json.getInt("id");
        // A missing detail key gives ""; id, cover and wallpapers are required and throw
        // JSONException when missing.
        mDetail = json.optString("detail");
        mCover = json.getString("cover");
        JSONArray wallpapers = json.getJSONArray("wallpapers");
        for (int i = 0; i < wallpapers.length(); i++) {
            mWallpapers.add(new Wallpaper(wallpapers.getJSONObject(i)));
        }
    }

    private WpAlbumDetail(Parcel in) {
        mId = in.readInt();
        mDetail = in.readString();
        mCover = in.readString();
        // createTypedArrayList rebuilds each Wallpaper through its CREATOR, mirroring
        // writeTypedList below.
        mWallpapers = in.createTypedArrayList(Wallpaper.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mDetail);
        dest.writeString(mCover);
        dest.writeTypedList(mWallpapers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WpAlbumDetail> CREATOR = new Creator<WpAlbumDetail>() {
        @Override
        public WpAlbumDetail createFromParcel(Parcel in) {
            return new WpAlbumDetail(in);
        }

        @Override
        public WpAlbumDetail[] newArray(int size) {
            return new WpAlbumDetail[size];
        }
    };
}
