/*
 * Plain holder of eight public string fields covering price and order details, with no behaviour.
 */
package com.syvevel.im.tryant.model.trafic.buy;

public class UnCheckOrderItem {

        public String priceUnit;
        public String priceText;
        public String price;
        public String originalPrice;
    public String id;
    public String orderId;
    public String url;
    public String totalGold;
}
