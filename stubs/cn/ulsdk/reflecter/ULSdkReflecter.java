// Stand-in for the UL SDK (ads, payments, logs), which can't be had here: each call is logged
// under the tag "ULSdk", and a request is answered as not served: nothing is paid, no ad is shown.
package cn.ulsdk.reflecter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ULSdkReflecter
{
    private static final String TAG = "ULSdk";
    private static final ULSdkReflecter instance = new ULSdkReflecter();
    private ULSdkListener listener;

    public static ULSdkReflecter getInstance() { return instance; }

    public void onCreate(Activity activity, ULSdkListener listener, Object player)
    {
        Log.i(TAG, "onCreate");
        this.listener = listener;
    }

    public void request(String json)
    {
        Log.i(TAG, "request " + json);
        String cmd;
        try {
            cmd = new JSONObject(json).optString("cmd");
        } catch (JSONException e) {
            cmd = "";
        }
        listener.onResponse("{\"cmd\":" + JSONObject.quote(cmd) + ",\"served\":false,\"paid\":false,\"adShown\":false}");
    }

    public void onNewIntent(Intent intent) { Log.i(TAG, "onNewIntent " + intent); }
    public void onDestroy() { Log.i(TAG, "onDestroy"); }
    public void onPause() { Log.i(TAG, "onPause"); }
    public void onResume() { Log.i(TAG, "onResume"); }
    public void onStart() { Log.i(TAG, "onStart"); }
    public void onRestart() { Log.i(TAG, "onRestart"); }
    public void onStop() { Log.i(TAG, "onStop"); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode); }
    public void onConfigurationChanged(Configuration newConfig) { Log.i(TAG, "onConfigurationChanged"); }
    public void onBackPressed() { Log.i(TAG, "onBackPressed"); }
    public void onAttachedToWindow() { Log.i(TAG, "onAttachedToWindow"); }

    public boolean dispatchKeyEvent(KeyEvent event)
    {
        Log.i(TAG, "dispatchKeyEvent " + event);
        return false;
    }
}
