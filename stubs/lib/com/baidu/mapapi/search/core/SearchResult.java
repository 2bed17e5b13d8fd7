package com.baidu.mapapi.search.core;

/** Stand-in for the Baidu map SDK's SearchResult, which no registry serves. */
public class SearchResult {
	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
