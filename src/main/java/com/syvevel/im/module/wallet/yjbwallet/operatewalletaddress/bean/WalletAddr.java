package com.syvevel.im.module.wallet.yjbwallet.operatewalletaddress.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A YJC wallet address of the user: the address, its label, the time it was added (seconds) and
 * whether it is the row chosen in the list. Parcelable, as the address screens pass it in intents.
 */
public class WalletAddr implements Parcelable {
    public String address;
    public String label;
    public String time;
    public boolean selected;

    public WalletAddr() {
    }

    protected WalletAddr(Parcel in) {
        address = in.readString();
        label = in.readString();
        time = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(label);
        dest.writeString(time);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WalletAddr> CREATOR = new Creator<WalletAddr>() {
        @Override
        public WalletAddr createFromParcel(Parcel in) {
            return new WalletAddr(in);
        }

        @Override
        public WalletAddr[] newArray(int size) {
            return new WalletAddr[size];
        }
    };
}
