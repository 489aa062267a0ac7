package com.syvevel.im.bean;

public class MyCoin implements java.io.Serializable {
	private String coinCode;
	private String coinId;
	private String marketCap;
	private String open;
	private String price;
	private String supply;
	private String volume;
	private String change;
	private String coinIcon;
	private String coinName;
	private String high;
	private String low;
	private String rank;

	public String getCoinCode() {
		return coinCode;
	}

	public String getCoinId() {
		return coinId;
	}

	public String getMarketCap() {
		return marketCap;
	}

	public String getOpen() {
		return open;
	}

	public String getPrice() {
		return price;
	}

	public String getSupply() {
		return supply;
	}

	public String getVolume() {
		return volume;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public void setCoinCode(String coinCode) {
		this.coinCode = coinCode;
	}

	public void setCoinIcon(String coinIcon) {
		this.coinIcon = coinIcon;
	}

	public void setCoinId(String coinId) {
		this.coinId = coinId;
	}

	public void setCoinName(String coinName) {
		this.coinName = coinName;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public void setMarketCap(String marketCap) {
		this.marketCap = marketCap;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setSupply(String supply) {
		this.supply = supply;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}
}
