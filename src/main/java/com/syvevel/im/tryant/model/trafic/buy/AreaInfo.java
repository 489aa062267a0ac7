/*
 * Serializable holder for two name/code pairs and two boolean flags, both of which start false.
 */
package com.syvevel.im.tryant.model.trafic.buy;

import java.io.Serializable;

public class AreaInfo implements Serializable {

    public String areaName;
    public String areaCode;

    /**
     * Setting false here matches the default that checked already gets implicitly.
     */
    public boolean selected=false;
    public String regionId;
    public String regionName;
    public boolean checked;
}
