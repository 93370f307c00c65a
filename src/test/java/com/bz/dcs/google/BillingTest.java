/*
 * Drives purchases through the game's store manager against the Play Store service that GameTest
 * binds, and checks what the engine is told. A buy asserts that the purchase was started with
 * request code 10001. It then replays the buy screen's result into onActivityResult with that same
 * code.
 */
package com.bz.dcs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.bz.bige.BigeMain;
import com.bz.bige.billing.util.IabHelper;

import org.junit.Test;

import java.util.Collections;

public class BillingTest extends GameTest {
	private void buy(String sku) {
		assertTrue(BigeMain.mStoreKitManager.requestPurchase(sku));
		assertEquals(10001, shadowOf(game).getLastIntentSenderRequest().requestCode);
		shadowOf(game).callOnActivityResult(10001, playStore.buyResultCode(), playStore.buyResultData());
	}

	@Test
	public void unpaidPurchaseReachesTheEngineAsAnError() {
		buy("dcs.ingot_55");
		// No purchase was prepared, so the buy screen answers cancelled and the engine gets the
		// error with code -1005.
		assertTrue(engine().endsWith("nativeOnPurchaseError(dcs.ingot_55, 1, r:User canceled. (response: -1005:User cancelled), , -1005, 0)\n"));
		BigeMain.mStoreKitManager.setInitedStoreKit(false);
		assertTrue(engine().endsWith("nativeSetInitedStoreKit(false)\n"));
	}

	@Test
	public void purchaseWhoseSignatureDoesNotVerifyIsRefusedAndNotConsumed() {
		// This signature cannot verify, so the purchase reaches the engine as error -1003 and
		// stays owned, not consumed; a relaunch with such an owned item still leaves the store
		// usable.
		playStore.makeNextPurchase("c2lnbmF0dXJl");
		buy("dcs.ingot_120");
		assertTrue(engine().contains("nativeOnPurchaseError(dcs.ingot_120, 1, r:Signature verification failed for sku dcs.ingot_120"
				+ " (response: -1003:Purchase signature verification failed), , -1003, 0)"));
		assertTrue(playStore.owns("dcs.ingot_120"));

		playStore.own("dcs.ingot_10", "c2lnbmF0dXJl");
		DungeonCrushSagaStart.launch();
		assertTrue(BigeMain.mStoreKitManager.isCanUseStore());
		assertTrue(playStore.owns("dcs.ingot_10"));
	}

	@Test
	public void activityResultWithAnotherRequestCodeGoesToSignIn() {
		shadowOf(game).callOnActivityResult(9001, Activity.RESULT_OK, null);
		assertTrue(engine().endsWith("processGameCenterAuth(0)\n"));
	}

	@Test
	public void withoutTheBillingServiceTheStoreCannotBeUsed() {
		// An empty resolve list means nothing answers the billing bind intent, so the relaunched
		// game must report the store unusable.
		shadowOf(game.getPackageManager()).setResolveInfosForIntent(
				new Intent(IabHelper.BIND_ACTION).setPackage("com.android.vending"), Collections.<ResolveInfo>emptyList());
		DungeonCrushSagaStart.launch();
		assertFalse(BigeMain.mStoreKitManager.isCanUseStore());
	}
}
