// Stand-in for the platform's shared application engine module: only what the library uses.
module com.e1c.g5rt.appengine.core.variant.shared {
    exports com.e1c.g5rt.appengine.core.variant.shared.application;
    exports com.e1c.g5rt.appengine.core.variant.shared.identity;
}
