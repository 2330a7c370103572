// Stand-in for the platform's i18n library.
package com.e1c.g5.i18n;

/**
 * Supplies a text in the locale current when it is called.
 */
@FunctionalInterface
public interface ILocalizedStringSupplier {
    String get();
}
