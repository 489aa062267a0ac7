/*
 * Plain data holder with public id and name strings only.
 */
package com.syvevel.im.tryant.model.cpc;

public class CpcItem {
    public String id;
    public String name;
}
