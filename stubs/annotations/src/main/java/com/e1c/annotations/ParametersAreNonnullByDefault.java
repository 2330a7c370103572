// Stand-in for the platform's annotations library.
package com.e1c.annotations;

/**
 * Parameters in the annotated package are {@link Nonnull} unless marked otherwise.
 */
public @interface ParametersAreNonnullByDefault {
}
