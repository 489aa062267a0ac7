package com.mcxtzhang.indexlib.suspension;

/**
 * An entry of a list grouped under floating headers: the header text it belongs under, and
 * whether it shows one.
 */
public interface ISuspension {
    String getSuspensionTag();

    boolean isShowSuspension();
}
