/*
 * Shares session retry and detection outcomes through static CallbackLists, which the service
 * fills and screens follow. publish sends a Detection that carries only a status, while
 * app-specific detections carry a package, a session and an unknown-app flag. Sessions of apps not
 * yet managed wait in pendingDetections.
 */
package com.obtatec.xeq;

import unnamed.CallbackList;

/** Outcomes of session retries and detections, for the screens that follow them. */
public final class SessionEvents {
    public static final CallbackList<Detection> detectionEvents = new CallbackList<>();
    public static final CallbackList<PendingDetection> pendingDetections = new CallbackList<>();
    /** True only while the service switches the engine back to the global mix. */
    public static volatile boolean globalMixActive;

    public static void publish(Status status) {
        // A bare status has no package, session 0 and unknownApp false.
        detectionEvents.set(new Detection(status, null, 0, false));
    }

    public enum Status {
        DETECTED,
        NO_PLAYBACK,
        FAILED
    }

    public static final class Detection {
        public final Status status;
        public final String packageName;
        public final int sessionId;
        /** True when the app is not in the managed list yet. */
        public final boolean unknownApp;

        public Detection(Status status, String packageName, int sessionId, boolean unknownApp) {
            this.status = status;
            this.packageName = packageName;
            this.sessionId = sessionId;
            this.unknownApp = unknownApp;
        }
    }

    /** A detected session of an app not managed yet, kept until the user decides about it. */
    public static final class PendingDetection {
        public final String packageName;
        public final int sessionId;

        public PendingDetection(String packageName, int sessionId) {
            this.packageName = packageName;
            this.sessionId = sessionId;
        }
    }
}
