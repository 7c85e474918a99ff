// Stand-in for the Baidu trace SDK's OnEntityListener: answers of the entity (tracked person) service.
package com.baidu.trace;

public abstract class OnEntityListener {

    public abstract void onRequestFailedCallback(String message);

    public void onAddEntityCallback(String message) {
    }

    public void onQueryEntityListCallback(String message) {
    }

    public void onReceiveLocation(TraceLocation location) {
    }
}
