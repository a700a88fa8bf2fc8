package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/* Stand-in for Qiniu's completion callback (see com.qiniu.android.common.FixedZone for why). */
public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
