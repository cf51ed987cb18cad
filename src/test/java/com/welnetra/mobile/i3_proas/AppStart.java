/*
 * Test helpers. launch resolves the launcher intent from the package manager, checks that it names
 * IridiumActivity, and brings the activity up. engineCalls and lastEngineCall read back the
 * messages logged under the "IridiumLib" tag. The tests treat those messages as the ordered record
 * of calls that reached the engine.
 */
package com.welnetra.mobile.i3_proas;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Starts the app as the launcher does: the manifest's launcher activity, brought up to the
 * foreground. Reads what reached the engine stand-in.
 */
public final class AppStart {

    public static ActivityController<IridiumActivity> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails the test if the manifest's launcher entry names any other activity.
        assertEquals(IridiumActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so mRunning is already true
        // when this returns.
        return Robolectric.buildActivity(IridiumActivity.class, launch).setup();
    }

    /** The calls that the engine stand-in logged, in order. */
    public static List<String> engineCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IridiumLib"))
            calls.add(item.msg);
        return calls;
    }

    /** The last call that the engine stand-in logged, or null. */
    public static String lastEngineCall() {
        List<String> calls = engineCalls();
        // Returns null when nothing has been logged, for example right after ShadowLog.reset.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }
}
