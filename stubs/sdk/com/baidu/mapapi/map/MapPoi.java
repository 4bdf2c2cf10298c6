// Stand-in for the Baidu map SDK's MapPoi: a labelled place of the map; the stand-in draws no map, so it has none to report.
package com.baidu.mapapi.map;

public class MapPoi {
}
