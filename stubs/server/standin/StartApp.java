/*
 * The start, run the way Android runs it, under Robolectric (not a test; README: "Start"): the
 * manifest's application (AppBean, which loads the engine stand-in), the launcher activity that
 * the manifest names, and on to the screen it starts. It prints what each screen shows and what
 * the game (the engine stand-in) was told. -Dstart.url=... opens the app with that URL as a tapped
 * link does: a VIEW intent, resolved by the package manager to its activity. The outside hosts are
 * the stand-in server's.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.cpp.NativeCallLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer.get();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        Intent intent = opening(System.getProperty("start.url", ""));
        Activity shown = null;
        while (intent != null && intent.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("start: " + screen.getName() + (intent.getData() != null ? " " + intent.getData() : ""));
            shown = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(shown).getNextStartedActivity();
            if (intent == null || !shown.isFinishing()) {
                break;
            }
        }
        // the game's scene comes up; an opened URL is handed on once it exists
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("shown: " + shown.getClass().getName()
                + (shown.isFinishing() ? " (finishing)" : ""));
        print(shown.getWindow().getDecorView(), "  ");
        System.out.println("the game was told:");
        for (String call : NativeCallLog.calls()) {
            System.out.println("  " + call);
        }
    }

    /**
     * What opens the app: with no URL (null or empty) the launcher's intent; with one, a tapped link's, a
     * VIEW intent for the URL sent to the activity the package manager resolves it to (none: no component).
     */
    public static Intent opening(String url) {
        Application app = RuntimeEnvironment.getApplication();
        if (url == null || url.isEmpty()) {
            return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return intent;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
