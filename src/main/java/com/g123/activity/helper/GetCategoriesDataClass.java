/*
 * Pairs a category's id and name with its list of everyday occasions; CategoryKeeperClass walks
 * that list to build one row per occasion.
 */
package com.g123.activity.helper;

import java.util.ArrayList;

/** A category of the API's get_categories list with its everyday occasions. */
public class GetCategoriesDataClass {
	private String categoryid, categoryname;
	/**
	 * The constructor stores the caller's list object itself, so later changes to that list show
	 * through the getter.
	 */
	private ArrayList<EverydayOccasionDataclass> arrayListEverydayOccasionDataclass;

	public GetCategoriesDataClass(String categoryid, String categoryname, ArrayList<EverydayOccasionDataclass> occasions) {
		this.categoryid = categoryid;
		this.categoryname = categoryname;
		this.arrayListEverydayOccasionDataclass = occasions;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public ArrayList<EverydayOccasionDataclass> getArrayListEverydayOccasionDataclass() {
		return arrayListEverydayOccasionDataclass;
	}
}
