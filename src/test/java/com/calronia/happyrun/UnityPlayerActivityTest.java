package com.calronia.happyrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest
{
    /**
     * Expected SDK log line for a /c/megadataServer request: %s takes the array items already
     * quoted and comma-separated, e.g. "gameCoinAdd","coin","5","shop", and the data key must come
     * before cmd.
     */
    static final String MEGADATA = "request {\"data\":[%s],\"cmd\":\"/c/megadataServer\"}";

    /** The intent that the launcher sends, resolved through the manifest. */
    static Intent launcher()
    {
        // The intent is limited to the app's own package, so only this app's manifest can answer
        // it.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity gives null when the manifest declares no launcher activity, and this
        // line then fails with a NullPointerException.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        // An explicit component makes buildActivity create exactly the class the manifest named.
        return intent.setClassName(info.packageName, info.name);
    }

    static UnityPlayerActivity launch()
    {
        // setup() runs create, start, post-create, resume and visible, so the window is attached
        // before the test goes on.
        return Robolectric.buildActivity(UnityPlayerActivity.class, launcher()).setup().get();
    }

    /** What reached Unity ("UnityPlayer") or the SDK ("ULSdk"), in order, as their stand-ins log it. */
    static List<String> calls(String tag)
    {
        // Only message texts are kept, in logging order, so tests can compare whole sequences.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static String reply(String cmd)
    {
        return "UnitySendMessage IAPResponse.DoAdResult {\"cmd\":" + JSONObject.quote(cmd) + ",\"served\":false,\"paid\":false,\"adShown\":false}";
    }

    @Test public void launchesFromTheManifestAndStartsTheSdk()
    {
        assertEquals(UnityPlayerActivity.class.getName(), launcher().getComponent().getClassName());
        UnityPlayerActivity activity = launch();
        // The Unity view must be the first child of the content frame.
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The SDK must receive onCreate before any request, such as the version request.
        assertEquals("onCreate", calls("ULSdk").get(0));
        assertTrue(calls("ULSdk").contains("request {\"cmd\":\"/c/setVersion\",\"data\":2}"));
        assertTrue(calls("UnityPlayer").contains(reply("/c/setVersion")));
    }

    public static class CommandLineActivity extends UnityPlayerActivity
    {
        /**
         * Appends to whatever command line the base class passes in.
         */
        @Override protected String updateUnityCommandLineArguments(String cmdLine) { return cmdLine + " -force-gles"; }
    }

    @Test public void subclassChangesUnitysCommandLine()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommandLineActivity.class).putExtra("unity", "-batch");
        // Only create() runs; the activity must store the changed line back in the "unity" extra:
        // "-batch" plus " -force-gles".
        assertEquals("-batch -force-gles", Robolectric.buildActivity(CommandLineActivity.class, intent).create().get().getIntent().getStringExtra("unity"));
    }

    @Test public void notchReportWaitsForTheWindow()
    {
        // create() alone attaches no window yet.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, launcher()).create();
        String report = "UnitySendMessage IAPResponse.SetScreenHeteromorphism false";
        // The notch report must not be sent before the window exists.
        assertFalse(calls("UnityPlayer").contains(report));
        controller.start().resume().visible();
        // After visible() it is sent exactly once, and it is false because the default test device
        // reports no notch.
        assertEquals(1, calls("UnityPlayer").stream().filter(report::equals).count());
    }

    @Test public void requestGoesToTheSdkAsItIsAndItsReplyToUnity()
    {
        // The request JSON must reach the SDK unchanged, and the SDK's reply must go on to Unity.
        launch().ULRequest("{\"cmd\":\"/c/pay\",\"data\":{\"id\":7}}");
        assertTrue(calls("ULSdk").contains("request {\"cmd\":\"/c/pay\",\"data\":{\"id\":7}}"));
        assertTrue(calls("UnityPlayer").contains(reply("/c/pay")));
    }

    @Test public void consumeLogPicksGainOrLossBySign()
    {
        UnityPlayerActivity activity = launch();
        // Clearing drops the launch calls, so the list below holds only these three requests.
        ShadowLog.clear();
        activity.ULConsumeLog("coin", "5", "shop");
        activity.ULConsumeLog("coin", "-3", "shop");
        activity.ULConsumeLog("coin", "0", "shop");
        // 5 gives gameCoinAdd with "5"; -3 gives gameCoinLost with the sign dropped ("3"); 0 also
        // counts as a loss.
        assertEquals(List.of(String.format(MEGADATA, "\"gameCoinAdd\",\"coin\",\"5\",\"shop\""),
                String.format(MEGADATA, "\"gameCoinLost\",\"coin\",\"3\",\"shop\""),
                String.format(MEGADATA, "\"gameCoinLost\",\"coin\",\"0\",\"shop\"")), calls("ULSdk"));
        ShadowLog.clear();
        // A non-numeric amount throws before anything is sent, which the empty log below confirms.
        assertThrows(NumberFormatException.class, () -> activity.ULConsumeLog("coin", "many", "shop"));
        assertTrue(calls("ULSdk").isEmpty());
    }

    @Test public void actionLogSendsACommonEvent()
    {
        launch().ULActionLog("levelUp");
        assertTrue(calls("ULSdk").contains(String.format(MEGADATA, "\"commonEvent\",\"levelUp\"")));
    }

    @Test public void exitAndAdvancedSettingSendTheirCommands()
    {
        UnityPlayerActivity activity = launch();
        activity.ExitGame("now");
        activity.OpenAdvancedSetting("now");
        // The "now" argument does not appear in either command.
        assertTrue(calls("ULSdk").containsAll(List.of("request {\"cmd\":\"/c/exitGame\"}", "request {\"cmd\":\"/c/openAdvancedSetting\"}")));
    }

    @Test public void lifecycleReachesTheSdkAndUnity()
    {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, launcher()).setup();
        UnityPlayerActivity activity = controller.get();
        Intent next = new Intent(launcher()).putExtra("level", 2);
        // After newIntent the activity must adopt the new intent as its own.
        controller.newIntent(next);
        assertSame(next, activity.getIntent());
        activity.onActivityResult(1, 2, null);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric recreates the activity unless the manifest's configChanges cover
        // orientation, so assertSame below requires that they do.
        controller.configurationChange(config);
        assertSame(activity, controller.get());
        controller.windowFocusChanged(true).pause().stop().restart().resume();
        activity.onBackPressed();
        controller.pause().stop().destroy();
        // Joining the lines lets contains match calls whose logged text carries extra detail, such
        // as "onActivityResult 1 2".
        String sdk = String.join("\n", calls("ULSdk"));
        for (String call : new String[] {"onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy", "onNewIntent", "onActivityResult 1 2", "onConfigurationChanged", "onBackPressed", "onAttachedToWindow"})
            assertTrue(call, sdk.contains(call));
        String unity = String.join("\n", calls("UnityPlayer"));
        // "quit" comes from destroy, "pause" and "resume" from the lifecycle steps above.
        for (String call : new String[] {"pause", "resume", "quit", "configurationChanged", "windowFocusChanged true"})
            assertTrue(call, unity.contains(call));
    }

    @Test public void lowMemoryAndOnlyCriticalTrimTellUnity()
    {
        UnityPlayerActivity activity = launch();
        // TRIM_MEMORY_RUNNING_LOW is below the level at which Unity is told.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertFalse(calls("UnityPlayer").contains("lowMemory"));
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onLowMemory();
        // Two lowMemory calls: one from the critical trim, one from onLowMemory.
        assertEquals(2, calls("UnityPlayer").stream().filter("lowMemory"::equals).count());
    }

    @Test public void inputGoesToUnityAfterTheSdkSeesKeys()
    {
        UnityPlayerActivity activity = launch();
        // Clearing drops the launch calls, so only input handling is compared.
        ShadowLog.clear();
        // This constructor (characters "ab") makes an ACTION_MULTIPLE event.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE)));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 2, 0));
        activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 2, 0));
        // Lines tagged "Unity" are dropped; the regex cuts each message to its tag and the action
        // name taken from "action=" in the event's text.
        List<String> seen = ShadowLog.getLogs().stream().filter(item -> !item.tag.equals("Unity"))
                .map(item -> item.tag + " " + item.msg.replaceAll(" .*action=(\\w+).*", " $1")).collect(Collectors.toList());
        // Each key goes first to the SDK, which does not consume it here, then to Unity, whose
        // result dispatchKeyEvent returns; touch and generic motion go to Unity only.
        assertEquals(List.of("ULSdk dispatchKeyEvent ACTION_MULTIPLE", "UnityPlayer injectEvent ACTION_MULTIPLE",
                "ULSdk dispatchKeyEvent ACTION_DOWN", "UnityPlayer injectEvent ACTION_DOWN",
                "ULSdk dispatchKeyEvent ACTION_UP", "UnityPlayer injectEvent ACTION_UP",
                "UnityPlayer injectEvent ACTION_DOWN", "UnityPlayer injectEvent ACTION_HOVER_MOVE"), seen);
    }

    @Test public void notchProbes()
    {
        UnityPlayerActivity activity = launch();
        // No notch is reported by default.
        assertFalse(UnityPlayerActivity.hasNotchScreen(activity));
        ShadowSystemProperties.override("ro.miui.notch", "1");
        // The MIUI notch property alone is not enough.
        assertFalse(UnityPlayerActivity.hasNotchScreen(activity));
        ShadowBuild.setManufacturer("Xiaomi");
        // The manufacturer must also be Xiaomi.
        assertTrue(UnityPlayerActivity.hasNotchScreen(activity));
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // On OPPO the heteromorphism system feature is enough.
        assertTrue(UnityPlayerActivity.hasNotchScreen(activity));
    }
}
