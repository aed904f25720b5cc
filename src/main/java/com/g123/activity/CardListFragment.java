/*
 * Gets a URL and a subcategory name from its arguments, downloads and parses that card list on a
 * worker thread, then on the UI thread either gives the cards to a CardLIstViewFlowAdapter or
 * shows a message. The fragment passes itself to the adapter as the SendCardDetails callback. A
 * chosen card therefore comes back through showViewNSend, which starts ViewEcardActivity with the
 * card URL alone.
 */
package com.g123.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.g123.activity.helper.CardsDataClass;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.adapter.CardLIstViewFlowAdapter;
import com.g123.birthdaycard.R;

import java.util.ArrayList;

/**
 * One card list: downloads the list at its URL and shows its cards; a card's image or button
 * opens it in ViewEcardActivity. An answer that is no card list (e.g. "No results") is shown as
 * a message.
 */
public class CardListFragment extends Fragment implements CardSubcategoriesActivity.SendCardDetails {
	ListView lv_cards;
	TextView tv_card_list_message;

	/**
	 * The values go in the arguments bundle, which the framework keeps when it recreates the
	 * fragment; onCreateView reads them back under "url" and "name".
	 */
	public static CardListFragment newInstance(String url, String subcategoryName) {
		CardListFragment fragment = new CardListFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("name", subcategoryName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_list, container, false);
		lv_cards = (ListView) view.findViewById(R.id.lv_cards);
		tv_card_list_message = (TextView) view.findViewById(R.id.tv_card_list_message);
		loadCards(getActivity(), getArguments().getString("url"), getArguments().getString("name"));
		return view;
	}

	/**
	 * The download and parse run on a new thread, and the views are touched only inside
	 * runOnUiThread.
	 */
	private void loadCards(final Activity activity, final String url, final String name) {
		new Thread() {
			public void run() {
				final String result = new NetworkCalls(activity).downloadJesonFromUrl(url);
				// Stays null when getCardList throws, which sends the UI step to the message
				// branch.
				ArrayList<CardsDataClass> parsed = null;
				try {
					parsed = new JsonParser().getCardList(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so that the anonymous Runnable can capture it.
				final ArrayList<CardsDataClass> cards = parsed;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cards != null) {
							lv_cards.setAdapter(new CardLIstViewFlowAdapter(activity, cards, name, CardListFragment.this));
							tv_card_list_message.setVisibility(View.GONE);
						} else {
							// A blank answer gets the fixed text; any other answer is shown
							// trimmed, as the server sent it.
							tv_card_list_message.setText(result.trim().equals("") ? "Could not load the cards" : result.trim());
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void showViewNSend(String cardId, String cardUrl, int cardPos, String cardDescription, String cardIcon) {
		Intent intent = new Intent(getActivity(), ViewEcardActivity.class);
		intent.putExtra("cardUrl_ViewCardScreen", cardUrl);
		startActivity(intent);
	}
}
