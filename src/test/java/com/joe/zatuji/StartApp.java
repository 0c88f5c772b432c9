/*
 * Boots the app the way a launcher would, by resolving the launcher activity from the package
 * manager and building it visible. It waits until that activity starts its next one, then builds
 * that one too. It then waits for a shown list to fill before printing the front activity, its
 * title and the visible texts, and saving a screenshot. AppHost supplies the stub server, the idle
 * loop, and the text and image capture.
 */
package com.joe.zatuji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, against the stub server: the launcher activity through
 * MyApplication, the splash's hand-over to home, then prints what the screen shows and saves a
 * screenshot. Not part of the test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void server() {
        System.out.println("stub server at " + AppHost.server());
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The first launcher match is taken; if nothing matches, get(0) throws here.
        String name = context.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        launcher.setClassName(context, name);
        Activity splash = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
                .setup().visible().get();

        // peek leaves the intent queued, so the next line can still take it.
        AppHost.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().visible().get();
        View decor = home.getWindow().getDecorView();
        // A shown list with at least one child counts as the first screen being ready; layout
        // alone is not enough.
        AppHost.idleUntil(() -> firstList(decor) != null && firstList(decor).getChildCount() > 0);

        System.out.println("In front: " + home.getClass().getName() + ", title: " + home.getTitle());
        System.out.println("On screen: " + AppHost.texts(decor));
        File png = AppHost.screenshot(decor, new File("target/start.png"));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first search for the first RecyclerView that isShown, so lists in hidden views are
     * skipped; returns null when none is found.
     */
    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
