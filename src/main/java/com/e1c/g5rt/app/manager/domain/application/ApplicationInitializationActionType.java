/*
 * Plain enumeration of the four initialization action values, with no behavior.
 */
package com.e1c.g5rt.app.manager.domain.application;

public enum ApplicationInitializationActionType {
    CREATE, IMPORT, RESTORE_FROM_SAFEPOINT, REGISTER
}
