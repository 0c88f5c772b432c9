/*
 * Checks the library behaviour the app depends on. Initializer runs its tasks by priority and then
 * by registration order. The BuilderFactory transformer does its work on an Rx io thread and
 * delivers on the main looper. PermissionUtil answers at once for permissions already held and
 * otherwise waits for the system's permission result.
 */
package com.joe.zatuji;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.privetra.cheetah.core.async.builder.BuilderFactory;
import com.privetra.cheetah.core.init.InitTask;
import com.privetra.cheetah.core.init.Initializer;
import com.privetra.cheetah.core.permission.PermissionCallback;
import com.privetra.cheetah.core.permission.PermissionUtil;
import io.reactivex.Single;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The cheetah rules the app rests on: init order, the Builder's threads, permissions. */
@RunWith(RobolectricTestRunner.class)
public class CheetahRulesTest {

    /**
     * Started before any test so the application's start sees the server properties.
     */
    @BeforeClass public static void server() {
        AppHost.server();
    }

    @Test public void initTasksRunByPriorityThenRegistrationOrder() {
        List<String> ran = new ArrayList<>();
        Initializer initializer = new Initializer() {
            @Override public void registerTasks() {
                addTask(task("session", InitTask.Priority.URGENT, ran));
                addTask(task("prefs", InitTask.Priority.EMERGENCY, ran));
                addTask(task("api", InitTask.Priority.EMERGENCY, ran));
                addTask(task("later", InitTask.Priority.URGENT, ran));
                addTask(task("config", InitTask.Priority.EMERGENCY, ran));
            }
        };
        initializer.init();
        initializer.start();
        // Registration order is session(U), prefs(E), api(E), later(U), config(E). EMERGENCY tasks
        // run first and URGENT tasks after them, each group in registration order, which gives
        // prefs, api, config, session, later.
        assertEquals(Arrays.asList("prefs", "api", "config", "session", "later"), ran);
    }

    private static InitTask task(String name, InitTask.Priority priority, List<String> ran) {
        return new InitTask() {
            @Override public Priority getPriority() { return priority; }
            @Override protected void execute() { ran.add(name); }
        };
    }

    @Test public void builderWorksOnIoAndDeliversOnMain() {
        Thread[] on = new Thread[2];
        Single.fromCallable(() -> on[0] = Thread.currentThread())
                .compose(BuilderFactory.<Thread>create())
                .subscribe(t -> on[1] = Thread.currentThread());
        // Delivery is posted to the main looper, so the subscriber only runs once the looper is
        // stepped; without idleUntil, on[1] would stay null.
        AppHost.idleUntil(() -> on[1] != null);
        // Names beginning with RxCachedThreadScheduler belong to RxJava's io scheduler threads, so
        // the callable ran there.
        assertTrue(on[0].getName(), on[0].getName().startsWith("RxCachedThreadScheduler"));
        assertSame(Looper.getMainLooper().getThread(), on[1]);
    }

    @Test public void permissionsHeldAreGrantedAtOnceOthersAsTheUserAnswers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            @Override public void onGranted(String[] p) { answers.add("granted " + Arrays.toString(p)); }
            @Override public void onDenied(String[] p) { answers.add("denied " + Arrays.toString(p)); }
        };
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE, read = Manifest.permission.READ_EXTERNAL_STORAGE;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionUtil.requestPermission(activity, callback, new String[] {Manifest.permission.CAMERA});
        // CAMERA is already granted, so the callback fires synchronously inside requestPermission,
        // before any looper step.
        assertEquals(Arrays.asList("granted [" + Manifest.permission.CAMERA + "]"), answers);

        // Not held: the system asks the user, whose answer reaches the callback.
        for (int second : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            answers.clear();
            PermissionUtil.requestPermission(activity, callback, new String[] {write, read});
            shadowOf(Looper.getMainLooper()).idle();
            // For permissions not yet held, nothing is answered until the result comes back, even
            // after the looper is idle.
            assertTrue(answers.isEmpty());
            ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            // Fakes the system's answer using the framework's permission-result extras. WRITE is
            // always granted, and READ is denied on the first pass and granted on the second.
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {write, read})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                            new int[] {PackageManager.PERMISSION_GRANTED, second}));
            // When READ is denied, onDenied receives only the denied permission, [read]. When both
            // are granted, onGranted receives both in request order.
            assertEquals(second == PackageManager.PERMISSION_DENIED
                    ? "denied [" + read + "]" : "granted [" + write + ", " + read + "]", answers.get(0));
        }
    }
}
