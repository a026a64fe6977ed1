package com.cyrero.movebond.fota.misc;

/**
 * State of a download task. Tasks store it by name (State.name()) and read it back with
 * State.valueOf.
 * <p>
 * IDLE: nothing usable is downloaded (new task, or a download that failed for good).
 * CHECKED: the server offered a package and the download request was accepted.
 * DOWNLOADING: download threads are fetching the package.
 * PAUSED: the download stopped part way (network lost, user pause) and can be resumed.
 * DOWNLOADED: every byte of the package is on disk.
 * VERIFIED: the files on disk passed the SHA-1 check.
 */
public enum State {
    IDLE,
    CHECKED,
    DOWNLOADING,
    PAUSED,
    DOWNLOADED,
    VERIFIED
}
