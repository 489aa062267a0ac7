package com.syvevel.im.bean;

/**
 * A currency and its rate against the yuan.
 */
public class CurrencyEntity {
	private String code;
	private String name;
	private float rate;

	public CurrencyEntity() {
	}

	public CurrencyEntity(String code, String name, float rate) {
		this.code = code;
		this.name = name;
		this.rate = rate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}
}
