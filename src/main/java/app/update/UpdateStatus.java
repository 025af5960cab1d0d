/*
 * Statuses passed to notifyUpdateState when an update check or download fails or finds nothing.
 */
package app.update;

public enum UpdateStatus {
    GET_UPDATES_ERROR,
    SIGNATURE_ERROR,
    DOWNLOAD_ERROR,
    UPDATES_NOT_EXISTS
}
