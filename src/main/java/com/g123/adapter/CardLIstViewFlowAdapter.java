/*
 * Supplies the rows of a card list. Each row shows one CardsDataClass entry: its title, re-decoded
 * description, sent and view counts, and an icon whose loading is handed to CustomImageManager.
 * Row views are inflated once and reused through a ViewHolder kept in the view's tag, so every
 * value a row displays is set again on each getView call. The background of each row's lower area
 * is chosen from the list size and the row position. Tapping the icon or the view-and-send button
 * reports the row's card id, icon, position and raw description to the SendCardDetails callback.
 */
package com.g123.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.g123.activity.CardSubcategoriesActivity;
import com.g123.activity.helper.CardsDataClass;
import com.g123.birthdaycard.R;
import com.g123.util.CustomImageManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CardLIstViewFlowAdapter extends BaseAdapter {

	public Activity activity = null;
	/**
	 * Holds the caller's list reference, not a copy. getCount and the background choice both read
	 * its size.
	 */
	ArrayList<CardsDataClass> arrayListCardsDataClasses;
	ViewHolder holder;
	CustomImageManager customImageManager;
	/**
	 * Receives view-and-send requests from both click listeners of every row.
	 */
	CardSubcategoriesActivity.SendCardDetails cardDetails;
	/**
	 * cardSubcategories is one HTML string, shown in the subcategory label of every row.
	 */
	String cardID = "", cardSubcategories = "";

	public CardLIstViewFlowAdapter(Activity activity, ArrayList<CardsDataClass> arrayListCardsDataClasses, String cardSubcategories, CardSubcategoriesActivity.SendCardDetails cardDetails) {
		this.arrayListCardsDataClasses = arrayListCardsDataClasses;
		this.activity = activity;
		this.customImageManager = new CustomImageManager(this.activity);
		this.cardSubcategories = cardSubcategories;
		this.cardDetails = cardDetails;

	}

	// GETTING THE SIZE OF THE LIST VIEW
	@Override
	public int getCount() {

		return arrayListCardsDataClasses.size();
	}

	// GET ITEM OF THE LIST VIEW POSITION
	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the card object.
		return position;
	}

	// GET ID OF THE ELEMENT IN THE LIST VIEW
	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so an id stays tied to a card only while the list order
		// is unchanged.
		return position;
	}

	// Populate list view rows by passing position of the list items
	@Override
	public View getView(final int cardPos, View view, ViewGroup parent) {
		View listItemView = view;
		ViewHolder holder;

		// A null view means there is no recycled row. Otherwise the holder saved in the row's tag
		// is reused and the lookups are skipped.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the row root's XML layout parameters are not
			// resolved against the list.
			listItemView = inflater.inflate(R.layout.adapter_view_flow_cardlist, null);
			holder = new ViewHolder();

			// initialize the textviews
			holder.txt_subcategory = (TextView) listItemView.findViewById(R.id.txt_subcategory);
			holder.txt_cardTitle = (TextView) listItemView.findViewById(R.id.txt_cardTitle);
			holder.txt_cardDesc = (TextView) listItemView.findViewById(R.id.txt_cardDesc);
			holder.txt_Viewsleft = (TextView) listItemView.findViewById(R.id.txt_Viewsleft);
			holder.txt_view_right = (TextView) listItemView.findViewById(R.id.txt_view_right);

			// initialize the imageviews
			holder.card_image = (ImageView) listItemView.findViewById(R.id.card_image);

			// Initialize buttons
			holder.btn_viewsend = (Button) listItemView.findViewById(R.id.btn_viewsend);

			// Initialize layout
			holder.rl_maincontainer = (RelativeLayout) listItemView.findViewById(R.id.rl_maincontainer);
			holder.layout_lower = (RelativeLayout) listItemView.findViewById(R.id.layout_lower);

			// Stored as the tag so that the else branch can fetch the holder when this row is
			// recycled.
			listItemView.setTag(holder);
		} else {
			holder = (ViewHolder) listItemView.getTag();

		}
		// Setting the background drawable
		if (arrayListCardsDataClasses.size() == 1) {
			if (cardPos == 0) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_1_1));
			}
		} else if (arrayListCardsDataClasses.size() == 2) {
			if (cardPos == 0) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_1_2));
			} else if (cardPos == 1) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_2_2));
			}
		} else if (arrayListCardsDataClasses.size() == 3) {

			if (cardPos == 0) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_1_3));
			} else if (cardPos == 1) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_2_3));
			} else if (cardPos == 2) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_3_3));
			}
		} else if (arrayListCardsDataClasses.size() == 4) {
			if (cardPos == 0) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_1_4));
			} else if (cardPos == 1) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_2_4));
			} else if (cardPos == 2) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_3_4));
			} else if (cardPos == 3) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_4_4));
			}
		} else if (arrayListCardsDataClasses.size() >= 5) {
			if (cardPos == 0) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg1_1_5));
			} else if (cardPos == 1) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg2_1_5));
			} else if (cardPos == 2) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg3_1_5));
			} else if (cardPos == 3) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg4_1_5));
			} else if (cardPos >= 4) {
				holder.layout_lower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.card_list_bg5_1_5));
			}
		}

		// Valid because the list view calls getView only for positions below getCount.
		CardsDataClass cdc = arrayListCardsDataClasses.get(cardPos);

		// Setting the subcategories
		holder.txt_subcategory.setText(Html.fromHtml(cardSubcategories));

		// The title is rendered from HTML, so tags and entities in it are interpreted, not shown
		// as text.
		holder.txt_cardTitle.setText(Html.fromHtml(cdc.getCardtitle()));

		// Re-decode the description, which arrives as UTF-8 read as ISO-8859-1
		String carddesc = cdc.getCarddesc();
		try {
			// getBytes with ISO-8859-1 maps each char back to a single byte, and decoding those
			// bytes as UTF-8 rebuilds multi-byte characters. For example, the two chars Ã and ©
			// (bytes C3 A9) become é.
			carddesc = new String(cdc.getCarddesc().getBytes("ISO-8859-1"), "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			// If either charset name is rejected, carddesc keeps the raw value assigned before the
			// try.
			e1.printStackTrace();
		}

		// Concatenating with an empty string turns the Spanned from fromHtml into a plain String,
		// so markup becomes text but its styling spans are dropped.
		holder.txt_cardDesc.setText(Html.fromHtml(carddesc) + "");

		// txt_viewRight on view_Right layout
		holder.txt_view_right.setText(cdc.getCardsent() + " Sent");
		// The font asset is loaded again for each styled view on every getView call.
		holder.txt_view_right.setTypeface(Typeface.createFromAsset(activity.getAssets(), "MerriweatherSans-Light.ttf"));

		// Views_Left on view_Right layout
		holder.txt_Viewsleft.setText(cdc.getCardviews() + " Views");
		holder.txt_Viewsleft.setTypeface(Typeface.createFromAsset(activity.getAssets(), "MerriweatherSans-Light.ttf"));

		// image view
		holder.card_image.setTag(cdc.getCardicon());

		// view_send button
		holder.btn_viewsend.setTypeface(Typeface.createFromAsset(activity.getAssets(), "MerriweatherSans-Light.ttf"));
		// Copied into final locals so the anonymous listeners can capture them. The description
		// passed on is the raw getCarddesc value, not the re-decoded carddesc. cardUrl and
		// cardIcon both hold the card icon value.
		final String cardId1 = cdc.getCardid();
		final String cardUrl = cdc.getCardicon();
		final String cardDescription = cdc.getCarddesc();
		final String cardIcon = cdc.getCardicon();
		// New listeners are set on each bind and replace those of the row's previous card, so a
		// recycled row reports the card it now shows.
		holder.btn_viewsend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cardDetails.showViewNSend(cardId1, cardUrl, cardPos, cardDescription, cardIcon);

			}
		});

		// Forwards the same arguments as the button, so tapping the image and tapping the button
		// have the same effect.
		holder.card_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cardDetails.showViewNSend(cardId1, cardUrl, cardPos, cardDescription, cardIcon);
			}
		});

		// A new manager is built on every bind and given the icon value and the target view. The
		// tag set above already holds that same value.
		CustomImageManager manager = new CustomImageManager(activity);
		manager.checkAndDownLoadImage(cdc.getCardicon(), holder.card_image);

		return listItemView;
	}

	// Holder for the views of one row
	public static class ViewHolder {
		/**
		 * Filled once per inflated row, so recycled rows skip findViewById.
		 */
		public TextView txt_Viewsleft, txt_cardDesc, txt_cardTitle, txt_subcategory, txt_view_right;
		public ImageView card_image;
		public RelativeLayout layout_lower;
		public Button btn_viewsend;
		RelativeLayout rl_maincontainer;

	}
}
