package com.g123.activity.helper;

/** An occasion of a category: a category with its own subcategories of cards. */
public class EverydayOccasionDataclass {
	private String categoryid, categoryname, categoryicon;

	public EverydayOccasionDataclass(String categoryid, String categoryname, String categoryicon) {
		this.categoryid = categoryid;
		this.categoryname = categoryname;
		this.categoryicon = categoryicon;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public String getCategoryicon() {
		return categoryicon;
	}
}
