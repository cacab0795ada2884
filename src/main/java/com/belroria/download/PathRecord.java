/*
 * Pairs a primary and fallback local path with a primary and fallback URL, plus an extra string.
 */
package com.belroria.download;

import com.belroria.core.pic.PicRequest;

public class PathRecord {
	public String primaryPath;
	public String fallbackPath;
	
	public String primaryUrl;
	public String fallbackUrl;
	public String extra;

	/**
	 * Builds the request from the primary path alone.
	 */
	public PicRequest toRequest() {
		return new PicRequest(primaryPath);
	}
}
