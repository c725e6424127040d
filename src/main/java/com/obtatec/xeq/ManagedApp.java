/*
 * Holds one app's package name, its status and its last detection time in public fields, which the
 * constructor sets and callers may change later.
 */
package com.obtatec.xeq;

/**
 * An app whose audio sessions the engine follows. Status 1 means its sessions are applied; any other
 * status means they are ignored.
 */
public final class ManagedApp {
    public String packageName;
    public int status;
    public long lastDetection;

    public ManagedApp(String packageName, int status, long lastDetection) {
        this.packageName = packageName;
        this.status = status;
        this.lastDetection = lastDetection;
    }
}
