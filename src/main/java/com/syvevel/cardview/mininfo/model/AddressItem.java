package com.syvevel.cardview.mininfo.model;

/**
 * One address that an ad on the card can be published at.
 */
public class AddressItem {
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }
}
