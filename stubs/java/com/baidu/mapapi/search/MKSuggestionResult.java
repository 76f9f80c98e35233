// Stand-in for the Baidu map SDK's MKSuggestionResult: only a type of MKSearchListener; the app
// runs no suggestion search.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
