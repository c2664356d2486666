/*
 * Hosts the Cocos2d-x game and serves as the bridge between its Lua scripts and Android and the
 * account and payment SDK. Lua calls the static entry points with a Lua function id, which is
 * saved in a field. The work then moves to the UI thread for dialogs, activities and SDK calls,
 * and the result is posted back to the GL thread. There it is passed to Lua as a string and the id
 * is released, so each id answers at most once. Every static entry point dereferences instance, so
 * onCreate must have run first, and it also creates the SDK object that login and charge use.
 */
package cn.bralazo.worldcup.dl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.bralazo.worldcup.ServerPushService;
import cn.bralazo.worldcup.URLActivity;
import cn.bralazo.worldcup.VideoViewActivity;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.downjoy.util.Util;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single game activity; the static fields below are shared across all bridge calls, so a second
 * call of the same kind overwrites the saved id of the first.
 */
public class Worldcup extends Cocos2dxActivity {
    /**
     * Set in onCreate and used by every static method to reach the activity; it is null until
     * then.
     */
    public static Worldcup instance;

    /**
     * 支付成功
     */
    private static final int PAY_SUCCESS = 0;
    /**
     * 支付失败
     */
    private static final int PAY_FAILED = 1;
    /**
     * 支付取消( 关闭支付页面)
     */
    private static final int PAY_CANCLE = 2;
    /**
     * 登录成功
     */
    private static final int LOGIN_SUCCESS = 3;
    /**
     * 登录失败
     */
    private static final int LOGIN_FAILED = 4;
    /**
     * 点太快了
     */
    private static final int BUISY = 5;
    /**
     * 没有初始化sdk的时候提示
     */
    private static final int NO_INIT = 6;
    /**
     * 登陆取消
     */
    private static final int LOGIN_CANCEL = 7;

    /**
     * 获取用户信息失败
     */
    private static final int ERROR_GET_USERINFO = 8;

    static {
        // Loads the native game library when the class is first loaded, before onCreate runs.
        System.loadLibrary("game");
    }

    /**
     * Raised when the login dialog opens and lowered by the login success and both error
     * callbacks; the switch-account callback leaves it as is.
     */
    public static boolean isCannotPause = false;
    /**
     * 需要跳转
     */
    public static Intent intent;
    /**
     * Written on the UI thread by getVerison and read later on the GL thread when the result is
     * handed to Lua.
     */
    private static String version = "";

    /**
     * Lua handler for the most recent showAlert, answered with "1" or "2" by nativeListener.
     */
    private static int luaFunc ;
    private static int getVersionFunctionid;
    static int loginFunctionId;
    private static int chargeFunctionid;
    /**
     * Lua handler saved by playVideo and answered once by VideoPlayFinish.
     */
    public static int videoPlayfunciotnId = 0;
    public static String updateUrl = "";
    /**
     * Login result text, kept here between loginCallBackToLua and its GL-thread runnable; null
     * means login failed.
     */
    public static String jsonStr;

    public static Context context;

    /**
     * 应用 id
     */
    String appid = "YOUR_APP_ID";
    /**
     * 应用 key
     */
    String appkey = "YOUR_APP_KEY";
    /**
     * 商户 id
     */
    String merchantId = "YOUR_MERCHANT_ID";

    /**
     * 服务器编号
     */
    String serverSeqNum = "1";

    public boolean isDebugMode = false;

    /**
     * Created by sdkinit and set back to null in onDestroy, which is why the lifecycle methods
     * check it first.
     */
    public Downjoy downjoy = null;

    /**
     * 订单号
     */
    public String orderid = "";

    /**
     * Lua handler for CheckNetWorkState, answered by callBackTolua.
     */
    public int luaFunctionid = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The superclass sets up the GL view first, and instance and context are then assigned
        // before sdkinit, which passes context to the SDK.
        super.onCreate(savedInstanceState);
        instance = this;
        context = this;

        // 启动推送服务
        Intent intent = new Intent(this, ServerPushService.class);
        // The push service is started again on each onCreate.
        startService(intent);

        /**
         * 保持屏幕常亮
         */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 初始化 SDK
        sdkinit();

    }

    /**
     * Saves the Lua handler, configures the video screen with the file path and no skipping, and
     * opens it with a fade transition.
     */
    public static void playVideo(String path, int functionId) {
        videoPlayfunciotnId = functionId;
        VideoViewActivity.setPath(path);
        VideoViewActivity.setNoSkip(true);
        if (instance == null) {
            Log.d("playVedio", " instance is null");
        } else {
            Log.d("playVedio", "instance is not null");
        }
        // The null check above only logs, so this line needs onCreate to have run.
        intent = new Intent(instance, VideoViewActivity.class);
        instance.startActivity(intent);
        instance.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Answers the handler saved by playVideo with "playFinished" on the GL thread, where Lua runs,
     * then releases it.
     */
    public static void VideoPlayFinish() {
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                        videoPlayfunciotnId, "playFinished");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(videoPlayfunciotnId);
            }
        });

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is always consumed, so it never reaches the default finish behavior.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first ACTION_DOWN opens the dialog; key-up and repeat events from holding
            // the key do not open further copies.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                instance.showExitDialog(instance);
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }

    }

    /**
     * 退出对话框
     *
     * @param context
     */

    public void showExitDialog(Context context) {

        // Asks before quitting; the positive button finishes the activity and then ends the
        // process, and the negative button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setIcon(R.drawable.icon);

        builder.setTitle(getString(R.string.systemInfo));

        builder.setMessage(getString(R.string.isExit));

        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Worldcup.this.finish();

                        System.exit(0);

                    }

                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }

                });
        Dialog dialog = builder.create();

        dialog.show();

    }

    /**
     * 退出游戏对话框
     */
    public void dialog() {
        // Same flow as showExitDialog, but with the exit-game message and no cancel button; it
        // builds on the static context set in onCreate.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setIcon(R.drawable.icon);

        builder.setTitle(getString(R.string.systemInfo));

        builder.setMessage(getString(R.string.exitGame));

        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Worldcup.this.finish();

                        System.exit(0);

                    }

                });

        Dialog dialog = builder.create();

        dialog.show();

    }

    /**
     * Lets Lua open the exit prompt, posted to the UI thread because the dialog must be built and
     * shown there.
     */
    public static void exitGame() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.dialog();
            }
        });
    }

    /**
     * 返回版本号
     */
    public static String getVersionAndroid() {
        // Returns the manifest versionName, for example "1.2.0"; a missing name or any lookup
        // exception yields "".
        String v = "";
        try {

            if (instance == null) {
                Log.d("cocos2dx", "instance null");
            }
            PackageManager pm = getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getContext().getPackageName(),
                    0);
            v = pi.versionName;

            if (v == null || v.length() <= 0) {
                v = "";
            }

        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);

        }
        return v;
    }

    /**
     * Reads the version on the UI thread, then returns it to the saved Lua handler on the GL
     * thread and releases the handler.
     */
    public static void getVerison(int functionid) {

        getVersionFunctionid = functionid;
        instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                version = getVersionAndroid();
                // Posted only once version is set, so Lua never gets an empty or stale one.
                instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                getVersionFunctionid, version);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(getVersionFunctionid);
                    }
                });
            }
        });
    }

    /**
     * The label argument is JSON; {"label1":"OK"} gives one button, and
     * {"label1":"OK","label2":"Cancel"} gives two.
     */
    public static void showAlert(final String title,
                                 final String message,
                                 final String label,
                                 final int listener) {
        luaFunc = listener;
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String label1 = "";
                String label2 = "";
                try {
                    JSONObject json = new JSONObject(label);
                    label1 = json.getString("label1");
                    // label2 is read only when the object has more than one key; if parsing fails,
                    // the labels keep the values already read, or "".
                    if (json.length() > 1) {
                        label2 = json.getString("label2");
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                instance.nativeDialog(title, message, label1, label2);
            }
        });

    }

    /**
     * The positive button reports "1" and the optional negative button reports "2" through
     * nativeListener; only a button press reaches Lua.
     */
    public void nativeDialog(String title, String message, String label1,
                             String label2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);

        builder.setIcon(R.drawable.icon);

        builder.setTitle(title);

        builder.setMessage(message);

        builder.setPositiveButton(label1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                instance.nativeListener("1");
            }
        });

        // An empty label2 means a single-button dialog.
        if (!"".equals(label2)) {
            builder.setNegativeButton(label2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    instance.nativeListener("2");
                }
            });
        }

        Dialog dialog = builder.create();

        dialog.show();

    }

    /**
     * Passes the button code to the handler saved in luaFunc on the GL thread, then releases it so
     * a later showAlert must supply a new one.
     */
    public void nativeListener(final String returnCode) {

        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,
                        returnCode);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
            }
        });
    }

    /**
     * 初始化 SDK
     */
    private void sdkinit() {
        // Builds the SDK from the merchant id, app id, server number and key fields; this runs
        // from onCreate, before any login or charge call.
        Log.d("===========", "======sdk初始化 merchantId＝" + merchantId);
        downjoy = Downjoy.getInstance(context, merchantId, appid, serverSeqNum,
                appkey);
        // 登录后显示悬浮图标
        downjoy.showDownjoyIconAfterLogined(true);

        // 设置欢迎界面位置
        downjoy.setInitLocation(6);

        // 切换账号时重启
        downjoy.setRestartOnSwitchAccount(true);

    }

    // ----登录
    public static void login(int functionid) {
        // The flag and the saved id are set before the dialog is posted, so they are in place when
        // any callback arrives.
        isCannotPause = true;
        loginFunctionId = functionid;

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.downjoy.openLoginDialog(instance,
                        new CallbackListener() {

                            @Override
                            public void onLoginSuccess(Bundle bundle) {

                                isCannotPause = false;
                                // The SDK returns the account under dj_* bundle keys, which are
                                // renamed here, e.g. dj_mid becomes userid in
                                // {"userid":...,"username":...,"nickname":...,"token":...}.
                                String memberId = bundle.getString("dj_mid");
                                String username = bundle
                                        .getString("dj_username");
                                String nickname = bundle
                                        .getString("dj_nickname");
                                String token = bundle.getString("dj_token");
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("userid", memberId);
                                    json.put("username", username);
                                    json.put("nickname", nickname);
                                    json.put("token", token);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                instance.loginCallBackToLua(loginFunctionId, json);

                            }

                            @Override
                            public void onLoginError(DownjoyError error) {
                                isCannotPause = false;
                                Log.d("============", "=======onLoginError");
                                super.onLoginError(error);
                                // A null json makes Lua receive a null string, which is how
                                // failure is reported; onError below does the same.
                                instance.loginCallBackToLua(loginFunctionId, null);
                            }

                            @Override
                            public void onError(Error error) {
                                isCannotPause = false;
                                Log.d("============", "=======onError");
                                super.onError(error);
                                instance.loginCallBackToLua(loginFunctionId, null);
                            }

                            @Override
                            public void onSwitchAccountAndRestart() {
                                Log.e("===========这个接口哪里给回调了，净瞎扯=",
                                        "====sdk账号切换重启回调接口");
                                // Only the superclass handling runs here; Lua is not called and
                                // the flag is not reset.
                                super.onSwitchAccountAndRestart();
                            }
                        });
            }
        });

    }

    /**
     * Turns the login result into text, or null for failure, then calls the Lua handler on the GL
     * thread and releases it.
     */
    public void loginCallBackToLua(final int functionid, JSONObject json) {
        if (json != null) {
            jsonStr = json.toString();
        } else {
            jsonStr = null;
        }

        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionid,
                        jsonStr);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(functionid);
            }
        });

    }

    // ---充值
    public static void charge(final String jsonStr,
                              final int luaCallBackFunction) throws JSONException {
        // Saved before posting, so payCallbackToLua can find the handler when the SDK reports
        // back.
        chargeFunctionid = luaCallBackFunction;
        instance.runOnUiThread(new Runnable() {
            public void run() {
                float money = 0;// 总价钱
                String productName = "";// 商品名
                String extInfo = "";// 订单附加信息
                JSONObject json;
                try {
                    // Expects {"money":6,"productname":"...","privateInfo":"..."}; money is read
                    // as an int and widened, so 6 becomes 6.0f.
                    json = new JSONObject(jsonStr);
                    money = json.getInt("money");
                    productName = json.getString("productname");
                    extInfo = json.getString("privateInfo");
                } catch (JSONException e1) {
                    // On a parse error, fields read before the error keep their values, the rest
                    // stay 0 or "", and the payment dialog is still opened.
                    e1.printStackTrace();
                }

                instance.downjoy.openPaymentDialog(context, money, productName,
                        extInfo, new CallbackListener() {

                            /**
                             * 支付失败
                             */
                            @Override
                            public void onPaymentError(DownjoyError error,
                                                       String payNo) {
                                int errorCode = error.getMErrorCode();
                                String errorMsg = error.getMErrorMessage();
                                Util.alert(instance, "onPaymentError:"
                                        + errorCode + " ,errorMsg:" + errorMsg
                                        + ",\n  orderNo=" + payNo);
                                // The payment outcome is shown to the user as a toast, through a
                                // handler code, and Lua gets payCallbackToLua's reply.
                                handler.sendEmptyMessage(PAY_FAILED);
                                instance.payCallbackToLua(false);
                                Log.d("=========", "======onPaymentError=");

                            }

                            /**
                             * 支付成功
                             */
                            @Override
                            public void onPaymentSuccess(String payNo) {
                                handler.sendEmptyMessage(PAY_SUCCESS);
                                instance.payCallbackToLua(true);
                                Log.d("=========", "======onPaymentSuccess=");

                            }

                            /**
                             * 充值异常
                             */
                            @Override
                            public void onRechargeError(DownjoyError error,
                                                        String rechargeNo) {
                                // The recharge callbacks and onError below only log; they neither
                                // show a toast nor call Lua.
                                Log.d("=========", "======onRechargeError=");
                            }

                            @Override
                            public void onRechargeSuccess(String rechargeNo) {
                                Log.d("=========", "======onRechargeSuccess=");
                            }

                            @Override
                            public void onError(Error err) {
                                String erroeMessage = err.getMessage();
                                Log.e("===========", "====支付 erroeMessage＝"
                                        + erroeMessage);
                            }
                        });
            }
        });

    }

    /**
     * 产生调用的lua的json
     */
    public void payCallbackToLua(final boolean isSuccess) {
        // Calls the saved charge handler on the GL thread with the JSON text, then releases it.
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                String jsonStr = json.toString();

                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                        chargeFunctionid, jsonStr);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(chargeFunctionid);
            }
        });
    }

    // 提示消息
    static Handler handler = new Handler() {
        // Turns the result codes from the constants above into short toast messages; an unlisted
        // code shows an empty toast.
        public void handleMessage(Message msg) {
            String str = "";

            switch (msg.what) {
                case PAY_SUCCESS:// 支付成功
                    str = "支付成功";
                    break;
                case PAY_FAILED:
                    str = "支付失败";
                    break;
                case PAY_CANCLE:// 退出支付页面
                    str = "退出支付页面";
                    break;
                case LOGIN_SUCCESS:// 登陆成功
                    str = "登录成功";
                    break;

                case LOGIN_FAILED:// 登陆失败
                    str = "登录失败";
                    break;

                case LOGIN_CANCEL:// 取消登陆
                    str = "取消登录";
                    break;
                case ERROR_GET_USERINFO:// 获取用户信息失败
                    str = "获取用户信息失败";
                    break;
                case BUISY:
                    str = "点太快小心手机坏掉";
                    break;
                case NO_INIT:
                    str = "sdk没有初始化";
                    break;
                default:
                    break;
            }
            Toast.makeText(instance, str, Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * 打开 url
     */
    public static void openURL(String urlstr) {
        // The URL is kept in updateUrl, read by the UI-thread runnable, and passed as the "url"
        // extra.
        updateUrl = urlstr;
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(instance, URLActivity.class);
                intent.putExtra("url", updateUrl);
                // 定义一个启动模式
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                instance.startActivity(intent);
                // The game activity finishes and the process ends right after the URL screen is
                // launched, so NO_HISTORY keeps that screen out of the back stack.
                instance.finish();
                System.exit(0);
            }
        });
    }

    /**
     * 返回网路连接状态 0 为没有网络 1 为 gprs 2 为wifi
     */
    public int getNetWorkState() {
        // WiFi is checked before mobile, so when both are up the result is 2; a CONNECTING state
        // also counts as connected, and 0 means neither.
        int netType = 0;
        ConnectivityManager conManager = (ConnectivityManager) instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfoWifi = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfoWifi != null) {
            NetworkInfo.State state = networkInfoWifi.getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                netType = 2;
                // 表示处于连接中或连接
                return netType;
            }
        }
        NetworkInfo networkInfoMobile = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfoMobile != null) {
            NetworkInfo.State state = networkInfoMobile.getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                netType = 1;
                return netType;
            }
        }
        return netType;
    }

    /**
     * Reports the network as {"state":n}, where n is 0, 1 or 2 from getNetWorkState; the check
     * runs on the UI thread and the reply goes through callBackTolua.
     */
    public static void CheckNetWorkState(int functionid) {
        instance.luaFunctionid = functionid;
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int state = instance.getNetWorkState();
                JSONObject json = new JSONObject();
                try {
                    json.put("state", state);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                instance.callBackTolua(json.toString());
            }
        });
    }

    /**
     * Calls the handler saved in luaFunctionid on the GL thread, then releases it.
     */
    public void callBackTolua(final String jsonStr) {
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionid,
                        jsonStr);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionid);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume and pause to the SDK while it exists; after onDestroy clears it, they
        // are skipped.
        if (downjoy != null) {
            downjoy.resume(instance);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (downjoy != null) {
            downjoy.pause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downjoy != null) {
            // Clearing the field after destroy stops later lifecycle calls from using a destroyed
            // SDK object.
            downjoy.destroy();
            downjoy = null;
        }
    }

}
