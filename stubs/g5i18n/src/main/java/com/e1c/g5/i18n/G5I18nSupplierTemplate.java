// Stand-in for the platform's i18n library.
package com.e1c.g5.i18n;

import java.util.List;
import java.util.Locale;

/**
 * Runs code with given locales current on the thread.
 */
public final class G5I18nSupplierTemplate {

    private static final ThreadLocal<List<Locale>> LOCALES = new ThreadLocal<>();

    private G5I18nSupplierTemplate() {
    }

    /**
     * Runs the supplier with the locales, in order of preference, current on this thread, and puts
     * the earlier ones back afterwards.
     */
    public static <T> T executeWithLocale(List<Locale> locales, ISupplier<T> supplier) {
        List<Locale> previous = LOCALES.get();
        LOCALES.set(List.copyOf(locales));
        try {
            return supplier.get();
        } finally {
            LOCALES.set(previous);
        }
    }

    /**
     * The locales current on this thread; outside {@link #executeWithLocale} the JVM default.
     */
    static List<Locale> currentLocales() {
        List<Locale> locales = LOCALES.get();
        return locales == null ? List.of(Locale.getDefault()) : locales;
    }
}
