// Stand-in for the map SDK's MKSuggestionResult: named only in MKSearchListener's signatures; the stand-in never makes one.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
