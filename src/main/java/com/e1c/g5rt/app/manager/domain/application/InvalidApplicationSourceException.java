/*
 * Non-final unchecked exception taking a localized message supplier and an optional cause, both
 * forwarded unchanged to LocalizedDomainException.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.g5.i18n.ILocalizedStringSupplier;

/**
 * General exception, rises when application source validation fails.
 */
public class InvalidApplicationSourceException extends LocalizedDomainException {

    public InvalidApplicationSourceException(ILocalizedStringSupplier messageSupplier) {
        super(messageSupplier);
    }

    public InvalidApplicationSourceException(ILocalizedStringSupplier messageSupplier, Throwable cause) {
        super(messageSupplier, cause);
    }

}
