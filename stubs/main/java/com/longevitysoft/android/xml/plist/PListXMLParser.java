/*
 * Replacement (stubs/) for the plist parser that the app was built with, which no registry
 * serves: the members that IssueCollector.loadPlist calls. The parsing is done by dd-plist.
 */
package com.longevitysoft.android.xml.plist;

import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.io.InputStream;

public class PListXMLParser {

	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	public PListXMLHandler getHandler() {
		return handler;
	}

	/**
	 * Parses the plist and hands it to the handler.
	 *
	 * @throws IllegalStateException when no handler is set or the document is not a plist.
	 */
	public void parse(InputStream in) throws IOException, IllegalStateException {
		if (handler == null) {
			throw new IllegalStateException("no handler set");
		}
		try {
			handler.setPlist(new com.longevitysoft.android.xml.plist.domain.PList(
					PropertyListParser.parse(in).toJavaObject()));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("not a plist: " + e.getMessage(), e);
		}
	}
}
