package com.qiniu.android.storage;

/* Stand-in for Qiniu's cancellation signal (see com.qiniu.android.common.FixedZone for why). */
public interface UpCancellationSignal {
    boolean isCancelled();
}
