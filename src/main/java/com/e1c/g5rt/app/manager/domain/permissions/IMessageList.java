/*
 * Declares localizable message templates used to report invalid permissions. Messages is the
 * implementation made by LocalizableFactory, and NetworkPermissions uses it for the heading and
 * for one line per malformed address.
 */
package com.e1c.g5rt.app.manager.domain.permissions;

import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.g5.i18n.RuString;

@Localizable
public interface IMessageList {
	IMessageList Messages = LocalizableFactory.create(IMessageList.class);

	@RuString("Некорректные сетевые разрешения:")
	String incorrectNetworkPermissions();

	@RuString("Некорректный формат адреса \"{0}\": {1}.")
	String incorrectAddress(String addr, String detail);

	@RuString("Некорректные sql разрешения:")
	String incorrectSqlPermissions();

	@RuString("Некорректное регулярное выражение \"{0}\": {1}.")
	String incorrectPattern(String pattern, String detail);

}
