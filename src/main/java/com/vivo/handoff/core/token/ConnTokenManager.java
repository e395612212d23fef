package com.vivo.handoff.core.token;

import com.vivo.handoff.core.system.RegionUtils;

/**
 * The connect center's account token. Tokens come from the vendor's account server, which this
 * build can't reach: no token is ever held, so it is never valid.
 */
public class ConnTokenManager {
    private static final ConnTokenManager INSTANCE = new ConnTokenManager();
    private String mToken;

    public static ConnTokenManager getInstance() {
        return INSTANCE;
    }

    public boolean isTokenValid() {
        return mToken != null;
    }

    /** Account login is served in the home region only. */
    public boolean isCountrySupported() {
        return !RegionUtils.isOversea();
    }
}
