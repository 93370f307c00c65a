/*
 * Checks that the game's analytics object turns page views, a memory check, events, purchases and
 * the activity's start and stop into tracker hits. Each test reaches the object through the game's
 * private mAnalytics field, calls it, then flushes the queued hits and reads them back as text
 * from the GAV3 log tag.
 */
package com.bz.dcs.google;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.bz.bige.BigeMain;
import com.bz.bige.track.bzAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AnalyticsTest extends GameTest {
	private bzAnalytics analytics;

	@Before
	public void findAnalytics() throws Exception {
		// mAnalytics is private in BigeMain, so reflection reads it from the game that GameTest
		// launched; if the field is renamed, every test here fails in setup.
		Field field = BigeMain.class.getDeclaredField("mAnalytics");
		field.setAccessible(true);
		analytics = (bzAnalytics) field.get(game);
	}

	private List<String> dispatched() {
		// Hits reach the log only after analyticsDispath flushes them, so each test calls this
		// after its tracking calls.
		analytics.analyticsDispath();
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV3")) hits.add(item.msg);
		return hits;
	}

	@Test
	public void pagesAreTrackedWithTheFreeMemoryWhenAsked() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 300 * 1024 * 1024 bytes is 300 MiB, which the memory event is expected to report as
		// &ev=300, in megabytes.
		memory.availMem = 300L * 1024 * 1024;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		analytics.analyticsTrackPage("shop");
		analytics.analyticsTrackPage2("stage1", true);
		List<String> hits = dispatched();
		assertTrue(hits.contains("hit {&t=appview, &cd=shop}"));
		assertTrue(hits.contains("hit {&t=appview, &cd=stage1}"));
		assertTrue(hits.contains("hit {&t=event, &ec=check memory, &ea=check free, &el=stage1, &ev=300, &cd=stage1}"));
	}

	@Test
	public void eventsAndBoughtItemsAreSent() {
		analytics.analyticsTrackEvent("battle", "win", "stage3", 7);
		analytics.analyticsBuyItem("T1", "Ingot 55", "dcs.ingot_55", 1, 4.99);
		String hits = dispatched().toString();
		// The trailing comma lets the text match the start of a hit whose tracker-wide values,
		// such as &cd, follow.
		assertTrue(hits.contains("{&t=event, &ec=battle, &ea=win, &el=stage3, &ev=7,"));
		assertTrue(hits.contains("{&t=transaction, &ti=T1, &ta=Android, &tr=4.99, &tt=0.0, &ts=0.0, &cu=USD,"));
		assertTrue(hits.contains("{&t=item, &ti=T1, &in=Ingot 55, &ic=dcs.ingot_55, &iv=Game, &ip=4.99, &iq=1, &cu=USD,"));
	}

	@Test
	public void activityStartAndStopReachTheTracker() {
		controller.pause().stop();
		String hits = dispatched().toString();
		assertTrue(hits.contains("{&t=appview, &sc=start, &cd=com.bz.dcs.google.DungeonCrushSaga}"));
		assertTrue(hits.contains("{&t=appview, &sc=end, &cd=com.bz.dcs.google.DungeonCrushSaga}"));
	}
}
