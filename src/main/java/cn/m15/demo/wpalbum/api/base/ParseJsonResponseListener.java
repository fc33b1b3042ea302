/*
 * Turns raw response strings into typed results. Subclasses supply parse; onResponse passes its
 * result to the ResultListener, or turns a JSONException into an ERROR_PARSE error for the
 * ApiErrorListener.
 */
package cn.m15.demo.wpalbum.api.base;

import org.json.JSONException;

/** Parses a response's JSON and hands the result, or the error, to the caller's listeners. */
public abstract class ParseJsonResponseListener<T> {

    public interface ResultListener<T> {
        void onResult(T result);
    }

    public interface ApiErrorListener {
        /**
         * BaseRequest passes the request's full URL as the tag.
         */
        void onError(String tag, ApiError error);
    }

    private final ResultListener<T> mResultListener;
    private final ApiErrorListener mErrorListener;

    public ParseJsonResponseListener(ResultListener<T> resultListener, ApiErrorListener errorListener) {
        mResultListener = resultListener;
        mErrorListener = errorListener;
    }

    protected abstract T parse(String json) throws JSONException;

    public void onResponse(String tag, String json) {
        T result;
        // Only parse sits inside the try, so an exception thrown by the result listener is not
        // reported as a parse error.
        try {
            result = parse(json);
        } catch (JSONException e) {
            onError(tag, new ApiError(ApiError.ERROR_PARSE));
            return;
        }
        mResultListener.onResult(result);
    }

    public void onError(String tag, ApiError error) {
        mErrorListener.onError(tag, error);
    }
}
