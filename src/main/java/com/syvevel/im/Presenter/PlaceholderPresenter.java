/*
 * Declares an empty presenter class with no fields or methods.
 */
package com.syvevel.im.Presenter;

public class PlaceholderPresenter {
}
