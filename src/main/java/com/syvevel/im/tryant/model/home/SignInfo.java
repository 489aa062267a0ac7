/*
 * Serializable holder of string fields, with a fixed serialVersionUID pinning its serialized form.
 */
package com.syvevel.im.tryant.model.home;

import java.io.Serializable;

// 签到信息
public class SignInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String status;
	public String points;
	public String note;
	public String date;
}
