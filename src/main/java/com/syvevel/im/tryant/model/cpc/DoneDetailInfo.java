/*
 * Serializable record made only of public string fields, orderId among them. The fixed
 * serialVersionUID keeps earlier serialized instances readable while the fields stay compatible.
 */
package com.syvevel.im.tryant.model.cpc;

import java.io.Serializable;

/**
 * Description：任务订单完成详情实体类
 */
public class DoneDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String orderId;
	public String imageUrl;
	public String title;
	public String amount;
	public String status;
	public String time;
	public String remark;
    public String submitId;
    public String submitName;
    public String advId;
    public String advTitle;
    public String isRead;
    public String createTime;
}
