/*
 * Declares three storage class constants: MIXED, HOT and COLD, in that order.
 */
package com.e1c.g5rt.app.manager.domain.application;

public enum ApplicationStorageClass {

	MIXED, HOT, COLD;

}
