package cn.m15.demo.wpalbum.utils;

import android.view.View;

public class ViewUtil {

    /** findViewById typed to the caller's variable. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }
}
