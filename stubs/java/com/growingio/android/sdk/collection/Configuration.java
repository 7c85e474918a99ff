// Stand-in for the GrowingIO analytics SDK's start-up Configuration: it keeps the settings it is given.
package com.growingio.android.sdk.collection;

public class Configuration {

    private boolean useId;
    private boolean trackAllFragments;
    private String channel;
    private boolean debugMode;

    public Configuration useID() {
        useId = true;
        return this;
    }

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }
}
