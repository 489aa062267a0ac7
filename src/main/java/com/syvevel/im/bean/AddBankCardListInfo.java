package com.syvevel.im.bean;

public class AddBankCardListInfo {
	private String bankIcon;
	private String bankName;
	private String bankTip;
	private String title;

	public String getBankIcon() {
		return bankIcon;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankTip() {
		return bankTip;
	}

	public String getTitle() {
		return title;
	}

	public void setBankIcon(String bankIcon) {
		this.bankIcon = bankIcon;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankTip(String bankTip) {
		this.bankTip = bankTip;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
