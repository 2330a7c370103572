// Stand-in for the platform's i18n library.
package com.e1c.g5.i18n;

/**
 * A supplier run by {@link G5I18nSupplierTemplate}.
 */
@FunctionalInterface
public interface ISupplier<T> {
    T get();
}
