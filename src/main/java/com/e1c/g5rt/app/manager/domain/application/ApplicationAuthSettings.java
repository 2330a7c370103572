package com.e1c.g5rt.app.manager.domain.application;

/**
 * Настройки авторизации приложения.
 */
public class ApplicationAuthSettings {
}
