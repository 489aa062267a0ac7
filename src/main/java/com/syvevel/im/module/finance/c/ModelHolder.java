/*
 * Empty public class that declares no fields, methods or state.
 */
package com.syvevel.im.module.finance.c;

public class ModelHolder {
}
