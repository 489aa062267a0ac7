package com.syvevel.im.module.yjq.model;

/**
 * The red packet that ShareMomentActivity attaches to a moment and DynamicSender sends as the
 * moment's hongbao_info.
 */
public class MomentModel {
    public String recipientId;  // recv_id
    public String type;         // "6": a red packet
    public String totalMoney;   // money
    public String redNum;       // num
    public String payPassword;  // pay_pass, sent as its MD5
    public String adType;
    public String adMode;       // is_ad: "2" with an ad link, "1" without
    public String adUrl;        // ad_url
    public String adImages;     // ad_image
    public String city;
    public String adsIp;        // is_ip: "1" ad IP
    public String remark;       // remark
}
