/*
 * Part of the engine stand-in: stubs/native/MyGame.c, which stands in for libMyGame, records here
 * every call that the Java side makes into the game, as "name(arg, arg)", so that a run or a test
 * can read back what the game was told. The app id that the game answers is a setting.
 */
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.List;

public final class NativeCallLog {
    private static final List<String> calls = new ArrayList<String>();

    private NativeCallLog() {
    }

    /** Called by the native library for each call it receives. */
    public static synchronized void record(String call) {
        calls.add(call);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }

    /** The game's app id, as getAppliIdNative answers it: the system property mygame.appId. */
    public static String appId() {
        return System.getProperty("mygame.appId", "1");
    }
}
