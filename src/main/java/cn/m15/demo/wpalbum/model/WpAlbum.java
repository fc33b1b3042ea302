/*
 * Holds an entry of the album list: name, size, count and source as strings, plus an optional
 * package name. It is built from a JSON object or read back from a Parcel.
 */
package cn.m15.demo.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class WpAlbum implements Parcelable {
    public String mName;
    public String mSize;
    public String mCount;
    public String mSource;
    public String mPackageName;

    public WpAlbum(JSONObject json) throws JSONException {
        mName = json.getString("name");
        mSize = json.getString("size");
        // count and size stay strings as the server sends them, for example "5" and "2MB".
        mCount = json.getString("count");
        mSource = json.getString("source");
        // optString makes package_name optional, and a missing key gives "". The four getString
        // keys above throw JSONException when absent.
        mPackageName = json.optString("package_name");
    }

    /**
     * Reads the five strings in the order writeToParcel writes them, so a new field has to be
     * added to both in the same position.
     */
    private WpAlbum(Parcel in) {
        mName = in.readString();
        mSize = in.readString();
        mCount = in.readString();
        mSource = in.readString();
        mPackageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mSize);
        dest.writeString(mCount);
        dest.writeString(mSource);
        dest.writeString(mPackageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WpAlbum> CREATOR = new Creator<WpAlbum>() {
        @Override
        public WpAlbum createFromParcel(Parcel in) {
            return new WpAlbum(in);
        }

        @Override
        public WpAlbum[] newArray(int size) {
            return new WpAlbum[size];
        }
    };
}
