package com.g123.activity.helper;

import android.app.Activity;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g123.birthdaycard.R;

import java.nio.charset.StandardCharsets;

/**
 * Adds one row per everyday occasion of the categories the splash published to the screen's
 * category container; a screen without that container gets none. The names are re-decoded as
 * UTF-8, as the HTTP path reads them as ISO-8859-1.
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
				row.setText(Html.fromHtml(new String(occasion.getCategoryname().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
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
