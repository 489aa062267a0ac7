package com.syvevel.im.bean;

public class Wallet {
	private String address;
	private String name;
	private String privateKey;
	private String publicKey;

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
}
