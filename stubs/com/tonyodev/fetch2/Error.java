// Stand-in for the Fetch downloader (not served): why a request failed.
package com.tonyodev.fetch2;

public class Error {
    private final Throwable throwable;

    Error(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
