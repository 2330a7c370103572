/*
 * Base unchecked exception whose message comes from a localized string supplier. The supplier is
 * read once at construction for the stored message and again on each getLocalizedMessage call.
 * Being transient, it is null after deserialization, and the stored message is used instead.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.g5.i18n.ILocalizedStringSupplier;

public abstract class LocalizedDomainException extends RuntimeException {

    private final transient ILocalizedStringSupplier messageSupplier;

    public LocalizedDomainException(ILocalizedStringSupplier messageSupplier) {
        super(messageSupplier.get());
        this.messageSupplier = messageSupplier;
    }

    public LocalizedDomainException(ILocalizedStringSupplier messageSupplier, Throwable cause) {
        super(messageSupplier.get(), cause);
        this.messageSupplier = messageSupplier;
    }

    @Override
    public String getLocalizedMessage() {
        return messageSupplier == null ? super.getLocalizedMessage() : messageSupplier.get();
    }

}
