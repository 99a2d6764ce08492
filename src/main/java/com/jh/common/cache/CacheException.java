/*
 * Cache-specific exception that adds no behaviour: each constructor passes its cause or message
 * straight to JHException.
 */
package com.jh.common.cache;

import com.jh.exception.JHException;

public class CacheException extends JHException {

	private static final long serialVersionUID = -3379217841904864765L;

	public CacheException() {
		super();
	}

	public CacheException(Exception e) {
		super(e);
	}

	public CacheException(String errorMessage) {
		super(errorMessage);
	}
}
