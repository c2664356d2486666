// Stand-in for the login and payment SDK, which no registry serves; sign-in and billing services
// are not rebuilt. Login is a plain dialog that asks for an account name. Payment always answers
// unpaid.
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import java.util.UUID;

public class Downjoy {
    public static final String TAG = "Downjoy";
    public static final int ERROR_EMPTY_NAME = 101;
    public static final int ERROR_UNPAID = 201;

    private static Downjoy instance;

    public final String merchantId;
    public final String appId;
    public final String serverSeqNum;
    public final String appKey;
    public boolean iconAfterLogined;
    public int initLocation;
    public boolean restartOnSwitchAccount;

    protected Downjoy(String merchantId, String appId, String serverSeqNum, String appKey) {
        this.merchantId = merchantId;
        this.appId = appId;
        this.serverSeqNum = serverSeqNum;
        this.appKey = appKey;
    }

    public static synchronized Downjoy getInstance(Context context, String merchantId,
                                                   String appId, String serverSeqNum,
                                                   String appKey) {
        if (instance == null) {
            instance = new Downjoy(merchantId, appId, serverSeqNum, appKey);
        }
        return instance;
    }

    public void showDownjoyIconAfterLogined(boolean show) {
        iconAfterLogined = show;
    }

    public void setInitLocation(int location) {
        initLocation = location;
    }

    public void setRestartOnSwitchAccount(boolean restart) {
        restartOnSwitchAccount = restart;
    }

    public void openLoginDialog(Activity activity, final CallbackListener listener) {
        final EditText name = new EditText(activity);
        new AlertDialog.Builder(activity).setTitle("Account name").setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String user = name.getText().toString().trim();
                        if (user.isEmpty()) {
                            listener.onLoginError(
                                    new DownjoyError(ERROR_EMPTY_NAME, "The account name is empty"));
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("dj_mid", String.valueOf(user.hashCode() & 0x7fffffff));
                        bundle.putString("dj_username", user);
                        bundle.putString("dj_nickname", user);
                        bundle.putString("dj_token", UUID.randomUUID().toString());
                        listener.onLoginSuccess(bundle);
                    }
                }).show();
    }

    public void openPaymentDialog(Context context, float money, String productName,
                                  String extInfo, CallbackListener listener) {
        Log.i(TAG, "payment money=" + money + " product=" + productName + " extInfo=" + extInfo);
        String orderNo = "DJ" + System.currentTimeMillis();
        listener.onPaymentError(new DownjoyError(ERROR_UNPAID, "The payment was not made"), orderNo);
    }

    public void resume(Activity activity) {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
        synchronized (Downjoy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
