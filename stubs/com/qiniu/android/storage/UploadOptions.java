package com.qiniu.android.storage;

import java.util.Map;

/* Stand-in for Qiniu's UploadOptions (see com.qiniu.android.common.FixedZone for why). */
public class UploadOptions {
    final UpProgressHandler progressHandler;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        // Only the progress handler is kept here, while Qiniu's UploadOptions also uses params,
        // mimeType, checkCrc and the cancellation signal.
        this.progressHandler = progressHandler;
    }
}
