package com.qiniu.android.http;

/*
 * Stand-in for Qiniu's ResponseInfo (see com.qiniu.android.common.FixedZone for why): the HTTP
 * status of one upload and its error, if any.
 */
public class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + error + "}";
    }
}
