package com.syvevel.im.bean;

public class TransactionInfo {
	private String receiveAddress;
	private String sendAddress;
	private boolean sendCoin;
	private String serviceCharge;
	private String tradingTime;
	private String transferAmount;
	private String txid;

	public void setReceiveAddress(String receiveAddress) {
		this.receiveAddress = receiveAddress;
	}

	public void setSendAddress(String sendAddress) {
		this.sendAddress = sendAddress;
	}

	public void setSendCoin(boolean sendCoin) {
		this.sendCoin = sendCoin;
	}

	public void setServiceCharge(String serviceCharge) {
		this.serviceCharge = serviceCharge;
	}

	public void setTradingTime(String tradingTime) {
		this.tradingTime = tradingTime;
	}

	public void setTransferAmount(String transferAmount) {
		this.transferAmount = transferAmount;
	}

	public void setTxid(String txid) {
		this.txid = txid;
	}

	public String getReceiveAddress() {
		return receiveAddress;
	}

	public String getSendAddress() {
		return sendAddress;
	}

	public boolean isSendCoin() {
		return sendCoin;
	}

	public String getServiceCharge() {
		return serviceCharge;
	}

	public String getTradingTime() {
		return tradingTime;
	}

	public String getTransferAmount() {
		return transferAmount;
	}

	public String getTxid() {
		return txid;
	}
}
