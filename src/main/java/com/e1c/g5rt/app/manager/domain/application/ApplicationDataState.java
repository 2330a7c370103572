/*
 * Plain enumeration of the five values an application data state takes.
 */
package com.e1c.g5rt.app.manager.domain.application;

public enum ApplicationDataState {
    UP_TO_DATE, NEEDS_CONVERSION, UNSUPPORTED_FORMAT, LOADING_ERROR, UNKNOWN
}
