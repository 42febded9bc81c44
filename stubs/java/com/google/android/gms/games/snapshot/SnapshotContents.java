/*
 * Stand-in for Play Games' SnapshotContents (not served): the bytes of an open snapshot.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {
    private byte[] data;
    private boolean closed;

    SnapshotContents(byte[] data) {
        this.data = data;
    }

    public synchronized boolean writeBytes(byte[] content) {
        if (closed) {
            return false;
        }
        data = content.clone();
        return true;
    }

    public synchronized byte[] readFully() throws IOException {
        if (closed) {
            throw new IOException("snapshot closed");
        }
        return data.clone();
    }

    synchronized byte[] data() {
        return data.clone();
    }

    /** Closes the contents; false when they were closed already. */
    synchronized boolean close() {
        if (closed) {
            return false;
        }
        closed = true;
        return true;
    }
}
