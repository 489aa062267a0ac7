/*
 * Serializable holder of four strings, with no explicit serialVersionUID and no behaviour.
 */
package com.syvevel.im.tryant.model.trafic;

import java.io.Serializable;

public class OrderNumInfo implements Serializable {

    public String orderNo;
    public String orderCount;
    public String id;
    public String status;
}
