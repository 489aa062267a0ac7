/*
 * Declares TryAntEntry, a class with no fields or methods.
 */
package com.syvevel.im.module.tryant;

public class TryAntEntry {
}
