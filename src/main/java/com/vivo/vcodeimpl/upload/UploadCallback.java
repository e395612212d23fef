package com.vivo.vcodeimpl.upload;

/**
 * FileUploader calls one of these methods per upload that has a non-null callback.
 */
public interface UploadCallback {
    /**
     * Send File Success
     *
     * @param uri the uri of the uploaded file.
     */
    void onSuccess(String uri);

    /**
     * Send File Fail
     *
     * @param errorCode error code of the failed upload
     */
    void onFailure(int errorCode);
}
