/*
 * Hosts the Unity player as the activity's content view and bridges it to the ULSdk reflection
 * layer. Most lifecycle, activity-result, configuration and back callbacks are passed to the
 * ULSdkReflecter singleton, while key, touch and motion input is injected into the player. Game
 * calls arrive as JSON command strings through the public UL and Exit/Open methods and leave
 * through request; SDK replies come back through the listener registered in onCreate and reach
 * Unity on the IAPResponse object. onCreate must run before any other callback, because it creates
 * mUnityPlayer and initialises the SDK that the others use.
 */
package com.calronia.happyrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import cn.ulsdk.reflecter.ULSdkListener;
import cn.ulsdk.reflecter.ULSdkReflecter;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityPlayerActivity extends Activity
{
    /**
     * Created in onCreate; callbacks that use it assume onCreate has already run.
     */
    protected UnityPlayer mUnityPlayer;
    protected Context context;
    protected Activity activity;

    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features have to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        // Rewrites the "unity" extra before the player is constructed; the base hook returns it
        // unchanged, so subclasses can alter the arguments here.
        getIntent().putExtra("unity", updateUnityCommandLineArguments(getIntent().getStringExtra("unity")));
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);

        mUnityPlayer.requestFocus();

        activity = this;
        context = this;
        Log.e("Unity", "UnityPlayerActivity    onCreate", null);
        // Every SDK reply is logged and handed to the DoAdResult method of the IAPResponse object
        // in Unity, unchanged.
        ULSdkReflecter.getInstance().onCreate(this, new ULSdkListener() {
            public void onResponse(String data) {
                Log.e("Unity", "IAPRequest :" + data, null);
                UnityPlayer.UnitySendMessage("IAPResponse", "DoAdResult", data);
            }
        }, mUnityPlayer);

        // Sent right after initialisation, so it is the first request the SDK receives from this
        // activity.
        ULSdkReflecter.getInstance().request("{\"cmd\":\"/c/setVersion\",\"data\":2}");
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        // Keep the latest intent available through getIntent().
        setIntent(intent);
        // Runs after setIntent, so getIntent already returns this intent during the SDK call.
        ULSdkReflecter.getInstance().onNewIntent(intent);
    }


    // Quit Unity
    @Override protected void onDestroy ()
    {
        ULSdkReflecter.getInstance().onDestroy();
        mUnityPlayer.quit();
    super.onDestroy();
    }

    @Override protected void onPause()
    {
        ULSdkReflecter.getInstance().onPause();
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override protected void onResume()
    {
        ULSdkReflecter.getInstance().onResume();
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ULSdkReflecter.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ULSdkReflecter.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ULSdkReflecter.getInstance().onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ULSdkReflecter.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Other trim levels are ignored; only the critical running level is treated like
        // onLowMemory.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
		ULSdkReflecter.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ULSdkReflecter.getInstance().onBackPressed();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ULSdkReflecter.getInstance().onAttachedToWindow();
        // The notch check runs here because getRootWindowInsets returns null until the view is
        // attached, and the cutout test in isAndroidP needs those insets.
        UnityPlayer.UnitySendMessage("IAPResponse", "SetScreenHeteromorphism",hasNotchScreen(activity)?"true":"false");//是否是全面屏
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The SDK sees every key event first; its outcome is ignored and does not stop delivery.
        ULSdkReflecter.getInstance().dispatchKeyEvent(event);
        // ACTION_MULTIPLE events go straight to Unity; the rest go through super, which ends in
        // the onKeyDown and onKeyUp overrides below and reaches Unity that way.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    /*API12*/ public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

    /**
     * Takes a full JSON command string and passes it to the SDK as-is.
     */
    public void ULRequest(String dataStr)
    {
        Log.e("Unity", "IAPRequest :" + dataStr, null);

        ULSdkReflecter.getInstance().request(dataStr);
    }
    public void ULConsumeLog(String itemId, String count, String extra)
    {
        // A non-numeric count throws NumberFormatException before any request is sent.
        int val = Integer.parseInt(count);
        // The sign picks the event and the magnitude is sent, so itemId "gem", count "-5", extra
        // "x" gives {"data":["gameCoinLost","gem","5","x"],"cmd":"/c/megadataServer"}; a count of
        // "0" counts as gameCoinAdd.
        String json = String.format("{\"data\":[\"%s\",\"%s\",\"%d\",\"%s\"],\"cmd\":\"/c/megadataServer\"}", val > 0 ? "gameCoinAdd" : "gameCoinLost", itemId, Math.abs(val), extra);

        Log.e("Unity", "IAPRequest :" + json, null);
        ULSdkReflecter.getInstance().request(json);
    }
    public void ULActionLog(String name)
    {
        // name is inserted without escaping, so a quote in it changes the JSON structure.
        String json = String.format("{\"data\":[\"commonEvent\",\"%s\"],\"cmd\":\"/c/megadataServer\"}", name);
        Log.e("Unity", "IAPRequest :" + json, null);
        ULSdkReflecter.getInstance().request(json);
    }

    /**
     * The data argument is ignored; the command carries no payload.
     */
    public void ExitGame(String data)
    {
        String json = "{\"cmd\":\"/c/exitGame\"}";
        Log.e("Unity", "IAPRequest :" + json, null);
        ULSdkReflecter.getInstance().request(json);
    }
    public void OpenAdvancedSetting(String data)
    {
        String json = "{\"cmd\":\"/c/openAdvancedSetting\"}";
        Log.e("Unity", "IAPRequest :" + json, null);
        ULSdkReflecter.getInstance().request(json);
    }

    public static boolean hasNotchScreen(Activity activity)
    {
        // Checks run left to right and stop at the first true one; the property check yields 0,
        // and so false, on any other manufacturer.
        return getInt("ro.miui.notch", activity) == 1 || hasNotchAtHuawei(activity) || hasNotchAtOPPO(activity) || hasNotchAtVivo(activity) || isAndroidP(activity) != null;
    }


    public static final int VIVO_NOTCH = 0x00000020;//是否有刘海屏
    public static final int VIVO_FILLET = 0x00000008;//是否有圆角
    /**
     * Returns null below API 28, when the decor view or its insets are missing, or when the
     * display has no cutout.
     */
    public static DisplayCutout isAndroidP(Activity activity){
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= 28) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                return rootWindowInsets.getDisplayCutout();
            }
        }
        return null;
    }
    /**
     * Reads a system property by reflection, only on the manufacturer matched by isXiaomi; 0 is
     * the default when the key is absent, and reflection failures print a stack trace and return
     * 0.
     */
    public static int getInt(String key, Activity activity) {
        int ret = 0;
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = activity.getClassLoader();
                @SuppressWarnings("rawtypes") Class clazz = classLoader.loadClass("android.os.SystemProperties");
                Method getInt = clazz.getMethod("getInt", String.class, int.class);
                // getInt is static, so the object passed as receiver is ignored.
                ret = (Integer) getInt.invoke(clazz, key, 0);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
    /**
     * Returns false when the vendor class or method is missing, since any Throwable is swallowed.
     */
    public static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes") Class notchSizeUtil = cl
                    .loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = notchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) hasNotchInScreen.invoke(notchSizeUtil);
        } catch (Throwable e) {
        }
        return ret;
    }
    public static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes") Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            // Asks the feature class about the VIVO_NOTCH flag; any failure leaves the result
            // false.
            ret = (boolean) isFeatureSupport.invoke(ftFeature, VIVO_NOTCH);
        } catch (Throwable e) {
        }
        return ret;
    }
    public static boolean hasNotchAtOPPO(Context context) {
        // Uses the standard system-feature query, so it needs no reflection and cannot fail for a
        // missing class.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    public static boolean isXiaomi() {
        // Exact, case-sensitive comparison with Build.MANUFACTURER.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }
}
