/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorlario.im;

public class MD5Utils {}
