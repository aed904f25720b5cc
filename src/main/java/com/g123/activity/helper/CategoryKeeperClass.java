package com.g123.activity.helper;

import android.app.Activity;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g123.birthdaycard.R;

/**
 * Adds one row per everyday occasion of the categories the splash published to the screen's
 * category container; a screen without that container gets none.
 */
public class CategoryKeeperClass {

	public CategoryKeeperClass(Activity activity, HandlingClickEvents handlingClickEvents) {
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.ll_category_container);
		if (container == null) {
			return;
		}
		for (GetCategoriesDataClass category : CommonHelper.getArrayListgetCategoriesDataClasses()) {
			for (EverydayOccasionDataclass occasion : category.getArrayListEverydayOccasionDataclass()) {
				TextView row = new TextView(activity);
				row.setText(Html.fromHtml(occasion.getCategoryname()));
				row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				row.setPadding(24, 24, 24, 24);
				row.setTag(occasion);
				row.setOnClickListener(handlingClickEvents);
				container.addView(row);
				View line = new View(activity);
				line.setBackgroundResource(R.color.sidemenuline);
				container.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, 2);
			}
		}
	}
}
