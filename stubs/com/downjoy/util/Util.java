// Stand-in for the login and payment SDK's alert helper, which no registry serves.
package com.downjoy.util;

import android.app.AlertDialog;
import android.content.Context;

public class Util {
    public static void alert(Context context, String text) {
        new AlertDialog.Builder(context).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
