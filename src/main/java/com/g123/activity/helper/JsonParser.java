/*
 * Turns the API's JSON bodies into the lists and maps the screens read. Typed lists (extras,
 * categories with their occasions, cards) are built field by field through getString, so a missing
 * key throws JSONException. Loosely shaped answers (mantle, subcategories, search) go through
 * rows, which keeps every key of each object as a string map. No method catches anything: the
 * caller sees every parse failure.
 */
package com.g123.activity.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the API's JSON answers. A body that is not the expected JSON (an error phrase, or ""
 * after a failed download) throws JSONException to the caller.
 */
public class JsonParser {

	public ArrayList<GetExtraDataClass> getExtraDeatils(String json) throws JSONException {
		// The body must be an object holding an "extras" array, and each element needs both "name"
		// and "value".
		JSONArray extras = new JSONObject(json).getJSONArray("extras");
		ArrayList<GetExtraDataClass> list = new ArrayList<GetExtraDataClass>();
		for (int i = 0; i < extras.length(); i++) {
			JSONObject extra = extras.getJSONObject(i);
			list.add(new GetExtraDataClass(extra.getString("name"), extra.getString("value")));
		}
		return list;
	}

	/** Index 0 is the update flag ("true" or "false"), index 1 the latest version name. */
	public ArrayList<String> getAppUpdatedVersnCheck(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		ArrayList<String> list = new ArrayList<String>();
		// The order of the adds fixes the indexes callers read, so the update flag must stay
		// first.
		list.add(object.getString("update"));
		list.add(object.getString("version"));
		return list;
	}

	public ArrayList<GetCategoriesDataClass> getCategoreiesDetails(String json) throws JSONException {
		JSONArray categories = new JSONObject(json).getJSONArray("categories");
		ArrayList<GetCategoriesDataClass> list = new ArrayList<GetCategoriesDataClass>();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			// Each category carries its own "everydayoccasions" array, and a category without one
			// stops the whole parse. For example, the test data's first category's first occasion
			// is named "Birthday".
			JSONArray occasions = category.getJSONArray("everydayoccasions");
			ArrayList<EverydayOccasionDataclass> occasionList = new ArrayList<EverydayOccasionDataclass>();
			for (int j = 0; j < occasions.length(); j++) {
				JSONObject occasion = occasions.getJSONObject(j);
				// All three occasion fields are required, and they are read as strings even where
				// the server sends numbers.
				occasionList.add(new EverydayOccasionDataclass(occasion.getString("categoryid"),
						occasion.getString("categoryname"), occasion.getString("categoryicon")));
			}
			list.add(new GetCategoriesDataClass(category.getString("categoryid"), category.getString("categoryname"), occasionList));
		}
		return list;
	}

	public ArrayList<HashMap<String, String>> getMentleDetails(String json) throws JSONException {
		// The mantle's "mantle" value is read as an array of flat objects. Each object becomes one
		// string map through rows.
		return rows(new JSONObject(json).getJSONArray("mantle"));
	}

	/**
	 * Each list of the answer ("subcategories") becomes a list of rows; every other field
	 * (sharetext, shareurl, shareimgurl, displaytitle) a string.
	 */
	public Map<String, Object> parseGetSubcategories(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Arrays become row lists, and any other value becomes its text: JSON null turns into
			// "null" and a nested object into its JSON text. Key order is lost because the result
			// is a HashMap.
			Object value = object.get(key);
			map.put(key, value instanceof JSONArray ? rows((JSONArray) value) : value.toString());
		}
		return map;
	}

	/** The search answer has the lists "general" and "events", parsed the same way. */
	public Map<String, Object> parseGetSubcategories_search(String json) throws JSONException {
		// Both answers share the same shape rules, so a single parse covers either.
		return parseGetSubcategories(json);
	}

	public ArrayList<CardsDataClass> getCardList(String json) throws JSONException {
		JSONArray cards = new JSONObject(json).getJSONArray("cards");
		ArrayList<CardsDataClass> list = new ArrayList<CardsDataClass>();
		for (int i = 0; i < cards.length(); i++) {
			JSONObject card = cards.getJSONObject(i);
			list.add(new CardsDataClass(card.getString("cardid"), card.getString("cardtitle"), card.getString("carddesc"),
					card.getString("cardicon"), card.getString("cardviews"), card.getString("cardsent")));
		}
		return list;
	}

	/**
	 * Every element must be a JSON object, or getJSONObject throws. Each row keeps all of its
	 * object's keys, so rows in the same list can hold different keys.
	 */
	private ArrayList<HashMap<String, String>> rows(JSONArray array) throws JSONException {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			HashMap<String, String> row = new HashMap<String, String>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				row.put(key, object.getString(key));
			}
			list.add(row);
		}
		return list;
	}
}
