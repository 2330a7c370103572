package com.e1c.g5rt.app.manager.domain.application;

/**
 * Describes how application uses ObjectStore DB
 */
public enum ObjectStoreMode {
    /**
     * ObjectStore used as additional storage for object attributes.
     */
    ALLOWED,
    /**
     * Object data is saved only to ObjectStore DB.
     */
    ONLY,
    /**
     * Application doesn't use ObjectStore so no DB for object attributes required.
     */
    FORBIDDEN
}
