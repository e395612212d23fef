/*
 * Blocking Future that captures the outcome of one network request by acting as both its success
 * and error listener. The same instance is registered as both listeners, and setRequest links it
 * to the request so cancel can reach it. A caller then blocks in get until onResponse or
 * onErrorResponse stores an outcome and calls notifyAll. Every state change and wait happens under
 * this object's monitor. A stored error is checked before the result, so an error wins if both
 * arrive.
 */
package app.net.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ResponseFuture<T> implements Future<T>, Response.Listener<T>, Response.ErrorListener {
    /**
     * All four fields are written and read under the object's lock, except that isCancelled reads
     * request without it.
     */
    private Request<?> request;
    private boolean done = false;
    private T result;
    private VolleyError error;

    private ResponseFuture() {
    }

    /**
     * Generic factory, so the result type is set by the call site, for example
     * ResponseFuture<String> f = ResponseFuture.create().
     */
    public static <E> ResponseFuture<E> create() {
        return new ResponseFuture();
    }

    /**
     * The argument is a timeout in milliseconds, or null for no limit. The outcome is checked once
     * before waiting and once after a single wait; an empty outcome after the wait is reported as
     * TimeoutException.
     */
    private synchronized T awaitResult(Long llt) throws InterruptedException, ExecutionException, TimeoutException {
        long timeToWait;
        // Checked first, so a response and an error both present produce an ExecutionException.
        if (this.error != null) {
            throw new ExecutionException(this.error);
        } else if (this.done) {
            return this.result;
        } else {
            if (llt != null) {
                // a non-positive timeout does not wait at all
                if (llt > 0) {
                    timeToWait = llt;
                    wait(timeToWait);
                }
            } else {
                // no timeout given: wait without a time limit
                timeToWait = 0;
                wait(timeToWait);
            }
            // Re-checked after waking, whether by notifyAll, by the timeout, or right away when
            // the timeout was not positive.
            if (this.error != null) {
                throw new ExecutionException(this.error);
            } else if (this.done) {
                return this.result;
            } else {
                throw new TimeoutException();
            }
        }
    }

    public void setRequest(Request<?> request2) {
        this.request = request2;
    }

    @Override
    public synchronized void onErrorResponse(VolleyError exception) {
        this.error = exception;
        notifyAll();
    }

    @Override
    public synchronized void onResponse(T result2) {
        // done is set together with the result, so a response whose value is null still counts as
        // completed.
        this.done = true;
        this.result = result2;
        notifyAll();
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false without doing anything if no request was linked or an outcome already
        // exists.
        if (this.request == null) {
            return false;
        }
        if (isDone()) {
            return false;
        }
        // Wakes any waiting thread after asking the request to cancel.
        this.request.cancel();
        notifyAll();
        return true;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            // null means wait without a time limit. TimeoutException is wrapped in AssertionError
            // because this Future.get overload cannot declare it.
            return awaitResult(null);
        } catch (TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // Converts to milliseconds by truncation. For example, 2 SECONDS gives 2000, while 500
        // MICROSECONDS gives 0, which makes awaitResult skip waiting and throw TimeoutException
        // unless an outcome is already stored.
        return awaitResult(Long.valueOf(TimeUnit.MILLISECONDS.convert(timeout, unit)));
    }

    @Override
    public boolean isCancelled() {
        if (this.request == null) {
            return false;
        }
        return this.request.isCanceled();
    }

    @Override
    public synchronized boolean isDone() {
        // True once a result or error is stored, or when the linked request reports itself
        // canceled.
        return this.done || this.error != null || isCancelled();
    }
}
