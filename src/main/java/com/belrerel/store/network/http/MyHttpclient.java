/*
 * Creates Apache HttpClient instances whose connect and read timeouts the caller chooses.
 */
package com.belrerel.store.network.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class MyHttpclient extends DefaultHttpClient {
    /**
     * Returns a new, separate client whose timeouts are in milliseconds; the MyHttpclient it is
     * called on keeps its own settings.
     */
    public DefaultHttpClient getHttpClient(int connectionTimeout, int soTimeout) {
        BasicHttpParams params = new BasicHttpParams();
        // 连接超时
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        // 读取超时
        HttpConnectionParams.setSoTimeout(params, soTimeout);
        //创建DefaultHttpClient对象，实质相当于浏览器
        return new DefaultHttpClient(params);
    }
}
