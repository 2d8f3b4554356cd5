// Stand-in for the Cocos2d-x Lua bridge (org.cocos2dx.lib): there are no Lua scripts here, so each
// call that would reach the Lua side is logged and kept in `calls`, in order, for whoever reads it.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "LuaSide";

    /** "<function id> <value>", "<global function> <value>" or "release <function id>". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private static int record(String call) {
        Log.i(TAG, call);
        calls.add(call);
        return 0;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record(luaFunctionId + " " + value);
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return record(luaFunctionName + " " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return record("release " + luaFunctionId);
    }
}
