/*
 * Holds one card's fields as strings, set once in the constructor and read through getters.
 * Nothing is parsed or checked, so counts such as views and sends stay text.
 */
package com.g123.activity.helper;

/** One card of a card list. */
public class CardsDataClass {
	private String cardid, cardtitle, carddesc, cardicon, cardviews, cardsent;

	public CardsDataClass(String cardid, String cardtitle, String carddesc, String cardicon, String cardviews, String cardsent) {
		this.cardid = cardid;
		this.cardtitle = cardtitle;
		this.carddesc = carddesc;
		this.cardicon = cardicon;
		this.cardviews = cardviews;
		this.cardsent = cardsent;
	}

	public String getCardid() {
		return cardid;
	}

	public String getCardtitle() {
		return cardtitle;
	}

	public String getCarddesc() {
		return carddesc;
	}

	public String getCardicon() {
		return cardicon;
	}

	public String getCardviews() {
		return cardviews;
	}

	public String getCardsent() {
		return cardsent;
	}
}
