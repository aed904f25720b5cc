package com.g123.activity.helper;

/** One entry of the API's get_extras list. */
public class GetExtraDataClass {
	private String name, value;

	public GetExtraDataClass(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
