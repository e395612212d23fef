/*
 * Uploads raw bytes as a file through the HttpRequest framework. The constructor stores the body
 * and file name and passes 15 * 1000 and 0 to HttpRequest. createConfig builds an unencrypted,
 * uncompressed octet-stream request to the configured upload URL, with the name as a query
 * parameter. getPostData supplies the stored bytes, and IdentityJsonTransformer parses the JSON
 * response for the callback.
 */
package com.vivo.vcodeimpl.upload;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.request.HttpRequest;
import com.vivo.vcodeimpl.request.IdentityJsonTransformer;
import com.vivo.vcodeimpl.request.RequestConfig;
import com.vivo.vcodeimpl.request.ResponseParser;
import com.vivo.vcodeimpl.request.ResultCallback;

import org.json.JSONObject;

public class FileUploadRequest extends HttpRequest<JSONObject> {

    private byte[] body;
    private String fileName;

    public FileUploadRequest(String url, byte[] body, String fileName, @NonNull ResultCallback<JSONObject> callback) {
        super(url, callback, 15 * 1000, 0);
        this.body = body;
        this.fileName = fileName;
    }

    @Override
    protected int getRequestType() {
        return 3;
    }

    @NonNull
    @Override
    protected RequestConfig createConfig() {
        // The file name is appended URL-encoded as the fn query parameter (empty when null).
        String url = ConfigManager.getUploadUrl().concat("?fn=").concat(this.fileName == null ? "" : Uri.encode(this.fileName));
        return new RequestConfig.Builder()
                .setContentType("application/octet-stream")
                .setUrl(url)
                .setEncrypted(false)
                .setCompressed(false)
                .build();
    }

    @Override
    protected byte[] getPostData() {
        // Returns the same array that was passed to the constructor.
        return body;
    }

    @NonNull
    @Override
    protected ResponseParser<JSONObject> createParser() {
        return new IdentityJsonTransformer();
    }

}
