// Stand-in for the Baidu map SDK's SearchResult: the outcome code shared by the search results.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public ERRORNO error;

	protected SearchResult(ERRORNO error) {
		this.error = error;
	}

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
	}
}
