/*
 * Stand-in for Play Games' Snapshot (not served): one saved game, its contents and the metadata it
 * was committed with.
 */
package com.google.android.gms.games.snapshot;

public final class Snapshot {
    final String name;
    private final SnapshotContents contents;
    SnapshotMetadataChange metadata;

    Snapshot(String name, byte[] data) {
        this.name = name;
        this.contents = new SnapshotContents(data);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public SnapshotMetadataChange getMetadata() {
        return metadata;
    }
}
