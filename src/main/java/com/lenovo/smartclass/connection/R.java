package com.lenovo.smartclass.connection;

public final class R {
    private R() {
        // Empty
    }
}
