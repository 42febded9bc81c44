/*
 * Stand-in for Play Games' saved games, Snapshots (not served): keeps each committed snapshot's data
 * and metadata in this process, so that a backup can be opened and read back.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

public final class Snapshots {
    /** Play Games' status code for a snapshot that does not exist. */
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    /** Play Games' status code for a snapshot already open or already committed. */
    public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4002;

    private final Map<String, Snapshot> saved = new HashMap<String, Snapshot>();

    /**
     * The conflict policy is ignored: this stub never reports a conflict, unlike the service.
     */
    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName,
            boolean createIfNotFound, int conflictPolicy) {
        Games.checkConnected(client);
        Snapshot kept = saved.get(fileName);
        if (kept == null && !createIfNotFound) {
            return new PendingResult<OpenSnapshotResult>(
                    new OpenSnapshotResult(new Status(STATUS_SNAPSHOT_NOT_FOUND, "snapshot not found"), null));
        }
        Snapshot snapshot = new Snapshot(fileName, kept == null ? new byte[0] : kept.getSnapshotContents().data());
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(Status.RESULT_SUCCESS, snapshot));
    }

    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client,
            Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        Games.checkConnected(client);
        if (!snapshot.getSnapshotContents().close()) {
            return new PendingResult<CommitSnapshotResult>(
                    new CommitSnapshotResult(new Status(STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE, "snapshot closed")));
        }
        snapshot.metadata = metadataChange;
        saved.put(snapshot.name, snapshot);
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(Status.RESULT_SUCCESS));
    }

    /** The committed snapshot under this name, or null. */
    public synchronized Snapshot saved(String fileName) {
        return saved.get(fileName);
    }

    public static final class OpenSnapshotResult implements Result {
        private final Status status;
        private final Snapshot snapshot;

        OpenSnapshotResult(Status status, Snapshot snapshot) {
            this.status = status;
            this.snapshot = snapshot;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public String getConflictId() {
            return null;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }
    }

    public static final class CommitSnapshotResult implements Result {
        private final Status status;

        CommitSnapshotResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
