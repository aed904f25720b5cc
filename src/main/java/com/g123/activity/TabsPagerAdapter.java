package com.g123.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One card-list page per entry of "subcategories". A search answer (it has "general", or
 * "error_results" when nothing matched) lists the query's cards, except for a page picked from the
 * side panel ("searchbycat"), which, like every category page, lists its subcategory's cards.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {
	static final String CARD_LIST_URL = "https://www.cardmaker.example/mobile_api/get_card_list?devicetype=android&categoryid=";
	static final String SEARCH_CARDS_URL = "https://www.cards.example/mobile_api/search_cards?devicetype=android&searchtext=";

	ArrayList<HashMap<String, String>> subcategories;
	boolean search;

	@SuppressWarnings("unchecked")
	public TabsPagerAdapter(FragmentManager fm, HashMap<String, Object> arraySubcategories) {
		super(fm);
		subcategories = (ArrayList<HashMap<String, String>>) arraySubcategories.get("subcategories");
		search = arraySubcategories.containsKey("general") || arraySubcategories.containsKey("error_results");
	}

	@Override
	public Fragment getItem(int position) {
		HashMap<String, String> subcategory = subcategories.get(position);
		String id = URLEncoder.encode(subcategory.get("subcategoryid"));
		String url = search && !subcategory.containsKey("searchbycat") ? SEARCH_CARDS_URL + id : CARD_LIST_URL + id;
		return CardListFragment.newInstance(url,
				new String(subcategory.get("subcategorytext").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
	}

	@Override
	public int getCount() {
		return subcategories.size();
	}
}
