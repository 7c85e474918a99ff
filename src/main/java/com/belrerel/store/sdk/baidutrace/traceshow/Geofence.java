package com.belrerel.store.sdk.baidutrace.traceshow;

/**
 * 地理围栏（骑行导航页持有的围栏引用；当前没有创建围栏的入口，引用保持为空）
 */
public class Geofence {
}
