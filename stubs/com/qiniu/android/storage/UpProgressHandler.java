package com.qiniu.android.storage;

/* Stand-in for Qiniu's progress callback (see com.qiniu.android.common.FixedZone for why). */
public interface UpProgressHandler {
    void progress(String key, double percent);
}
