package com.qiniu.android.common;

/*
 * Stand-in for Qiniu's FixedZone (com.qiniu:qiniu-android-sdk). The served 7.3.15 is built for
 * OkHttp 3 and fails on OkHttp 4 (NoSuchMethodError okhttp3.internal.Util.immutableList in its
 * multipart body), so this stand-in and its siblings do the form upload over OkHttp 4 instead.
 */
public class FixedZone {
    final String[] upDomains;

    public FixedZone(String[] upDomains) {
        this.upDomains = upDomains;
    }

    public String upHost(boolean https) {
        return (https ? "https://" : "http://") + upDomains[0];
    }
}
