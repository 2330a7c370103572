// Stand-in for the platform's chassis gears library.
package com.e1c.chassis.gears.base;

/**
 * String helpers.
 */
public final class GearsStrings {

    private GearsStrings() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
