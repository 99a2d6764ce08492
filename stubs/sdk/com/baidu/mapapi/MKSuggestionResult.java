/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: only the types that
 * com.jh.common.location.LocationService names in MKSearchListener. The stand-in never
 * runs this kind of search, so it never makes one.
 */
package com.baidu.mapapi;

/**
 * 联想词检索的结果
 */
public class MKSuggestionResult {
}
