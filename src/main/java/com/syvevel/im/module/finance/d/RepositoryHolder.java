/*
 * Empty public class with no members, fields or behaviour of its own.
 */
package com.syvevel.im.module.finance.d;

public class RepositoryHolder {
}
