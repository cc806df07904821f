/*
 * An empty class with no fields or methods.
 */
package com.quararen.lib;

public class ListHelper {
}
