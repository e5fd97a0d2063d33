/*
 * Checks two things at the app's start under Robolectric: launched from the splash screen with
 * nothing stored, the app ends on the guide screen; and a password encrypted with ZonUtils reads
 * back unchanged.
 */
package com.zenlabex.android.bdd.contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.zenlabex.android.bdd.zon.util.ZonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	@Test
	public void freshInstallGoesFromSplashThroughDispatchToTheGuide() {
		Intent next = AppTestSupport.startFromSplash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void storedPasswordRoundTripsThroughTheNativeKey() {
		Context context = RuntimeEnvironment.getApplication();
		String stored = ZonUtils.encrypt("s3cret-パス", context);
		assertNotNull(stored);
		assertEquals("s3cret-パス", ZonUtils.decryptSecondary(stored, context));
		// Text that cannot be decrypted gives null rather than an exception, which would fail the
		// test.
		assertNull(ZonUtils.decryptSecondary("not base64 ciphertext", context));
	}
}
