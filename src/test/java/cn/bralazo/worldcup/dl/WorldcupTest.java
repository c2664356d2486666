/*
 * Drives the Worldcup activity under Robolectric the way the Lua side does: it calls Worldcup's
 * static entry points with an integer handle, then reads back what the Lua bridge logged. Each
 * test starts from a fresh activity, and helpers run the main looper before reading logs or
 * dialogs, because Worldcup posts its dialogs and replies onto the UI thread. Each reply is
 * checked as a pair of bridge lines, the call with the handle and value and then the release of
 * that handle. Actions that exit are wrapped in ExitGuard.statusOf and must report status 0 and
 * leave the activity finishing.
 */
package cn.bralazo.worldcup.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.VideoView;

import cn.bralazo.exitguard.ExitGuard;
import cn.bralazo.worldcup.ServerPushService;
import cn.bralazo.worldcup.URLActivity;
import cn.bralazo.worldcup.VideoViewActivity;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What Lua asks of Worldcup, driven as Lua drives it: Worldcup's static methods with a handle. */
@RunWith(RobolectricTestRunner.class)
public class WorldcupTest {
    /**
     * Shared back-key events; the held-key repeat is derived from BACK_DOWN with changeTimeRepeat
     * rather than built separately.
     */
    private static final KeyEvent BACK_DOWN = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    private static final KeyEvent BACK_UP = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

    /**
     * Kept so the lifecycle test can pause, stop and destroy the same instance that setup()
     * resumed.
     */
    private ActivityController<Worldcup> controller;
    private Worldcup worldcup;

    @Before
    public void start() {
        // setup() runs the activity through resume, so the SDK has already logged "resume" before
        // any test body runs.
        controller = Robolectric.buildActivity(Worldcup.class).setup();
        worldcup = controller.get();
    }

    /**
     * Runs everything queued on the main looper, which is where Worldcup's posted dialogs and Lua
     * replies actually execute.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a tag logged, in order, once the queued work has run. */
    private static List<String> log(String tag) {
        idle();
        List<String> lines = new ArrayList<>();
        // Lines come back in the order they were logged and pile up within a test, so a second
        // reply in the same test sits at indices 2 and 3.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static List<String> lua() {
        return log(Cocos2dxLuaJavaBridge.TAG);
    }

    /** The bridge's lines for one reply to Lua: the call, then the release of its handle. */
    private static List<String> reply(int handle, String value) {
        // For example, reply(4, "playFinished") gives "callLuaFunctionWithString(4, playFinished)"
        // followed by "releaseLuaFunction(4)".
        return Arrays.asList("callLuaFunctionWithString(" + handle + ", " + value + ")",
                "releaseLuaFunction(" + handle + ")");
    }

    private static AlertDialog latestDialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        // The looper is run after the click so that any work the button's listener posted has
        // finished before the test asserts.
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void startSetsInstanceServiceScreenAndSdk() {
        // The activity sets both static fields to itself, which is how the static Lua entry points
        // reach it.
        assertSame(worldcup, Worldcup.instance);
        assertSame(worldcup, Worldcup.context);
        assertEquals(ServerPushService.class.getName(),
                shadowOf(worldcup).getNextStartedService().getComponent().getClassName());
        assertTrue((worldcup.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The SDK is built from fixed configuration strings and options; these checks pin those
        // values.
        Downjoy sdk = worldcup.downjoy;
        assertEquals(Arrays.asList("YOUR_MERCHANT_ID", "YOUR_APP_ID", "1", "YOUR_APP_KEY"),
                Arrays.asList(sdk.merchantId, sdk.appId, sdk.serverSeqNum, sdk.appKey));
        assertTrue(sdk.iconAfterLogined);
        assertEquals(6, sdk.initLocation);
        assertTrue(sdk.restartOnSwitchAccount);
    }

    @Test
    public void backKeyOpensOneExitDialogWhoseCancelClosesAndOkExits() {
        // A press, a held repeat (repeat count 1) and a release are all consumed, yet together
        // they show only one dialog.
        assertTrue(worldcup.dispatchKeyEvent(BACK_DOWN));
        assertTrue(worldcup.dispatchKeyEvent(KeyEvent.changeTimeRepeat(BACK_DOWN, 0, 1)));
        assertTrue(worldcup.dispatchKeyEvent(BACK_UP));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = latestDialog();
        assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());
        assertEquals("系统提示", shadowOf(dialog).getTitle());
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // Cancel only dismisses the dialog; the activity keeps running.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(worldcup.isFinishing());

        // A new press builds a fresh dialog, and its OK button exits with status 0.
        worldcup.dispatchKeyEvent(BACK_DOWN);
        AlertDialog again = latestDialog();
        assertEquals(Integer.valueOf(0),
                ExitGuard.statusOf(() -> click(again, DialogInterface.BUTTON_POSITIVE)));
        assertTrue(worldcup.isFinishing());
    }

    @Test
    public void exitGameBuildsItsDialogOnTheUiThread() throws InterruptedException {
        // exitGame is called from a non-UI thread, so the dialog only appears once the main looper
        // runs; that is why no dialog exists before latestDialog().
        Thread gl = new Thread(Worldcup::exitGame);
        gl.start();
        gl.join();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog dialog = latestDialog();
        assertEquals("游戏即将退出", shadowOf(dialog).getMessage());
        // The exit notice has one button: the negative slot is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(Integer.valueOf(0),
                ExitGuard.statusOf(() -> click(dialog, DialogInterface.BUTTON_POSITIVE)));
        assertTrue(worldcup.isFinishing());
    }

    @Test
    public void playVideoPlaysThePathAndTellsLuaWhenItEnds() {
        Worldcup.playVideo("/sdcard/intro.mp4", 4);
        Intent started = shadowOf(worldcup).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), started.getComponent().getClassName());
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, started)
                .setup().get();
        // The video activity puts its VideoView as the first child of the content frame.
        ViewGroup content = video.findViewById(android.R.id.content);
        ShadowVideoView view = shadowOf((VideoView) content.getChildAt(0));
        assertEquals("/sdcard/intro.mp4", view.getVideoPath());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());

        // Back is swallowed while the video plays, so only completion can end it.
        video.dispatchKeyEvent(BACK_DOWN);
        video.dispatchKeyEvent(BACK_UP);
        assertFalse(video.isFinishing());

        // Completion, even with a null player, sends "playFinished" to the handle and finishes the
        // video activity.
        view.getOnCompletionListener().onCompletion(null);
        assertEquals(reply(4, "playFinished"), lua());
        assertTrue(video.isFinishing());
    }

    @Test
    public void getVerisonSendsTheManifestVersionName() {
        Worldcup.getVerison(5);
        // The value comes from the manifest's versionName.
        assertEquals(reply(5, "1.0"), lua());
    }

    @Test
    public void showAlertSendsThePressedButton() {
        // label1 fills the positive button and label2 the negative one.
        String labels = "{\"label1\":\"Yes\",\"label2\":\"No\"}";
        Worldcup.showAlert("Title", "Message", labels, 61);
        AlertDialog first = latestDialog();
        assertEquals("Title", shadowOf(first).getTitle());
        assertEquals("Message", shadowOf(first).getMessage());
        assertEquals("Yes", first.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("No", first.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        click(first, DialogInterface.BUTTON_POSITIVE);
        // Positive replies "1"; the negative press below replies "2".
        assertEquals(reply(61, "1"), lua());

        Worldcup.showAlert("Title", "Message", labels, 62);
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(reply(62, "2"), lua().subList(2, 4));
    }

    @Test
    public void showAlertWithOneLabelOrNoJsonShowsOneButton() {
        // With only label1 given, the negative button is hidden.
        Worldcup.showAlert("T", "M", "{\"label1\":\"OK\"}", 63);
        AlertDialog one = latestDialog();
        assertEquals("OK", one.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(View.GONE, one.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // Labels that are not JSON still show a fresh dialog, with one button.
        Worldcup.showAlert("T", "M", "not json", 64);
        AlertDialog plain = latestDialog();
        assertTrue(plain != one && plain.isShowing());
        assertEquals(View.GONE, plain.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    /**
     * While the login dialog is open Worldcup.isCannotPause is true, and it is cleared once OK is
     * pressed.
     */
    private static void logIn(int handle, String name) {
        Worldcup.login(handle);
        AlertDialog dialog = latestDialog();
        assertTrue(Worldcup.isCannotPause);
        ((EditText) shadowOf(dialog).getView()).setText(name);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(Worldcup.isCannotPause);
    }

    @Test
    public void loginSendsTheAccountOrNull() throws Exception {
        logIn(7, "alice");
        List<String> lines = lua();
        String call = lines.get(0);
        // Cuts the JSON object out of the call line, from the first '{' to the last '}'.
        JSONObject json = new JSONObject(call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1));
        assertEquals("alice", json.getString("username"));
        assertEquals("alice", json.getString("nickname"));
        assertTrue(json.getString("userid").matches("\\d+"));
        assertFalse(json.getString("token").isEmpty());
        assertEquals("releaseLuaFunction(7)", lines.get(1));

        // An empty name replies the literal null instead of an account object.
        logIn(8, "");
        assertEquals(reply(8, "null"), lua().subList(2, 4));
    }

    @Test
    public void unpaidChargeAlertsToastsAndReplies() throws Exception {
        // The money 6 is read as a float, so the SDK logs it as 6.0.
        Worldcup.charge("{\"money\":6,\"productname\":\"gold\",\"privateInfo\":\"p1\"}", 9);
        assertTrue(log(Downjoy.TAG).contains("payment money=6.0 product=gold extInfo=p1"));
        // The SDK reports error 201 with an order number of "DJ" followed by digits, and Worldcup
        // shows that text in a dialog.
        assertTrue(shadowOf(latestDialog()).getMessage().toString()
                .matches("onPaymentError:201 ,errorMsg:The payment was not made,\n  orderNo=DJ\\d+"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Lua gets "{}" even though the payment failed.
        assertEquals(reply(9, "{}"), lua());
    }

    /** A payment SDK that answers paid: only tests may set one. */
    private static class PaidDownjoy extends Downjoy {
        String request;

        PaidDownjoy() {
            // Empty credentials are enough because the constructor's values are never used by the
            // override.
            super("", "", "", "");
        }

        @Override
        public void openPaymentDialog(Context context, float money, String productName,
                                      String extInfo, CallbackListener listener) {
            // Joins the arguments with "|"; defaults of 0 and two empty strings give "0.0||".
            request = money + "|" + productName + "|" + extInfo;
            listener.onPaymentSuccess("order-1");
        }
    }

    @Test
    public void paidChargeWithUnreadableJsonUsesDefaults() throws Exception {
        PaidDownjoy paid = new PaidDownjoy();
        // charge reads the downjoy field when it is called, so swapping the field here redirects
        // the payment.
        worldcup.downjoy = paid;
        Worldcup.charge("not json", 10);
        assertEquals("0.0||", paid.request);
        assertEquals(reply(10, "{}"), lua());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openUrlHandsTheAddressToTheBrowserAndEnds() {
        String url = "https://localhost/update.apk";
        // openURL hands the address to URLActivity, exits with status 0 and finishes Worldcup.
        assertEquals(Integer.valueOf(0), ExitGuard.statusOf(() -> Worldcup.openURL(url)));
        assertTrue(worldcup.isFinishing());
        Intent open = shadowOf(worldcup).getNextStartedActivity();
        assertEquals(URLActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(url, open.getStringExtra("url"));
        // NO_HISTORY keeps URLActivity off the back stack.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

        // Only create() is needed: URLActivity starts the VIEW intent and finishes within
        // onCreate.
        URLActivity activity = Robolectric.buildActivity(URLActivity.class, open).create().get();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds an available NetworkInfo whose detailed state has the same name as its coarse state.
     */
    private static NetworkInfo network(int type, NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                type, 0, true, state);
    }

    @Test
    public void checkNetWorkStateSendsNoneMobileOrWifi() {
        ShadowConnectivityManager connectivity =
                shadowOf(worldcup.getSystemService(ConnectivityManager.class));
        // Disconnected wifi and no mobile network give 0.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(0, worldcup.getNetWorkState());
        // Connected mobile gives 1.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        assertEquals(1, worldcup.getNetWorkState());
        // Wifi that is only connecting gives 2 here, ahead of the connected mobile network, and
        // CheckNetWorkState sends it to Lua as {"state":2}.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING));
        Worldcup.CheckNetWorkState(11);
        assertEquals(reply(11, "{\"state\":2}"), lua());
    }

    @Test
    public void resumePauseAndDestroyReachTheSdk() {
        // Stop adds nothing to the SDK log: after the resume from setup(), only pause and destroy
        // are logged.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("resume", "pause", "destroy"), log(Downjoy.TAG));
        // Destroy drops the activity's reference to the SDK.
        assertNull(worldcup.downjoy);
    }
}
