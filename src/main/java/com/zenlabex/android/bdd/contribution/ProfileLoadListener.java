/*
 * Callback that receives the loader and the image path once a profile image has loaded.
 */
package com.zenlabex.android.bdd.contribution;

public interface ProfileLoadListener {
	void onProfileLoaded(ProfileLoader loader, String imgPath);
}
