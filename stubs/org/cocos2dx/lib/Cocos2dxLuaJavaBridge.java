// Stand-in for the cocos2d-x engine's Lua bridge, which no registry serves and which is not rebuilt
// here. There is no Lua: each call writes one log line, so that a run shows what Lua gets.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "callLuaFunctionWithString(" + luaFunctionId + ", " + value + ")");
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "releaseLuaFunction(" + luaFunctionId + ")");
        return 0;
    }
}
