package cn.m15.demo.wpalbum.utils;

public class ImageUrlUtil {

    /** Picks the thumbnail variant closest to the requested width. */
    public static String getThumb(String source, int width) {

        String tmp = source;
        if (width <= 480) {
            tmp += "_480x.webp";
        } else if (width <= 720) {
            tmp += "_720x.webp";
        } else {
            tmp += "_1080x.webp";
        }

        return tmp;
    }
}
