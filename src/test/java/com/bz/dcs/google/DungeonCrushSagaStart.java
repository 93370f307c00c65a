package com.bz.dcs.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.bz.bige.billing.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/*
 * 게임 시작: Robolectric 이 안드로이드 호스트.
 * 기기의 플레이 스토어로 결제 서비스 대역을 바인드하고 DungeonCrushSaga 를 create, start, resume 한다.
 * mvn test -Dtest=DungeonCrushSagaStart
 */
@RunWith(RobolectricTestRunner.class)
public class DungeonCrushSagaStart {
	public static PlayStoreBillingService playStore;

	/* binds the Play Store stand-in as the device's Play Store */
	public static PlayStoreBillingService installPlayStore() {
		Application app = RuntimeEnvironment.getApplication();
		playStore = new PlayStoreBillingService(app);
		Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage("com.android.vending");
		// The bind intent has to resolve to something, or the game finds no billing service, as in
		// BillingTest. An empty ResolveInfo is enough.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, new ResolveInfo());
		// Binding this intent connects to playStore itself, whose local interface Stub.asInterface
		// then returns.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), playStore);
		return playStore;
	}

	public static ActivityController<DungeonCrushSaga> launch() {
		ActivityController<DungeonCrushSaga> game = Robolectric.buildActivity(DungeonCrushSaga.class).create().start().resume();
		// Posted work is run so the launch-time engine calls are done before anything checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	@Test
	public void start() {
		// Installed before launch, so the binding made on launch finds the store.
		installPlayStore();
		launch();
	}
}
