/*
 * Shows one category's card list: the title comes from CATEGORY_NAME, and a single
 * CardListFragment is added for the URL extra with "&categoryid=" and the CategoryId appended.
 */
package com.g123.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.nio.charset.StandardCharsets;

import com.g123.birthdaycard.R;

/** The card list of one category (CategoryId) under its name (CATEGORY_NAME). */
public class CardSubcategoriesActivity extends FragmentActivity {

	/** Opens a card of a card list. */
	public interface SendCardDetails {
		void showViewNSend(String cardId, String cardUrl, int cardPos, String cardDescription, String cardIcon);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_subcategories);
		Bundle bundle = getIntent().getExtras();
		// Re-reads the name's ISO-8859-1 bytes as UTF-8, so text decoded with the wrong charset
		// gets its real characters back.
		String name = new String(bundle.getString("CATEGORY_NAME").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		((TextView) findViewById(R.id.tv_subcategory_name)).setText(Html.fromHtml(name));
		// Adds the fragment on a first create only; after a recreation the fragment manager
		// restores the fragment it already had.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.card_list_container,
							CardListFragment.newInstance(bundle.getString("URL") + "&categoryid=" + bundle.getString("CategoryId"), name))
					.commit();
		}
	}
}
