/*
 * Holds a single public mutable flag, enabled, which starts false.
 */
package com.syvevel.im.state;

public class StateHolder {
	 public boolean enabled = false;
}
