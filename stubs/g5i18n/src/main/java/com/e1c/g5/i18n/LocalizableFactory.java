// Stand-in for the platform's i18n library.
package com.e1c.g5.i18n;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Makes implementations of {@link Localizable} interfaces. Each method returns its message for the
 * current locale, with {0}, {1}... filled from its arguments: Russian is the {@link RuString}
 * text, another language comes from the interface's translation file
 * {@code <Interface>_<language>.properties} beside it, keyed by method name. A message that has no
 * translation falls back to the Russian text.
 */
public final class LocalizableFactory {

    private static final Locale RUSSIAN = new Locale("ru");

    private LocalizableFactory() {
    }

    public static <T> T create(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (self, method, args) -> format(type, method, args == null ? new Object[0] : args)));
    }

    private static String format(Class<?> type, Method method, Object[] args) {
        String russian = method.getAnnotation(RuString.class).value();
        for (Locale locale : G5I18nSupplierTemplate.currentLocales()) {
            String pattern = RUSSIAN.getLanguage().equals(locale.getLanguage())
                    ? russian
                    : translation(type, method.getName(), locale);
            if (pattern != null) {
                return new MessageFormat(pattern, locale).format(args);
            }
        }
        return new MessageFormat(russian, RUSSIAN).format(args);
    }

    private static String translation(Class<?> type, String key, Locale locale) {
        try {
            // A named module must open the interface's package to this module.
            ResourceBundle bundle = ResourceBundle.getBundle(type.getName(), locale, type.getModule());
            boolean sameLanguage = bundle.getLocale().getLanguage().equals(locale.getLanguage());
            return sameLanguage && bundle.containsKey(key) ? bundle.getString(key) : null;
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
