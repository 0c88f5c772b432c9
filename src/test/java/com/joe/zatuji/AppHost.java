/*
 * Gives the Robolectric tests one shared environment. server() starts StubServer once and sets the
 * system properties that point the app at it, and it must run before the application is created.
 * All waiting goes through idleUntil, which steps the paused main looper until a condition holds;
 * the finders for started intents, toasts, dialogs, fragments and lists are built on it. Backend
 * rows are read and written over plain HTTP with the logged-in user's session token. A few helpers
 * use reflection on private static fields to make NetworkApi fail or to reset FileProvider.
 */
package com.joe.zatuji;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.joe.zatuji.api.NetworkApi;
import com.joe.zatuji.cache.ConfigStore;
import com.joe.zatuji.cache.UserKeeper;
import com.joe.zatuji.module.home.HomeActivity;
import com.joe.zatuji.module.recommend.RecommendFragment;
import com.joe.zatuji.repo.UserRepository;
import com.joe.zatuji.repo.bean.User;
import io.reactivex.Single;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import me.drakeet.multitype.MultiTypeAdapter;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for the start and the tests: the stub server, the settings that point the app
 * at it, the main looper, and what the screen shows.
 */
public final class AppHost {
    /**
     * Base URL of the running server. It stays null until the first server() call and is then kept
     * for the life of the JVM, so every test class shares one server and its data.
     */
    private static String url;

    /** Starts the stub server once and points the app at it (before the application is created). */
    public static synchronized String server() {
        if (url == null) {
            url = StubServer.start(0);
            URI uri = URI.create(url);
            System.setProperty("bmob.url", url);
            System.setProperty("unsplash.url", url);
            System.setProperty("http.proxyHost", uri.getHost());
            System.setProperty("http.proxyPort", String.valueOf(uri.getPort()));
        }
        return url;
    }

    /** Runs the main looper and its clock until done says so (the Rx chains deliver there), at most 10 s. */
    public static void idleUntil(BooleanSupplier done) {
        // The deadline uses wall-clock time, not the looper clock. Each pass moves the paused
        // main-looper clock on by 100 ms and then sleeps 20 ms of real time, so work on background
        // threads can finish between passes.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // done is checked only after idling, so idleUntil(() -> true) runs exactly one 100 ms
            // step; the click and dialog helpers rely on this.
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews (buttons and edits included) below view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is INVISIBLE or GONE hides its whole subtree, so none of its descendants'
        // texts are returned.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are skipped, and the walk is depth-first with the parent before its
        // children: a layout holding a title TextView and a Button yields [title, button label].
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    /** Draws a view into a PNG file. */
    public static File screenshot(View view, File out) throws Exception {
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    // ---- what the tests share ----

    static String unique(String prefix) {
        // The nanoTime suffix keeps names from this run apart from rows that earlier tests left on
        // the shared server.
        return prefix + System.nanoTime();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Lets the start's config fetch land, so it cannot overwrite what a test sets afterwards. */
    static void settle() {
        // Waits first until ConfigStore holds a config, then keeps stepping the looper for 300 ms
        // of wall time, so late deliveries from the start-up fetch land before the test changes
        // anything.
        idleUntil(() -> ConfigStore.INSTANCE.loadConfig() != null);
        long t = System.currentTimeMillis();
        idleUntil(() -> System.currentTimeMillis() - t > 300);
    }

    /** Logs in through UserRepository as the app does (null name: logged out). */
    static User login(String name, String pwd) {
        // The user is cleared first, so hasSession only turns true through this login. Login
        // errors are swallowed, so a failed login shows up as the 10 s timeout below.
        UserKeeper.INSTANCE.setUser(null);
        if (name == null) return null;
        new UserRepository().login(name, pwd).subscribe(u -> { }, e -> { });
        idleUntil(UserKeeper.INSTANCE::hasSession);
        return UserKeeper.INSTANCE.getUser();
    }

    static Intent started(Class<?> cls) {
        return started(cls, true);
    }

    static Intent started(Class<?> cls, boolean wait) {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()), wait);
    }

    /** The last activity started (from any context) that matches, others passed over; waited for, or else null if none. */
    static Intent started(Predicate<Intent> match, boolean wait) {
        Intent[] found = {null};
        idleUntil(() -> {
            // Every queued started intent is drained, matching or not, so intents that don't match
            // are gone for later calls. When several intents match, the last one wins.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (match.test(i)) found[0] = i;
            }
            // With wait false, the first pass ends the loop, so the result is whatever had already
            // been started, which may be null.
            return !wait || found[0] != null;
        });
        return found[0];
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) {
        try {
            // Only the latest toast is compared. An earlier toast with the same text therefore
            // counts unless ShadowToast was reset before the action, as click and input do.
            idleUntil(() -> text.equals(toast()));
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + text + ", last: " + toast());
        }
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    /** The view of the fragment added under that tag, or null. */
    static View root(FragmentActivity a, String tag) {
        // userView passes the user tab's title string as the tag. Null comes back both when no
        // such fragment exists and when its view is not created yet.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    /** Clicks and runs the looper a little; toasts shown before are forgotten. */
    static void click(View root, int id) {
        ShadowToast.reset();
        root.findViewById(id).performClick();
        idleUntil(() -> true);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String message() {
        return text(root(dialog()), android.R.id.message);
    }

    /** The positive button of the latest (support) alert dialog. */
    static void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
    }

    /** Types into the latest input dialog and confirms; toasts shown before are forgotten. */
    static void input(String text) {
        // Unlike click, this does not step the looper after confirming. Whatever the button does
        // synchronously is visible at once, and callers wait for the rest with waitToast.
        type(root(dialog()), R.id.etInput, text);
        ShadowToast.reset();
        dialog().findViewById(R.id.btnConfirm).performClick();
    }

    /** The bottom toolbar's button with that title. */
    static View button(Activity home, String title) {
        ViewGroup bar = home.findViewById(R.id.bottomMenu);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every child of bottomMenu is cast to TextView, so a child that is not a TextView
            // throws before the titles are compared.
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(title)) return bar.getChildAt(i);
        }
        throw new AssertionError("no button " + title);
    }

    /** Home, with the bottom toolbar's button of the tab clicked. */
    static HomeActivity home(String tab) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        button(home, tab).performClick();
        idleUntil(() -> true);
        return home;
    }

    /** The home screen switched to its user tab; the tab's view is userView(home). */
    static HomeActivity userTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        button(home, str(R.string.tab_home_user)).performClick();
        // Waits until the fragment tagged with the tab title has a view, where home(tab) takes
        // only a single looper step.
        idleUntil(() -> userView(home) != null);
        return home;
    }

    static View userView(HomeActivity home) {
        return root(home, str(R.string.tab_home_user));
    }

    /** The picture list of the home recommend tab, or of the ban tab, once shown. */
    static RecyclerView list(HomeActivity home, boolean ban) {
        RecyclerView[] rv = {null};
        idleUntil(() -> {
            for (Fragment f : pages(home)) {
                // A RecommendFragment with arguments is taken as the ban tab and one without
                // arguments as the recommend tab; it also needs a view. A later match overwrites
                // an earlier one.
                if (f instanceof RecommendFragment && (f.getArguments() != null) == ban && f.getView() != null) rv[0] = list(f);
            }
            return rv[0] != null && rv[0].getAdapter().getItemCount() > 0;
        });
        return rv[0];
    }

    /** The fragments of the activity and those its fragments hold, such as a pager's pages. */
    static List<Fragment> pages(FragmentActivity activity) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            out.add(f);
            // Only one level of child fragments is collected.
            out.addAll(f.getChildFragmentManager().getFragments());
        }
        return out;
    }

    static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.rvPictures);
    }

    static List<?> items(RecyclerView list) {
        return ((MultiTypeAdapter) list.getAdapter()).getItems();
    }

    static long count(RecyclerView list, Class<?> type) {
        // A list without an adapter counts as 0. Items are matched by runtime type, so subclasses
        // of type are counted too.
        return list.getAdapter() == null ? 0 : items(list).stream().filter(type::isInstance).count();
    }

    /** The value the Single delivers, or its error. */
    static Object await(Single<?> single) {
        Object[] out = new Object[1];
        // The value and the error share one slot. RxJava never delivers null, so a non-null slot
        // means one of the two has arrived.
        single.subscribe(v -> out[0] = v, e -> out[0] = e);
        idleUntil(() -> out[0] != null);
        return out[0];
    }

    /** Makes NetworkApi's service answer every call with a connection failure; NetworkApi.init() mends it. */
    static void failing(String field, Class<?> service) throws Exception {
        Field f = NetworkApi.class.getDeclaredField(field);
        f.setAccessible(true);
        // Every call made through the proxy returns Single.error(ConnectException) without
        // touching the network. This lasts until NetworkApi.init() assigns a real service again.
        f.set(null, Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> Single.error(new ConnectException("server down"))));
    }

    /** A REST call to the stub server, as the logged-in user. */
    static JsonObject http(String method, String path, String body) throws Exception {
        // path is appended to server() as given, so it carries no leading slash, e.g.
        // "1/classes/Recommend".
        HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
        c.setRequestMethod(method);
        // The token is sent only while UserKeeper holds a session, so row queries see what the
        // logged-in test user sees.
        if (UserKeeper.INSTANCE.hasSession()) c.setRequestProperty("X-Bmob-Session-Token", UserKeeper.INSTANCE.getUser().sessionToken);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A status of 400 or above makes getInputStream throw IOException, so a refused request
        // fails the test instead of returning an error body.
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) bytes.write(b);
        }
        return new JsonParser().parse(bytes.toString("UTF-8")).getAsJsonObject();
    }

    /** The rows of a backend table matching the where JSON. */
    static List<JsonObject> rows(String table, String where) throws Exception {
        // The where JSON is URL-encoded, so {"a":1} becomes %7B%22a%22%3A1%7D; the rows come from
        // the response's results array.
        JsonObject res = http("GET", "1/classes/" + table + "?where=" + URLEncoder.encode(where, "UTF-8"), null);
        List<JsonObject> out = new ArrayList<>();
        res.getAsJsonArray("results").forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** Adds a row to a backend table; returns its objectId. */
    static String add(String table, String json) throws Exception {
        return http("POST", "1/classes/" + table, json).get("objectId").getAsString();
    }

    /**
     * Puts the external storage and its public folders at dir, as on a device where the app's
     * FileProvider shares them, and drops the provider roots an earlier test's storage left cached.
     */
    static void externalStorage(Path dir) throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(dir);
        ShadowEnvironment.setExternalStoragePublicDirectory(dir);
        // FileProvider keeps its path strategies per authority in this private static map.
        // Clearing it makes the next getUriForFile resolve roots against the new directory instead
        // of the one an earlier test cached.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
