package com.e1c.g5rt.app.manager.domain.application;

/**
 * Application project state (metadata state)
 */
public enum ApplicationProjectState {
    /**
     * Application is compatible with platform
     */
    COMPATIBLE,
    /**
     * Application needs convert to compatible with current platform state
     */
    NEEDS_UPDATE,
    /**
     * Application cannot be load in platform
     */
    LOADING_ERROR,
    /**
     * No information about application metadata
     */
    UNKNOWN
}
