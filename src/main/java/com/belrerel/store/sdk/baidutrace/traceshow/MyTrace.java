/*
 * Subclass of the trace SDK's Trace that passes the service ID, entity name and trace type
 * unchanged to the base constructor.
 */
package com.belrerel.store.sdk.baidutrace.traceshow;

import android.content.Context;

import com.baidu.trace.Trace;

/**
 * 本应用的轨迹：鹰眼服务ID、实体名（快递员 cid）和轨迹服务类型
 */
public class MyTrace extends Trace {

    public MyTrace(Context context, long serviceId, String entityName, int traceType) {
        super(context, serviceId, entityName, traceType);
    }
}
