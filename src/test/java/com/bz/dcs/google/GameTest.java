package com.bz.dcs.google;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.bz.bige.bzOesRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/* The game as the start launches it; the engine stand-in's lines are read from System.out. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream engineOut = new ByteArrayOutputStream();
	protected PlayStoreBillingService playStore;
	protected ActivityController<DungeonCrushSaga> controller;
	protected DungeonCrushSaga game;
	protected bzOesRoot oes;

	@Before
	public void startGame() {
		// System.out is swapped before launch so the launch-time engine calls are captured.
		// Autoflush keeps every line visible at once.
		System.setOut(new PrintStream(engineOut, true));
		playStore = DungeonCrushSagaStart.installPlayStore();
		controller = DungeonCrushSagaStart.launch();
		game = controller.get();
		oes = game.getOesRoot();
	}

	@After
	public void restoreConsole() {
		// Restored so that later test classes print to the real console.
		System.setOut(console);
	}

	/* what the engine was told so far, once the queued events ran */
	protected String engine() {
		// Drains the main looper so posted calls have reached the engine before its output is
		// read.
		idle();
		return engineOut.toString();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
