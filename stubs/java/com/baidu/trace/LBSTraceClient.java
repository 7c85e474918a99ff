// Stand-in for the Baidu trace SDK's LBSTraceClient (an outside tracking service, not rebuilt).
package com.baidu.trace;

import android.content.Context;

/**
 * It keeps its settings and the running trace; start and stop answer success (status 0); nothing
 * is uploaded, so an entity query gets no answer.
 */
public class LBSTraceClient {

    private LocationMode locationMode;
    private int gatherInterval;
    private int packInterval;
    private int protocolType;
    private Trace trace;

    public LBSTraceClient(Context context) {
    }

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
        this.packInterval = packInterval;
    }

    public void setProtocolType(int type) {
        protocolType = type;
    }

    public void startTrace(Trace trace, OnStartTraceListener listener) {
        this.trace = trace;
        if (listener != null) {
            listener.onTraceCallback(0, "success");
        }
    }

    public void stopTrace(Trace trace, OnStopTraceListener listener) {
        this.trace = null;
        if (listener != null) {
            listener.onStopTraceSuccess();
        }
    }

    public void queryEntityList(long serviceId, String entityNames, String columnKey, int returnType,
                                int activeTime, int pageSize, int pageIndex, OnEntityListener listener) {
    }

    public void onDestroy() {
        trace = null;
    }
}
