// Stand-in for the Baidu map search SDK's PoiIndoorResult: the answer to an indoor place search.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
