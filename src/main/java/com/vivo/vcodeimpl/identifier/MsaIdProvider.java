/*
 * Identifier provider backed by the com.bun.miitmdid library. initialize starts the library and
 * registers a MsaListener. The library passes an IdSupplier to that listener. Until the supplier
 * is set, or if the init code was rejected, the aaid, oaid and vaid getters return an empty
 * string. getGuid always returns null.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

public class MsaIdProvider implements IdProvider {
    private static final String TAG = TagUtil.getTag(MsaIdProvider.class);
    private static final int ERROR_CODE_1008611 = 1008611;
    private static final int ERROR_CODE_1008612 = 1008612;
    private static final int ERROR_CODE_1008613 = 1008613;
    private static final int ERROR_CODE_1008614 = 1008614;
    private static final int ERROR_CODE_1008615 = 1008615;

    private boolean initialized = false;
    private IdSupplier idSupplier;

    @Override
    public void initialize(Context context) {
        try {
            // Errors from either library call are only logged, so initialize does not throw. A
            // throwing InitSdk leaves code at -1.
            JLibrary.InitEntry(context);
        } catch (Throwable throwable) {
            LogUtil.logError(TAG, throwable.toString());
        }
        int code = -1;
        try {
            LogUtil.logInfoChunked(TAG, "init msa sdk");
            code = MdidSdkHelper.InitSdk(context, true, new MsaListener());
        } catch (Throwable throwable) {
            LogUtil.logError(TAG, throwable.toString());
        }
        LogUtil.logInfoChunked(TAG, "init msa code: " + code);
        // -1 and four of the five named codes mark initialisation as failed. 1008614, like any
        // other code, counts as success.
        if (code == -1 || code == ERROR_CODE_1008611 || code == ERROR_CODE_1008612 || code == ERROR_CODE_1008613 || code == ERROR_CODE_1008615) {
            initialized = false;
        } else {
            initialized = true;
        }
    }

    @Override
    public boolean isSupported() {
        // The supplier is set only by the listener callback, so both checks are needed before
        // asking it about support.
        if (idSupplier == null || !initialized) {
            return false;
        }
        return idSupplier.isSupported();
    }

    @Override
    public String getGuid() {
        return null;
    }
    @Override
    public String getAaid() {
        return isSupported() ? idSupplier.getAAID() : "";
    }
    @Override
    public String getOaid() {
        return isSupported() ? idSupplier.getOAID() : "";
    }

    @Override
    public String getVaid() {
        return isSupported() ? idSupplier.getVAID() : "";
    }

    class MsaListener implements IIdentifierListener {

        /**
         * The library invokes this callback with its supplier. The supported flag is not stored;
         * isSupported asks the supplier instead.
         */
        public void a(boolean supported, IdSupplier idSupplier) {
            MsaIdProvider.this.idSupplier = idSupplier;
            if (idSupplier != null) {
                idSupplier.shutDown();
            }
        }
    }
}
