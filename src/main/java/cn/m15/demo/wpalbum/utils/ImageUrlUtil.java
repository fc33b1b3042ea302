package cn.m15.demo.wpalbum.utils;

public class ImageUrlUtil {

    /** Picks the thumbnail variant closest to the requested width. */
    public static String getThumb(String source, int width) {

        String url = source;
        if (width <= 480) {
            url += "_480x.webp";
        } else if (width <= 720) {
            url += "_720x.webp";
        } else {
            url += "_1080x.webp";
        }

        return url;
    }
}
