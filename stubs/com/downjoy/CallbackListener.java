// Stand-in for the login and payment SDK's callback class, which no registry serves: each callback
// does nothing unless the caller overrides it.
package com.downjoy;

import android.os.Bundle;

public class CallbackListener {
    public void onLoginSuccess(Bundle bundle) {
    }

    public void onLoginError(DownjoyError error) {
    }

    public void onError(Error error) {
    }

    public void onSwitchAccountAndRestart() {
    }

    public void onPaymentError(DownjoyError error, String orderNo) {
    }

    public void onPaymentSuccess(String orderNo) {
    }

    public void onRechargeError(DownjoyError error, String rechargeNo) {
    }

    public void onRechargeSuccess(String rechargeNo) {
    }
}
