// Stand-in for the Baidu map SDK's GeoCodeResult: the answer to an address search, which the stand-in never runs.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
