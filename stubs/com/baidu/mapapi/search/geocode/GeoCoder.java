// Stand-in for the Baidu map SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder): the app only declares a field of it.
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
}
