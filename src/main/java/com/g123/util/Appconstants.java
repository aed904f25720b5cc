package com.g123.util;

public class Appconstants {
	/** Screen height in pixels, set by CategoryActivityNew. */
	public static int DEVICE_HEIGHT = 0;
}
