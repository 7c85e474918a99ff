// Stand-in for the Baidu map search SDK's PoiDetailResult: the details of one place.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
