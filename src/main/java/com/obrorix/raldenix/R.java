package com.obrorix.raldenix;

public final class R {
    private R() {
    }
}
