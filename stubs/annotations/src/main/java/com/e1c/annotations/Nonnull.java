// Stand-in for the platform's annotations library.
package com.e1c.annotations;

/**
 * The annotated element is never {@code null}.
 */
public @interface Nonnull {
}
