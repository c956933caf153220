package ixvilor.movil.remastec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Not part of the test suite (surefire's includes skip it): starts the manifest's launcher activity
 * against the stubs/ REMAS server (AppTestRunner), follows the splash to the activity it opens and
 * prints what that screen shows.
 *   mvn -B -q test -Plaunch      or      bash src/build/launch.sh (after a build)
 */
@RunWith(AppTestRunner.class)
public class AppLauncher {
    static {
        // as surefire's systemPropertyVariables, for plain `java` runs: Retrofit callbacks on the main looper
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        // the splash opens the next screen from its own thread after about two seconds
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10_000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next != null) activity = start(next);
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("=== end of screen " + activity.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        String cls = intent.getComponent().getClassName();
        System.out.println("=== launching " + cls);
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dump(activity.getWindow().getDecorView(), "");
        return activity;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
                line.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof Toolbar) line.append(" title=\"").append(((Toolbar) v).getTitle()).append('"');
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" text=\"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof BottomNavigationView) {
            Menu m = ((BottomNavigationView) v).getMenu();
            line.append(" items=[");
            for (int i = 0; i < m.size(); i++) {
                line.append(i == 0 ? "" : ", ").append(m.getItem(i).getTitle()).append(m.getItem(i).isChecked() ? "*" : "");
            }
            System.out.println(line.append(']'));
            return; // its item views repeat the same titles
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
