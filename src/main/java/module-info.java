/**
 * Declares the application manager domain module. Every dependency is required transitively, and
 * twelve domain packages are exported for other modules to use.
 */
module com.e1c.g5rt.app.manager.domain {
    // Because these requirements are transitive, any module that reads this one also reads these
    // modules, so it can use their types from this module's API without declaring them itself.
    requires transitive com.e1c.g5rt.appengine.core.variant.shared;
    requires transitive com.e1c.g5rt.utils.crypto;
    requires transitive com.e1c.annotations;
    requires transitive com.e1c.chassis.gears;
    requires transitive com.e1c.g5i18n;
    requires transitive spring.core;
    requires transitive com.google.common;
    requires transitive org.threeten.bp;
    requires transitive inet.ipaddr;
    requires transitive streamsupport;
    // Only the packages listed here are visible to other modules; any other package in this module
    // stays internal.
    exports com.e1c.g5rt.app.manager.domain.application;
    exports com.e1c.g5rt.app.manager.domain.application.read;
    exports com.e1c.g5rt.app.manager.domain.application.subscriptions;
    exports com.e1c.g5rt.app.manager.domain.client;
    exports com.e1c.g5rt.app.manager.domain.database;
    exports com.e1c.g5rt.app.manager.domain.localaccount;
    exports com.e1c.g5rt.app.manager.domain.permissions;
    exports com.e1c.g5rt.app.manager.domain.settings;
    exports com.e1c.g5rt.app.manager.domain.storage;
    exports com.e1c.g5rt.app.manager.domain.user;
    exports com.e1c.g5rt.app.manager.domain.userlist;
    exports com.e1c.g5rt.app.manager.domain.allowedauth;
    // The i18n module reads the English texts of the two message lists from these packages.
    opens com.e1c.g5rt.app.manager.domain.application to com.e1c.g5i18n;
    opens com.e1c.g5rt.app.manager.domain.permissions to com.e1c.g5i18n;
}
