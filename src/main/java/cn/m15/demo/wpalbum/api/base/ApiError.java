package cn.m15.demo.wpalbum.api.base;

/** A failed request; mErrorCode is one of these, or the server's HTTP status. */
public class ApiError extends Exception {
    public static final int ERROR_IO = 2001;
    public static final int ERROR_PARSE = 2002;
    public static final int ERROR_NO_CONNECTION = 2005;

    public int mErrorCode;

    public ApiError(int errorCode) {
        super("API error " + errorCode);
        mErrorCode = errorCode;
    }
}
