package com.syvevel.im.bean;

/**
 * One quotation row: coin, market value, price and change.
 */
public class QuadInfo {
	private String name;
	private String marketValue;
	private String price;
	private String change;

	public QuadInfo(String name, String marketValue, String price, String change) {
		this.name = name;
		this.marketValue = marketValue;
		this.price = price;
		this.change = change;
	}

	public String getName() {
		return name;
	}

	public String getMarketValue() {
		return marketValue;
	}

	public String getPrice() {
		return price;
	}

	public String getChange() {
		return change;
	}
}
