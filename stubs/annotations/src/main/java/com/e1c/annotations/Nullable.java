// Stand-in for the platform's annotations library.
package com.e1c.annotations;

/**
 * The annotated element may be {@code null}.
 */
public @interface Nullable {
}
