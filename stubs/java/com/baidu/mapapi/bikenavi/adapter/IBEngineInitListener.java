// Stand-in for the Baidu bike navigation SDK's IBEngineInitListener: the answer to starting the engine.
package com.baidu.mapapi.bikenavi.adapter;

public interface IBEngineInitListener {

    void engineInitSuccess();

    void engineInitFail();
}
