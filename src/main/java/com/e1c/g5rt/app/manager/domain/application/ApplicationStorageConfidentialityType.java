/*
 * Declares three confidentiality levels, from NONE through CONFIDENTIAL to SECRET, in order.
 */
package com.e1c.g5rt.app.manager.domain.application;

public enum ApplicationStorageConfidentialityType {

	NONE, CONFIDENTIAL, SECRET;

}
