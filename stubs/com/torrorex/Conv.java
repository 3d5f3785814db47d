/*
 * Stand-in for the maker's com.torrorex.Conv, which can't be had: only the conversion that Leto
 * calls, written from its callers.
 */
package com.torrorex;

public class Conv {
    /**
     * The text of a value: null gives "", anything else its toString.
     */
    public static String NS(Object value) {
        return value == null ? "" : value.toString();
    }
}
