/*
 * Stand-in for Parse's ParseInstallation: this device's one installation object.
 */
package com.parse;

public class ParseInstallation extends ParseObject {

    /**
     * Created fresh in each process, where Parse keeps the installation on disk.
     */
    private static final ParseInstallation currentInstallation = new ParseInstallation();

    public static ParseInstallation getCurrentInstallation() {
        return currentInstallation;
    }
}
