package com.telsator.digimagkiosk.communication.rpc.jsonobjects;

/**
 * A custom name/value attribute of an issue, as in the "custom" list: {"name", "value"}.
 */
public class CustomAttributes {

	private String name;

	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
