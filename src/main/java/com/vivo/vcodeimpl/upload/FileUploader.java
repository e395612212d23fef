/*
 * Validates a module's file upload, sends it with FileUploadRequest and maps the JSON result or
 * error onto UploadCallback, passing the "data" string as the uri on success.
 */
package com.vivo.vcodeimpl.upload;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodeimpl.request.ResultCallback;

import org.json.JSONObject;

public class FileUploader {
    /**
     * Upload file to server and get uri after success.
     *
     * @param moduleId module id
     * @param data byte data
     * @param fileName fileName
     * @param callback request callback
     */
    public static void upload(String moduleId, final byte[] data, String fileName, final UploadCallback callback) {
        if (callback == null) {
            return;
        }

        // An invalid module id, null data or a buffer size outside the allowed range fails at once
        // with code 6, before any request.
        if (!TagUtil.isValidShortName(moduleId) || data == null || !TagUtil.isValidBufferSize(data.length)) {
            callback.onFailure(6);
            return;
        }

        FileUploadRequest request = new FileUploadRequest(moduleId, data, fileName, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject response) {
                // A null response gives -1 and a "data" value of invalid length gives 1; request
                // errors pass their response code through.
                if (response == null) {
                    callback.onFailure(-1);
                    return;
                }

                String uri = response.optString("data");
                if (TagUtil.isValidValueLength(uri)) {
                    callback.onSuccess(uri);
                } else {
                    callback.onFailure(1);
                }
            }

            @Override
            public void onError(int responseCode, final String errorMessage) {
                callback.onFailure(responseCode);
            }
        });
        request.execute();
    }
}
