/*
 * Optional hooks, empty by default, for the start and end of an image transfer.
 */
package com.zenlabex.android.bdd.contribution;

public abstract class ImageTransferListener {

    protected void onImageStart(String type) {}

    protected void onImageEnd(String type) {}

}
