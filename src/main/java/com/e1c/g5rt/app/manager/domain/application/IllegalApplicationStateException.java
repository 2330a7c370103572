/*
 * Final unchecked exception whose message comes from a localized string supplier; both
 * constructors forward to LocalizedDomainException, one also keeping a cause.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.g5.i18n.ILocalizedStringSupplier;

public final class IllegalApplicationStateException extends LocalizedDomainException {

    public IllegalApplicationStateException(ILocalizedStringSupplier messageSupplier) {
        super(messageSupplier);
    }

    public IllegalApplicationStateException(ILocalizedStringSupplier messageSupplier, Throwable cause) {
        super(messageSupplier, cause);
    }
}
