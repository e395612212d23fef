/*
 * Request whose response body is decoded into a String and passed to a success listener. Decoding
 * uses the charset from the response headers, and cache metadata is taken from the same headers.
 * Cancelling drops the listener, so a response that arrives after cancel is not delivered.
 */
package app.net.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A canned request for retrieving the response body at a given URL as a String.
 */
public class StringRequest extends Request<String> {
    /**
     * Not final because cancel sets it to null; deliverResponse checks for that.
     */
    private Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener2, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener2;
    }

    public StringRequest(String url, Response.Listener<String> listener2, Response.ErrorListener errorListener) {
        // Method 0 is GET in Volley's Request.Method numbering.
        this(0, url, listener2, errorListener);
    }

    @Override
    public void cancel() {
        // The base class marks the request canceled first, and then the listener reference is
        // dropped.
        super.cancel();
        this.listener = null;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // parseCharset reads the charset from the Content-Type header and falls back to
            // Volley's default when there is none.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If the header names a charset the platform does not support, the bytes are decoded
            // with the platform default charset instead.
            parsed = new String(response.data);
        }
        // Cache headers are parsed from the same response, so the queue's cache can store and
        // reuse the entry.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Reads the field into a local once, so the null check and the call see the same reference
        // even if cancel runs in between.
        Response.Listener<String> listener2 = this.listener;
        if (listener2 != null) {
            listener2.onResponse(response);
        }
    }
}
