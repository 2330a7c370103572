// Stand-in for the platform's crypto utilities module: only what the library uses.
module com.e1c.g5rt.utils.crypto {
    exports com.e1c.g5rt.utils.crypto;
}
