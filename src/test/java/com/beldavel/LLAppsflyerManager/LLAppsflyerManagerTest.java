/*
 * Robolectric tests of the plug-in's static API, checked through the SDK's shared
 * AppsFlyerProperties and through lines the SDK logs. The @Before method creates the activity,
 * withholds consent and initializes with logging on. Each test therefore starts from that state
 * unless it changes it. Asynchronous SDK work is awaited by polling the captured log while idling
 * the main looper. The last test checks BeldaVelCallbackProxy's thread handoff on its own.
 */
package com.beldavel.LLAppsflyerManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.appsflyer.AppsFlyerProperties;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LLAppsflyerManagerTest {
    private final AppsFlyerProperties properties = AppsFlyerProperties.getInstance();

    @Before
    public void startGame() {
        Robolectric.buildActivity(LLActivity.class).setup();
        // Consent is set before init, giving the no-tracking state that
        // initStartsTheSdkWithoutConsent expects.
        LLAppsflyerManager.LLAppsflyerSetUserConsent(false);
        LLAppsflyerManager.LLAppsflyerInit("devKey", true, () -> {});
    }

    // Waits for a line that the SDK logs from its own threads, running the main looper meanwhile.
    private static void awaitLog(String text) throws InterruptedException {
        // Checks every captured line each round, up to 300 rounds of 100 ms, so about 30 seconds
        // before failing.
        for (int i = 0; i < 300; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg != null && item.msg.contains(text)) return;
            }
            // Idling runs tasks queued on the main looper, which otherwise stay pending while the
            // test thread sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        fail("never logged: " + text);
    }

    @Test
    public void initStartsTheSdkWithoutConsent() throws Exception {
        assertEquals("devKey", properties.getString(AppsFlyerProperties.AF_KEY));
        assertTrue(properties.isEnableLog());
        // Each default passed to getBoolean is the opposite of the expected value, so a missing
        // key fails the assertion instead of passing by default.
        assertFalse(properties.getBoolean(AppsFlyerProperties.COLLECT_ANDROID_ID, true));
        assertTrue(properties.getBoolean(AppsFlyerProperties.DEVICE_TRACKING_DISABLED, false));
        awaitLog("Initializing AppsFlyer SDK");
        awaitLog("registerValidatorListener called");
    }

    @Test
    public void consentBeforeInitLetsTheSdkTrack() {
        LLAppsflyerManager.LLAppsflyerSetUserConsent(true);
        // Initializing again after consent replaces the no-consent state from @Before.
        LLAppsflyerManager.LLAppsflyerInit("devKey", false, () -> {});
        assertTrue(properties.getBoolean(AppsFlyerProperties.COLLECT_ANDROID_ID, false));
        assertFalse(properties.getBoolean(AppsFlyerProperties.DEVICE_TRACKING_DISABLED, true));
    }

    @Test
    public void richEventIsSentWithItsValues() throws Exception {
        // A count of 2 matches both arrays' lengths, so each pair is expected as its own "Key: k;
        // value: v" line.
        LLAppsflyerManager.LLAppsflyerLogRichEvent("level_up", 2, new String[] {"level", "score"}, new String[] {"3", "120"});
        awaitLog("Key: level; value: 3");
        awaitLog("Key: score; value: 120");
        awaitLog("sendTrackingWithEvent: level_up");
    }

    @Test
    public void richEventWithNullArraysIsSentWithoutValues() throws Exception {
        // A zero count with null arrays must still send the event.
        LLAppsflyerManager.LLAppsflyerLogRichEvent("no_values", 0, null, null);
        awaitLog("sendTrackingWithEvent: no_values");
        // Only lines under the plug-in's tag are checked, so no key lines may appear there.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LLAppsflyerManager")) {
            assertFalse(item.msg, item.msg.startsWith("Key:"));
        }
    }

    @Test
    public void purchaseIsValidatedAndItsFailureReachesTheListener() throws Exception {
        LLAppsflyerManager.LLAppsflyerLogPurchase("publicKey", "signature", "{\"orderId\":\"42\"}", "EUR", "2.50");
        // The expected line lists purchase data, price, then currency, in that order.
        awaitLog("Validate in app called with parameters: {\"orderId\":\"42\"} 2.50 EUR");
        awaitLog("onValidateInAppFailure");
    }

    @Test
    public void crossPromoClickIsTracked() throws Exception {
        LLAppsflyerManager.LLAppsflyerTrackCrossPromoClick("com.example.other", "spring");
        awaitLog("sendTrackingWithEvent: af_cross_promotion");
        // Besides the event, the click's link host is expected in the log.
        awaitLog("app.appsflyer.com");
    }

    @Test
    public void crossPromoImpressionIsTracked() throws Exception {
        LLAppsflyerManager.LLApp("com.example.other", "spring");
        awaitLog("impression.appsflyer.com");
    }

    @Test
    public void userIdIsTheSdksAndStaysTheSame() {
        String userId = LLAppsflyerManager.LLAppsflyerGetUserID();
        // Two calls must return the same non-empty ID.
        assertFalse(userId.isEmpty());
        assertEquals(userId, LLAppsflyerManager.LLAppsflyerGetUserID());
    }

    @Test
    public void proxyRunsTheCallbackOnTheSavedThread() throws Exception {
        // Gives setCallback a looper thread other than the test thread.
        HandlerThread engine = new HandlerThread("engine");
        engine.start();
        BeldaVelCallbackProxy proxy = new BeldaVelCallbackProxy();
        LinkedBlockingQueue<Thread> ranOn = new LinkedBlockingQueue<>();
        // setCallback runs on the engine thread, so its Handler binds to that looper.
        new Handler(engine.getLooper()).post(() -> proxy.setCallback(() -> ranOn.offer(Thread.currentThread()),
                BeldaVelCallbackProxy.HandlerMode.SaveThread));
        // Runs the posted setCallback first, because OnCallback needs the handler it creates.
        shadowOf(engine.getLooper()).idle();
        proxy.OnCallback();
        // poll waits up to five seconds and returns null on timeout, which fails assertSame.
        assertSame(engine, ranOn.poll(5, TimeUnit.SECONDS));
        engine.quit();
    }
}
