package com.syvevel.im.module.energytransfer.bean;

/**
 * A row of the energy detail list (EnergyTransDetailListvAc); its rows show no fields of their own.
 */
public class DetailListItem {
}
