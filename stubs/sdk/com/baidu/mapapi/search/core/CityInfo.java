// Stand-in for the Baidu map SDK's CityInfo: a city suggested when a keyword is found elsewhere.
package com.baidu.mapapi.search.core;

public class CityInfo {
	public String city;
}
