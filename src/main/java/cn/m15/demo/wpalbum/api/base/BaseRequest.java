/*
 * Sends a GET to the configured API base URL plus the subclass's path and hands the outcome to a
 * ParseJsonResponseListener on the main thread. execute checks connectivity first, then opens the
 * connection and reads the whole body on a new background thread. Success and each caught failure
 * both go through deliver, which posts to the main looper and drops the callback if cancel came
 * first. The error codes are ERROR_NO_CONNECTION, ERROR_IO, or the HTTP status when it is not 200.
 */
package cn.m15.demo.wpalbum.api.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.jiubang.darlingclock.theme.light.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** A GET of the wallpaper API, answered on the main thread unless cancel() came first. */
public abstract class BaseRequest<T> {
    private final Context mContext;
    private final ParseJsonResponseListener<T> mListener;
    private volatile boolean mCancelled;

    protected BaseRequest(Context context, ParseJsonResponseListener<T> listener) {
        // Holding the application context means the running thread does not keep an activity
        // alive.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    protected abstract String getPath();

    public void execute() {
        // The URL is built on the calling thread, from the parameters set before execute, and it
        // also becomes the tag that is passed to the listener.
        final String url = mContext.getString(R.string.wpa_api_base_url) + getPath();
        NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no active network, or one that is not connected, no thread is started. The error is
        // still posted rather than delivered inline, so the callback always arrives later.
        if (network == null || !network.isConnected()) {
            deliver(url, null, new ApiError(ApiError.ERROR_NO_CONNECTION));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int status = connection.getResponseCode();
                    // Any status other than 200 becomes the error code itself; for example, a 500
                    // reply gives mErrorCode 500.
                    if (status != HttpURLConnection.HTTP_OK) {
                        deliver(url, null, new ApiError(status));
                        return;
                    }
                    // The \A delimiter matches only at the start of the input, so next() returns
                    // the whole body as one token. An empty body has no token and becomes "".
                    Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    deliver(url, body.hasNext() ? body.next() : "", null);
                    body.close();
                } catch (IOException e) {
                    deliver(url, null, new ApiError(ApiError.ERROR_IO));
                }
            }
        }).start();
    }

    public void cancel() {
        mCancelled = true;
    }

    private void deliver(final String url, final String json, final ApiError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the posted runnable runs, so cancel suppresses a result
                // even after the network call has finished, as long as the callback has not run
                // yet.
                if (mCancelled) {
                    return;
                }
                if (error == null) {
                    mListener.onResponse(url, json);
                } else {
                    mListener.onError(url, error);
                }
            }
        });
    }
}
