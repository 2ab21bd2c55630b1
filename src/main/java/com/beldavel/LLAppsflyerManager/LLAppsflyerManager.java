/*
 * Wraps the AppsFlyer SDK behind public static entry points, each of which forwards to a private
 * method on one shared instance. Initialization applies the debug setting and the consent-based
 * tracking flags, then starts the SDK against the activity from LLActivity.getSelfInstance(). It
 * reports completion through a callback proxy when the tracking request either succeeds or fails.
 * Consent lives in a static flag that only initialize reads, so LLAppsflyerSetUserConsent must run
 * before LLAppsflyerInit to reach the SDK.
 */
package com.beldavel.LLAppsflyerManager;

import android.app.Activity;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerTrackingRequestListener;
import com.appsflyer.share.CrossPromotionHelper;
import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;

import java.util.HashMap;
import java.util.Map;

public class LLAppsflyerManager {
    private static final String TAG = LLAppsflyerManager.class.getSimpleName();

    // Private
    private BeldaVelCallbackProxy _completionCallback;
    /**
     * Defaults to false, so an init without a prior consent call disables device tracking and does
     * not collect the Android ID.
     */
    private static boolean userConsent = false;

    private static LLAppsflyerManager getInstance() {
        return Singleton.getInstance();
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built lazily
     * and the JVM guards its creation.
     */
    private static class Singleton
    {
        private static final LLAppsflyerManager instance = new LLAppsflyerManager();

        private static LLAppsflyerManager getInstance()
        {
            return instance;
        }
    }

    private LLAppsflyerManager() {
        LLCustomDebug.logDebug(TAG, "Create LLAppsflyerManager");

        // The proxy is built once, and each initialize call only replaces the callback it holds.
        _completionCallback = new BeldaVelCallbackProxy();
    }

    private void initialize(String key, boolean isDebug, ILLLibSetCallback completionCallback) {
        LLCustomDebug.logDebug(TAG, "Initialize : Debug "+isDebug);

        // The callback is stored before tracking starts, so both listener outcomes below find it
        // already set.
        _completionCallback.setCallback(completionCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);

        AppsFlyerLib.getInstance().setDebugLog(isDebug);
        // The consent flag is read only here, so a later setConsent call changes nothing until
        // initialize runs again.
        AppsFlyerLib.getInstance().setDeviceTrackingDisabled(!userConsent);
        AppsFlyerLib.getInstance().setCollectAndroidID(userConsent);
        // No conversion listener is passed to init.
        AppsFlyerLib.getInstance().init(key, null, this.getCurrentActivity());
        AppsFlyerLib.getInstance().reportTrackSession(this.getCurrentActivity());
        AppsFlyerLib.getInstance().registerValidatorListener(this.getCurrentActivity().getApplicationContext(), new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                LLCustomDebug.logDebug(TAG, "onValidateInApp");
            }

            @Override
            public void onValidateInAppFailure(String error) {
                LLCustomDebug.logDebug(TAG, "onValidateInAppFailure "+error);
            }
        });

        // Both listener methods call the completion callback, so the caller hears back once this
        // request ends, whatever its outcome.
        AppsFlyerLib.getInstance().startTracking(this.getCurrentActivity().getApplication(), key, new AppsFlyerTrackingRequestListener() {
            @Override
            public void onTrackingRequestSuccess() {
                // The completion callback runs when the tracking request ends, on success or failure.
                _completionCallback.OnCallback();
                LLCustomDebug.logDebug(TAG, "onTrackingRequestSuccess");
            }

            @Override
            public void onTrackingRequestFailure(String errorMessage) {
                LLCustomDebug.logDebug(TAG, "onTrackingRequestFailure, error: "+errorMessage);
                _completionCallback.OnCallback();
            }
        });
    }

    private void logRichEvent(String name, int paramCount, String paramKeys[], String paramValues[])
    {
        LLCustomDebug.logDebug(TAG, "logEvent "+name+", numParameters "+paramCount);
        Map<String, Object> eventValue = new HashMap<String, Object>();

        // If either array is null, the event is sent with an empty map. paramCount is only logged,
        // and the loop is bounded by paramKeys.length, so paramValues needs at least that many
        // entries. For example, keys {"a","b"} with values {"1","2"} give {a=1, b=2}, and a
        // repeated key keeps its last value.
        if(paramKeys != null && paramValues != null) {

            for (int i = 0; i < paramKeys.length; ++i) {
                eventValue.put(paramKeys[i], paramValues[i]);
                LLCustomDebug.logDebug(TAG, "Key: "+paramKeys[i]+"; value: "+paramValues[i]);
            }
        }

        AppsFlyerLib.getInstance().trackEvent(this.getCurrentActivity(), name, eventValue);
    }

    private void logPurchase(String key, String signature, String data, String currency, String price) {
        LLCustomDebug.logDebug(TAG, "logPurchase "+price+" "+currency+
                "\npublicKey: "+key+"\ndataSignature: "+signature+
                "\npurchaseData: "+data);

        // The SDK takes price before currency, which is the reverse of this method's parameter
        // order. The additional-parameters map is null.
        AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(this.getCurrentActivity().getApplicationContext(),
                key,
                signature,
                data,
                price,
                currency, null);
    }

    private void trackCrossPromoClick(String bundleId, String campaign) {
        LLCustomDebug.logDebug(TAG, "CrossPromo clicked. BundleID: "+bundleId+", campaignName: "+campaign);
        // Records the click and then opens the store page for bundleId through the SDK's
        // cross-promotion helper.
        CrossPromotionHelper.trackAndOpenStore(this.getCurrentActivity(), bundleId, campaign);
    }

    private void trackCrossPromoShow(String bundleId, String campaign) {
        LLCustomDebug.logDebug(TAG, "CrossPromo showed. BundleID: "+bundleId+", campaignName: "+campaign);
        // Records only an impression and opens nothing.
        CrossPromotionHelper.trackCrossPromoteImpression(this.getCurrentActivity(), bundleId, campaign);
    }

    private String getUserID() {
        // Returns the identifier that the SDK assigns to this install.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(this.getCurrentActivity());
    }

    /**
     * Every SDK call reads this again, so each one uses whichever activity LLActivity holds at
     * call time.
     */
    private Activity getCurrentActivity() {
        return LLActivity.getSelfInstance();
    }

    /**
     * Only stores the flag. The SDK sees it on the next initialize.
     */
    private void setConsent(boolean isConsent) {
        LLCustomDebug.logDebug(TAG, "Set user consent : "+isConsent);
        userConsent = isConsent;
    }

    // Public static entry points
    public static void LLAppsflyerInit(String key, boolean isDebug, ILLLibSetCallback completionCallback) {
        getInstance().initialize(key, isDebug, completionCallback);
    }

    public static void LLAppsflyerSetUserConsent(boolean isConsent) {
        getInstance().setConsent(isConsent);
    }

    public static void LLAppsflyerLogRichEvent(String name, int paramCount, String paramKeys[], String paramValues[])
    {
        getInstance().logRichEvent(name, paramCount, paramKeys, paramValues);
    }

    public static void LLAppsflyerLogPurchase(String key, String signature, String data, String currency, String price) {
        getInstance().logPurchase(key, signature, data, currency, price);
    }

    public static void LLAppsflyerTrackCrossPromoClick(String bundleId, String campaign) {
        getInstance().trackCrossPromoClick(bundleId, campaign);
    }

    /**
     * Entry point for impressions, which forwards to trackCrossPromoShow despite its short name.
     */
    public static void LLApp(String bundleId, String campaign) {
        getInstance().trackCrossPromoShow(bundleId, campaign);
    }

    public static String LLAppsflyerGetUserID() {
        return getInstance().getUserID();
    }
}
