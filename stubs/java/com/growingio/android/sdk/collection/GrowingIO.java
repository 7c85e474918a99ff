// Stand-in for the GrowingIO analytics SDK's entry point.
package com.growingio.android.sdk.collection;

import android.content.Context;

/**
 * Analytics is an outside service, so starting it only keeps the configuration; nothing is
 * collected or sent.
 */
public class GrowingIO {

    private static Configuration configuration;

    public static void startWithConfiguration(Context context, Configuration config) {
        configuration = config;
    }
}
