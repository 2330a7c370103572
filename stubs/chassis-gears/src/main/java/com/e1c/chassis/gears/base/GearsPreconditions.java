// Stand-in for the platform's chassis gears library.
package com.e1c.chassis.gears.base;

/**
 * Argument and state checks.
 */
public final class GearsPreconditions {

    private GearsPreconditions() {
    }

    /**
     * @throws IllegalArgumentException with the given message if the expression is false
     */
    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalStateException with the given message if the expression is false
     */
    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * @throws IllegalStateException if the expression is false
     */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
