// Stand-in for the cocos2d-x engine's Cocos2dxActivity, which no registry serves and which is not
// rebuilt here: only the members that Worldcup calls. There is no GL thread; the main looper plays it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }

    /** Runs the runnable after the current UI work, as the engine's GL thread would run it later. */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
