/*
 * Checks what launching and running the game's activity does: the objects and settings handed to
 * the engine and the store's product list. It also checks how pause, resume, stop, start and
 * destroy reach the engine, the wake lock and the billing connection, and that the back key's quit
 * dialog follows the device language.
 */
package com.bz.dcs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.bz.bige.BigeMain;
import com.bz.bige.billing.bzStoreKitManagerAndroid;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.Arrays;

public class LaunchTest extends GameTest {
	@Test
	public void launchHandsTheEngineItsObjectsAndSetsUpTheStore() throws Exception {
		String engine = engine();
		// Objects are matched only up to the @ because the identity hash after it differs between
		// runs; each listed call must appear, in any order.
		for (String call : new String[] { "nativeSetAnalytics(com.bz.bige.track.bzAnalytics@",
				"nativeSetStoreKitManager(com.bz.bige.billing.bzStoreKitManagerAndroid@", "nativeSetOesRoot(com.bz.bige.bzOesRoot@",
				"nativeSetAndroidFile(com.bz.bige.bzAndroidFile@", "nativeSetArchiveDir(" + game.getFilesDir() + ")",
				"nativeSetVersion(1)", "nativeSetVersionString(1.0)", "nativeOnStart()" }) {
			assertTrue(call, engine.contains(call));
		}
		// availableSku is private and is read by reflection; the list is expected exactly, order
		// included.
		Field skus = bzStoreKitManagerAndroid.class.getDeclaredField("availableSku");
		skus.setAccessible(true);
		assertEquals(Arrays.asList("dcs.ingot_10", "dcs.ingot_55", "dcs.ingot_120", "dcs.ingot_315", "dcs.ingot_650",
				"dcs.ingot_1400"), skus.get(BigeMain.mStoreKitManager));
		assertTrue(BigeMain.mStoreKitManager.isCanUseStore());
	}

	@Test
	public void lifecycleReachesTheEngineWakeLockAndStore() {
		oes.setIdleTimerDisabled(true);
		controller.pause();
		// A held wake lock is expected to be released on pause and taken again on resume while the
		// idle timer stays disabled.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop();
		assertTrue(engine().endsWith("nativeOnStop()\n"));
		controller.start();
		assertTrue(engine().endsWith("nativeOnStart()\n"));
		controller.stop().destroy();
		// Destroying the activity is expected to unbind exactly one service connection.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void backKeyPausesTheEngineAndAsksToQuitInTheDevicesLanguage() {
		// The quit dialog's text follows the locale: English by default, Korean after the ko
		// qualifiers are set.
		assertEquals("QUIT", pressBack());
		assertTrue(engine().endsWith("nativeOnPause()\n"));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("YES", quit.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(quit.isShowing());

		RuntimeEnvironment.setQualifiers("ko");
		assertEquals("종료", pressBack());
		assertEquals("아니오", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}

	private String pressBack() {
		// dispatchKeyEvent must report the back key as handled.
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}
}
