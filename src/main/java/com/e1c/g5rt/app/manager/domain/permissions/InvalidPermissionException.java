/*
 * Exception with a localized heading plus any number of localized detail lines. The suppliers are
 * evaluated only when getLocalizedMessage runs, and it joins the heading and each detail with
 * newlines in the order they were added.
 */
package com.e1c.g5rt.app.manager.domain.permissions;

import com.e1c.g5.i18n.ILocalizedStringSupplier;
import com.e1c.g5rt.app.manager.domain.application.LocalizedDomainException;

import java.util.ArrayList;
import java.util.List;

public class InvalidPermissionException extends LocalizedDomainException {
	public void addDetail(ILocalizedStringSupplier detail) {
		detailSuppliers.add(detail);
	}

	@Override
	public String getLocalizedMessage() {
		StringBuilder ret = new StringBuilder();
		// messageSupplier is null when the constructor got null or after deserialization, since
		// the field is transient. In that case the superclass message is used.
		ret.append(messageSupplier == null ? super.getLocalizedMessage() : messageSupplier.get());
		for (var s : detailSuppliers) {
			ret.append('\n').append(s.get());
		}

		return ret.toString();
	}

	//<editor-fold desc="impl">

	public InvalidPermissionException(ILocalizedStringSupplier message) {
		super(message);
		this.messageSupplier = message;
	}

	private final transient ILocalizedStringSupplier messageSupplier;
	private final transient List<ILocalizedStringSupplier> detailSuppliers = new ArrayList<>();

	//</editor-fold>

}
