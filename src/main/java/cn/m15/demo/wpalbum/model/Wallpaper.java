/*
 * Holds one wallpaper's source address, read from the JSON key source, and carries it between
 * activities as a Parcelable.
 */
package cn.m15.demo.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallpaper implements Parcelable {
    public String mSource;

    public Wallpaper(JSONObject json) throws JSONException {
        // A missing source key throws JSONException, which fails the parse of the whole enclosing
        // album.
        mSource = json.getString("source");
    }

    private Wallpaper(Parcel in) {
        mSource = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field written, and the Parcel constructor reads it back in the same
        // order.
        dest.writeString(mSource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            return new Wallpaper(in);
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };
}
