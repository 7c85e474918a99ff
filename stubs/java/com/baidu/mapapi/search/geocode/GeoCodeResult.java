// Stand-in for the Baidu map search SDK's GeoCodeResult: the answer to an address-to-point search.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
