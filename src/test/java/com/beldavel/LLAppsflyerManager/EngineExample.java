/*
 * Drives the plug-in's whole static API once under Robolectric. It creates the activity, grants
 * consent and initializes. It then logs an event, a purchase and cross-promotion calls, and prints
 * the SDK's user ID. Finally it pumps the main looper so that posted callbacks and the SDK's
 * background work can finish.
 */
package com.beldavel.LLAppsflyerManager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldavel.LLActivity.LLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the game engine's part, calling the plug-in's static entry points as a game script
 * would, with Android's log on standard output. It asserts nothing. Run: mvn -B test -Dtest=EngineExample
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    @Test
    public void runGame() throws Exception {
        // Sends Log output to the console so the SDK's messages can be read.
        ShadowLog.stream = System.out;
        // Must come before the plug-in calls, because plug-ins reach the activity through
        // getSelfInstance, which is null until onCreate runs.
        Robolectric.buildActivity(LLActivity.class).setup();
        LLAppsflyerManager.LLAppsflyerSetUserConsent(true);
        LLAppsflyerManager.LLAppsflyerInit("exampleDevKey", true, () -> System.out.println("Engine: init callback"));
        LLAppsflyerManager.LLAppsflyerLogRichEvent("level_complete", 2, new String[] {"level", "score"}, new String[] {"1", "500"});
        LLAppsflyerManager.LLAppsflyerLogPurchase("publicKey", "signature", "{\"orderId\":\"1\"}", "USD", "0.99");
        LLAppsflyerManager.LLAppsflyerTrackCrossPromoClick("com.example.other", "example");
        LLAppsflyerManager.LLApp("com.example.other", "example");
        System.out.println("Engine: user ID " + LLAppsflyerManager.LLAppsflyerGetUserID());
        // A few seconds of the game's main loop, while the SDK's requests run.
        for (int i = 0; i < 50; i++) {
            // Runs tasks posted to the main thread, such as the init callback; 50 passes of 100 ms
            // give about five seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
