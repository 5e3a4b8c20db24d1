/*
 * Replacement (stubs/) for the plist parser's document: the root dictionary, as nested Java
 * maps, lists, strings, numbers and booleans.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.Map;

public class PList {

	private final Object root;

	public PList(Object root) {
		this.root = root;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getRootElement() {
		return (Map<String, Object>) root;
	}
}
