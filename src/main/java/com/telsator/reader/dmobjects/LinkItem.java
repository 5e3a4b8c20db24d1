/*
 * Plain holder for a label string and a value string, both null until their setters are called.
 */
package com.telsator.reader.dmobjects;

public final class LinkItem {
	private String label, value;
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String theLabel) {
		label = theLabel;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String theValue) {
		value = theValue;
	}
}
