// Stand-in for the Qiniu streaming SDK's StreamingEnv: the stand-in players need no start-up.
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {

    public static void init(Context context) {
    }
}
