package com.homework.plugin.callback;

import com.homework.plugin.dialog.AdvertisementDialog;

/**
 * Closes the advertisement dialog shown while the server works; queued on the event thread before
 * the result is shown.
 */
public class AdvertisementCloser implements Runnable {

    private final AdvertisementDialog advertisementDialog;

    public AdvertisementCloser(AdvertisementDialog advertisementDialog) {
        this.advertisementDialog = advertisementDialog;
    }

    @Override
    public void run() {
        // The dialog may be null, in which case run does nothing.
        if (advertisementDialog != null) {
            advertisementDialog.close();
        }
    }
}
