package com.e1c.g5rt.app.manager.domain.application;

/**
 * Representation of storage usage status for an application.
 */
public enum ApplicationStorageStatus {
  ENABLED,
  ADD_FORBIDDEN,
  FOR_DELETE,
  LEGACY;
}
