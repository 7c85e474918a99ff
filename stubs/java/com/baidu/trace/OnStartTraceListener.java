// Stand-in for the Baidu trace SDK's OnStartTraceListener: the answer to starting a trace, and pushes.
package com.baidu.trace;

public interface OnStartTraceListener {

    void onTraceCallback(int status, String message);

    void onTracePushCallback(byte messageType, String message);
}
