package com.g123.activity;

/** Holds the OAuth redirect URL that TumblrOAuthActivity catches. */
public class TumblrExampleActivity {
	public static String returnurl = "";
}
