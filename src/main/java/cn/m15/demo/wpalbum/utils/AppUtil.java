/*
 * Opens a package's store page by viewing a market details URI.
 */
package cn.m15.demo.wpalbum.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUtil {

    public static void gotoDownloadApk(Context context, String packageName) {
        // If no installed app handles market URIs, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
