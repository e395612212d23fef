/*
 * Supplies device identifiers to the tracker library through IIdentifier, filling only vaid, which
 * is read once at construction from IdentifierUtil; every other getter returns an empty string.
 */
package com.vivo.handoff.trackerConfig;

import android.content.Context;

import com.vivo.handoff.core.identifier.IdentifierUtil;
import com.vivo.vcodeimpl.identifier.IIdentifier;

public final class CustomIdentifierImpl implements IIdentifier {

    /**
     * All identifiers start empty. Apart from vaid, none is ever assigned, so their getters always
     * return "".
     */
    private String did = "", emmcid = "", vaid = "", aaid = "", oaid = "", guid = "";
    private String gaid = "", asid = "", sn ="";

    public CustomIdentifierImpl(Context context) {
        // With a null context, vaid stays empty instead of the constructor failing.
        if (context != null) {
            vaid = IdentifierUtil.getVaid(context);
        }
    }

    @Override
    public String getAaid() {
        return aaid;
    }

    @Override
    public String getAsid() {
        return asid;
    }

    @Override
    public String getDid() {
        return did;
    }

    @Override
    public String getEmmcid() {
        return emmcid;
    }

    @Override
    public String getGaid() {
        return gaid;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public String getOaid() {
        return oaid;
    }

    @Override
    public String getSN() {
        return sn;
    }

    @Override
    public String getVaid() {
        return vaid;
    }

}
