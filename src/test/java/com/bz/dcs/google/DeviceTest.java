/*
 * Checks the device-facing calls of the game's bzOesRoot against Robolectric's shadows: message
 * boxes and the button each reports to the engine, phone, build and memory facts, country code,
 * tablet check, network codes, vibration, URL opening, wake lock, and HTTP against a local server.
 * Each test first sets the shadow state and then compares the answer.
 */
package com.bz.dcs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.UUID;

public class DeviceTest extends GameTest {
	@Test
	public void messageBoxTellsTheEngineWhichButtonWasClicked() {
		// showMessageBox returns an id that the click report echoes, so the expected engine line
		// is built from it; the dialog exists only after the queued UI work runs, hence idle().
		int first = oes.showMessageBox("Notice", "Buy 55 ingots?", "OK", "Cancel");
		idle();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notice", shadowOf(box).getTitle());
		assertEquals("Buy 55 ingots?", shadowOf(box).getMessage());
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button is reported as 1; the negative one, below, as 0.
		assertTrue(engine().endsWith("nativeOnClickDialogBox(" + first + ", 1)\n"));

		int second = oes.showMessageBox("Notice", "Leave the dungeon?", "OK", "Cancel");
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(engine().endsWith("nativeOnClickDialogBox(" + second + ", 0)\n"));

		// An empty fourth argument is expected to hide the negative button.
		oes.showMessageBox("Notice", "Saved.", "OK", "");
		idle();
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void deviceFactsAnswerWhatTheDeviceIsSetTo() {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		phone.setNetworkOperatorName("DCS Telecom");
		phone.setDeviceId("352099001761481");
		phone.setLine1Number("01012345678");
		ShadowBuild.setDevice("dcsdevice");
		ShadowBuild.setModel("DCS-1");
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 300L << 20 is 300 MiB and 2048L << 20 is 2 GiB, in bytes; both getters are expected to
		// return these byte counts unchanged.
		memory.availMem = 300L << 20;
		memory.totalMem = 2048L << 20;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

		assertEquals("DCS Telecom", oes.getNetworkOperatorName());
		assertEquals("352099001761481", oes.getDeviceID());
		assertEquals("01012345678", oes.getPhoneNumber());
		assertEquals("dcsdevice", oes.getDeviceName());
		assertEquals("DCS-1", oes.getDeviceModel());
		assertEquals(300L << 20, oes.getAvailMem());
		assertEquals(2048L << 20, oes.getTotalMem());
		assertEquals(Build.VERSION.SDK_INT, oes.getAndroidOsVersion());
		// The round trip through UUID.fromString passes only for a well-formed UUID in canonical
		// lower-case form.
		assertEquals(oes.getUUID(), UUID.fromString(oes.getUUID()).toString());
		// With no phone type, the operator name is expected to be empty even though one is set.
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertEquals("", oes.getNetworkOperatorName());
	}

	@Test
	public void countryCodeTabletAndNetworkFollowTheDevice() {
		// Default qualifiers give en and no tablet. Each case sets qualifiers that stay in force,
		// so zh-rCN must map to zh-Hans, and the last case's xlarge makes isTablet true.
		assertEquals("en", oes.getCountryCode());
		assertFalse(oes.isTablet());
		String[][] cases = { { "ja", "ja" }, { "zh-rCN", "zh-Hans" }, { "ko-xlarge", "ko" } };
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			assertEquals(c[1], oes.getCountryCode());
		}
		assertTrue(oes.isTablet());

		ConnectivityManager manager = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(manager);
		// The expected codes: 1 for the default connected mobile network, 2 when only Wi-Fi is
		// connected, 4 for an active Ethernet network, 0 with no active network.
		assertEquals(1, oes.getNetworkStatus());
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected(ConnectivityManager.TYPE_WIFI));
		assertEquals(2, oes.getNetworkStatus());
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		network.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_ETHERNET));
		assertEquals(4, oes.getNetworkStatus());
		network.setActiveNetworkInfo(null);
		assertEquals(0, oes.getNetworkStatus());
	}

	private static NetworkInfo connected(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void deviceActionsVibrateOpenUrlAndHoldTheScreenOn() {
		oes.vibrate();
		// vibrate is expected to run for 300 ms.
		assertEquals(300, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		oes.openUrl("http://example.org/dcs");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/dcs", view.getDataString());
		oes.setIdleTimerDisabled(true);
		// Disabling the idle timer is expected to hold a wake lock, and enabling it again to
		// release that lock.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		oes.setIdleTimerDisabled(false);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		oes.gc();
	}

	@Test
	public void httpGetPostAndDownload() throws Exception {
		// Port 0 lets the system pick a free port, read back below; the handler answers 404 for
		// /missing, pads POST bodies with spaces and blank lines, and otherwise sends "level 1".
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] answer = (path.equals("/post") ? "  got " + new String(exchange.getRequestBody().readAllBytes()) + "\n\n" : "level 1").getBytes();
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("level 1", oes.connectHttpServerAndReceiveStringViaGet(base + "/get", true));
			// With false as the second argument, the same request is expected to give an empty
			// string.
			assertEquals("", oes.connectHttpServerAndReceiveStringViaGet(base + "/get", false));
			// The reply "  got gold=55&lang=en" with two newlines is expected back without the
			// leading spaces and trailing newlines.
			assertEquals("got gold=55&lang=en", oes.connectHttpServerAndReceiveStringViaPost(base + "/post", "gold=55&lang=en", true));
			// The URL holds a space, yet the download must succeed and write the body to
			// stage1.dat under getFilesDir(); the 404 path must give false.
			assertTrue(oes.downloadFileFromUrlWrapper(base + "/stage 1.dat", "stage1.dat"));
			assertEquals("level 1", new String(Files.readAllBytes(new File(game.getFilesDir(), "stage1.dat").toPath())));
			assertFalse(oes.downloadFileFromUrlWrapper(base + "/missing", "missing.dat"));
		} finally {
			server.stop(0);
		}
		// With the server stopped, both calls are expected to return an empty string rather than
		// throw.
		assertEquals("", oes.connectHttpServerAndReceiveStringViaGet(base + "/get", true));
		assertEquals("", oes.connectHttpServerAndReceiveStringViaPost(base + "/post", "gold=55", true));
	}
}
