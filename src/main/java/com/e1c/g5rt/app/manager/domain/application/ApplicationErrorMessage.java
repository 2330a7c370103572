/*
 * Holds an application id together with the same error text in English and in Russian. The factory
 * methods evaluate an exception's localized message, or a supplier, once under each locale through
 * G5I18nSupplierTemplate.executeWithLocale. The builder requires the id and replaces a null text
 * with a fixed fallback for that language.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5.i18n.G5I18nSupplierTemplate;
import com.e1c.g5.i18n.ISupplier;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

/**
 * Error message that generalize logs and occurring exceptions
 */
public final class ApplicationErrorMessage {

	private final G5ApplicationId applicationId;
	private final String enMessage;
	private final String ruMessage;

	public static Builder builder() {
		return new Builder();
	}

	@Nonnull
	public static ApplicationErrorMessage fromLocalizedException(G5ApplicationId applicationId, RuntimeException e) {
		String enMessage = getLocalizedMessage(Locale.ENGLISH, e);
		// The Russian locale is language-only, and the message is evaluated twice, once in each
		// locale scope.
		String ruMessage = getLocalizedMessage(new Locale("ru"), e);

		return builder()
				.setApplicationId(applicationId)
				.setEnMessage(enMessage)
				.setRuMessage(ruMessage)
				.build();
	}

	@Nonnull
	public static ApplicationErrorMessage fromLocalizedMessage(G5ApplicationId applicationId, Supplier<String> func) {
		// func::get adapts the plain Supplier to the ISupplier type that the i18n template
		// expects.
		String enMessage = getLocalizedMessage(Locale.ENGLISH, func::get);
		String ruMessage = getLocalizedMessage(new Locale("ru"), func::get);

		return builder()
				.setApplicationId(applicationId)
				.setEnMessage(enMessage)
				.setRuMessage(ruMessage)
				.build();
	}

	@Nonnull
	public G5ApplicationId getApplicationId() {
		return applicationId;
	}

	@Nonnull
	public String getEnMessage() {
		return enMessage;
	}

	@Nonnull
	public String getRuMessage() {
		return ruMessage;
	}

	private ApplicationErrorMessage(Builder builder) {
		this.applicationId = builder.applicationId;
		this.enMessage = builder.enMessage;
		this.ruMessage = builder.ruMessage;
	}

	private static String getLocalizedMessage(Locale locale, RuntimeException e) {
		List<Locale> locales = List.of(locale);
		// getLocalizedMessage is passed as a reference, so it is evaluated inside the locale scope
		// rather than before entering it.
		return G5I18nSupplierTemplate.executeWithLocale(locales, e::getLocalizedMessage);
	}

	private static String getLocalizedMessage(Locale locale, ISupplier<String> function) {
		return G5I18nSupplierTemplate.executeWithLocale(List.of(locale), function);
	}

	@Override
	public String toString() {
		// Only the English text appears in string form.
		return this.enMessage;
	}

	/**
	 * A builder for {@link ApplicationErrorMessage} class.
	 */
	public static final class Builder {

		private G5ApplicationId applicationId;
		private String enMessage;
		private String ruMessage;

		public Builder setApplicationId(G5ApplicationId applicationId) {
			// A null id is rejected here at once; build checks again for the case where this
			// setter was never called.
			if (applicationId == null) {
				throw new IllegalArgumentException("applicationId must not be null");
			}
			this.applicationId = applicationId;
			return this;
		}

		public Builder setEnMessage(@Nullable String enMessage) {
			// The fallback applies only when the setter is called with null; a builder that never
			// calls it leaves the field null.
			this.enMessage = enMessage == null ? "Unknown error" : enMessage;
			return this;
		}

		public Builder setRuMessage(@Nullable String ruMessage) {
			this.ruMessage = ruMessage == null ? "Неизвестная ошибка" : ruMessage;
			return this;
		}

		public ApplicationErrorMessage build() {
			// The id is the only field build requires.
			if (this.applicationId == null) {
				throw new IllegalStateException("applicationId is not set");
			}
			return new ApplicationErrorMessage(this);
		}
	}
}
