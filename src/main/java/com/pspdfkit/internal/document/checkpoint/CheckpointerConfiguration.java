/*
 * Holds the three checkpoint settings as public final fields. Instances can only be made through
 * the nested Builder because the constructor is private. The Builder starts from defaults, and
 * each setter returns the same Builder so calls can be chained. build() copies the current values
 * into a new instance, so one Builder can produce several snapshots.
 */
package com.pspdfkit.internal.document.checkpoint;

import androidx.annotation.NonNull;

public class CheckpointerConfiguration {
    public final long maxAllowedCheckpointAgeMs;

    @NonNull
    public final String checkpointFolder;
    public final long timedCheckpointIntervalMs;

    public static class Builder {
        /**
         * 604800000 ms is seven days (7 × 24 × 3600 × 1000).
         */
        private long maxAllowedCheckpointAgeMs = 604800000;

        @NonNull
        private String checkpointFolder = "PSPDFDocumentCheckpoints";
        /**
         * 30000 ms is 30 seconds.
         */
        private long timedCheckpointIntervalMs = 30000;

        @NonNull
        public CheckpointerConfiguration build() {
            return new CheckpointerConfiguration(this.maxAllowedCheckpointAgeMs, this.checkpointFolder, this.timedCheckpointIntervalMs);
        }

        @NonNull
        public Builder setCheckpointFolder(@NonNull String checkpointFolder) {
            // Setters store values as given, with no range or null validation.
            this.checkpointFolder = checkpointFolder;
            return this;
        }

        @NonNull
        public Builder setMaxAllowedCheckpointAgeMs(long maxAllowedCheckpointAgeMs) {
            this.maxAllowedCheckpointAgeMs = maxAllowedCheckpointAgeMs;
            return this;
        }

        @NonNull
        public Builder setTimedCheckpointIntervalMs(long timedCheckpointIntervalMs) {
            this.timedCheckpointIntervalMs = timedCheckpointIntervalMs;
            return this;
        }
    }

    private CheckpointerConfiguration(long maxAllowedCheckpointAgeMs, @NonNull String checkpointFolder, long timedCheckpointIntervalMs) {
        this.maxAllowedCheckpointAgeMs = maxAllowedCheckpointAgeMs;
        this.checkpointFolder = checkpointFolder;
        this.timedCheckpointIntervalMs = timedCheckpointIntervalMs;
    }
}
