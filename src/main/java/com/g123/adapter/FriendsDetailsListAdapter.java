/*
 * Builds a fixed four-row list in which every row is the same inflated cell with a tappable label,
 * and the position is never read. Tapping the label opens CardSubcategoriesActivity for one
 * everyday occasion from the first category in CommonHelper's shared category list. It uses the
 * occasion at index 0 when check equals "Birthdays" ignoring case, and the one at index 3
 * otherwise. The shared list must be loaded with enough entries before any tap, and check must not
 * be null.
 */
package com.g123.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.g123.activity.CardSubcategoriesActivity;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.EverydayOccasionDataclass;
import com.g123.birthdaycard.R;

public class FriendsDetailsListAdapter extends BaseAdapter {

	Activity activity;
	String check;

	public FriendsDetailsListAdapter(Activity activity, String check) {

		this.activity = activity;
		this.check = check;
	}

	@Override
	public int getCount() {
		// Always four rows, whatever check holds.
		return 4;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int id) {

		// Returns the id passed in unchanged.
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		View listItemView = view;

		// The recycled view argument is overwritten, so a new row is inflated on every call.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listItemView = inflater.inflate(R.layout.cell_friends_details_list, null);

		TextView tvselectecard = (TextView) listItemView.findViewById(R.id.tvselectecard);

		tvselectecard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// equalsIgnoreCase is called on check, so a null check throws NullPointerException
				// when tapped. "birthdays" and "BIRTHDAYS" also take this branch.
				if (check.equalsIgnoreCase("Birthdays")) {

					// Read at tap time, so this sees the shared list as it is loaded at that
					// moment.
					EverydayOccasionDataclass occasion = CommonHelper.getArrayListgetCategoriesDataClasses().get(0)
							.getArrayListEverydayOccasionDataclass().get(0);
					Intent intent = new Intent(activity, CardSubcategoriesActivity.class);
					intent.putExtra("CategoryId", occasion.getCategoryid());
					intent.putExtra("CATEGORY_NAME", occasion.getCategoryname());
					intent.putExtra("CATEGORY_ICON", occasion.getCategoryicon());
					intent.putExtra("URL", "https://www.cardmaker.example/mobile_api/get_card_list?devicetype=android");
					intent.putExtra("SEARCH", false);
					intent.putExtra("MENU_OPTION", false);
					activity.startActivity(intent);

				} else {

					// Same intent as the branch above, built from the occasion at index 3, so the
					// first category needs at least four occasions. Both branches send the same
					// URL and false flags, and only the occasion fields differ.
					EverydayOccasionDataclass occasion = CommonHelper.getArrayListgetCategoriesDataClasses().get(0)
							.getArrayListEverydayOccasionDataclass().get(3);
					Intent intent = new Intent(activity, CardSubcategoriesActivity.class);
					intent.putExtra("CategoryId", occasion.getCategoryid());
					intent.putExtra("CATEGORY_NAME", occasion.getCategoryname());
					intent.putExtra("CATEGORY_ICON", occasion.getCategoryicon());
					intent.putExtra("URL", "https://www.cardmaker.example/mobile_api/get_card_list?devicetype=android");
					intent.putExtra("SEARCH", false);
					intent.putExtra("MENU_OPTION", false);
					activity.startActivity(intent);
				}
			}
		});



		return listItemView;
	}

}
