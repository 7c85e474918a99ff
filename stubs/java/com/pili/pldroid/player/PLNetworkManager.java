// Stand-in for the Qiniu PLDroid player's PLNetworkManager.
package com.pili.pldroid.player;

import android.content.Context;

import java.net.UnknownHostException;

/**
 * The DNS pre-resolving cache is an outside network service, so it keeps the domain list and
 * resolves nothing.
 */
public class PLNetworkManager {

    private static final PLNetworkManager INSTANCE = new PLNetworkManager();

    private String[] domains;

    public static PLNetworkManager getInstance() {
        return INSTANCE;
    }

    public void startDnsCacheService(Context context, String[] domains) throws UnknownHostException {
        this.domains = domains;
    }

    public void stopDnsCacheService(Context context) {
        domains = null;
    }
}
