// Stand-in for the Baidu trace SDK's OnStopTraceListener: the answer to stopping a trace.
package com.baidu.trace;

public interface OnStopTraceListener {

    void onStopTraceSuccess();

    void onStopTraceFailed(int status, String message);
}
