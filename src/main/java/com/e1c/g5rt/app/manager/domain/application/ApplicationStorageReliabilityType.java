/*
 * Declares three reliability levels, ordered LOW, MEDIUM, HIGH by declaration position.
 */
package com.e1c.g5rt.app.manager.domain.application;

public enum ApplicationStorageReliabilityType {

	LOW, MEDIUM, HIGH;

}
