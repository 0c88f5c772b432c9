package com.joe.zatuji;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.joe.zatuji.cache.ConfigStore;
import com.joe.zatuji.cache.SettingsStore;
import com.joe.zatuji.cache.UserKeeper;
import com.joe.zatuji.module.detail.PictureDetailActivity;
import com.joe.zatuji.module.detail.PictureDetailManager;
import com.joe.zatuji.module.home.HomeActivity;
import com.joe.zatuji.repo.UserRepository;
import com.joe.zatuji.repo.bean.IDetailPicture;
import com.joe.zatuji.repo.bean.Picture;
import com.joe.zatuji.view.ChooseTagDialog;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import me.drakeet.multitype.MultiTypeAdapter;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3-6: the picture detail screen, collect, download / share / wallpaper, recommend. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    // ---- helpers (HomeJobsTest uses them too) ----

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Lets the start's config fetch land, so it cannot overwrite what a test sets afterwards. */
    static void settle() {
        AppHost.idleUntil(() -> ConfigStore.INSTANCE.loadConfig() != null);
        long t = System.currentTimeMillis();
        AppHost.idleUntil(() -> System.currentTimeMillis() - t > 300);
    }

    static void login(String name) {
        boolean[] done = {false};
        new UserRepository().login2(name, name + "123").subscribe(u -> done[0] = true);
        AppHost.idleUntil(() -> done[0]);
    }

    /** The rows of a backend table that match where (JSON). */
    static JsonArray rows(String table, String where) throws Exception {
        URL url = new URL(AppHost.server() + "1/classes/" + table + "?where=" + URLEncoder.encode(where, "UTF-8"));
        try (InputStream in = url.openStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("results");
        }
    }

    /** Adds a row to a backend table; returns its objectId. */
    static String add(String table, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server() + "1/classes/" + table).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().get("objectId").getAsString();
        }
    }

    static String recommendJson(String desc) {
        return "{\"img_url\":\"http://img.hb.aicdn.com/" + desc.replace(' ', '-') + "\",\"img_type\":\"image/jpeg\",\"img_width\":400,"
                + "\"img_height\":500,\"user_id\":\"user000001\",\"user_nick\":\"Alice\",\"img_desc\":\"" + desc + "\",\"show\":true,"
                + "\"user_info\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"user000001\"}}";
    }

    /** The next activity started (from any context) that matches. */
    static Intent started(Predicate<Intent> match) {
        Intent[] found = {null};
        AppHost.idleUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (match.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Intent started(Class<?> cls) {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
    }

    static void waitToast(String text) {
        try {
            AppHost.idleUntil(() -> ShadowToast.showedToast(text));
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void input(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etInput)).setText(text);
        d.findViewById(R.id.btnConfirm).performClick();
    }

    static <T extends Dialog> T shown(Class<T> type) {
        AppHost.idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static List<?> items(RecyclerView rv) {
        return ((MultiTypeAdapter) rv.getAdapter()).getItems();
    }

    /** The shown item view of the picture with this description (scrolled to if needed). */
    static View item(RecyclerView rv, String desc) {
        View[] v = {null};
        AppHost.idleUntil(() -> {
            List<?> items = items(rv);
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof IDetailPicture && desc.equals(((IDetailPicture) items.get(i)).getPicDesc())) {
                    RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
                    if (h == null) rv.scrollToPosition(i); else v[0] = h.itemView;
                }
            }
            return v[0] != null;
        });
        return v[0];
    }

    static Picture picture(String desc) {
        return new Gson().fromJson("{\"pin_id\":\"1\",\"raw_text\":\"" + desc + "\",\"file\":{\"key\":\"t-home-" + System.nanoTime()
                + "\",\"type\":\"image/jpeg\",\"width\":400,\"height\":500}}", Picture.class);
    }

    /** Opens the detail screen of one picture the way a list does. */
    static PictureDetailActivity openDetail(IDetailPicture picture) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        PictureDetailManager.INSTANCE.open(Collections.singletonList(picture), 0, list);
        PictureDetailActivity detail = Robolectric.buildActivity(PictureDetailActivity.class, started(PictureDetailActivity.class)).setup().get();
        AppHost.idleUntil(() -> ((ViewGroup) detail.findViewById(R.id.vpDetail)).getChildCount() > 0);
        return detail;
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    // ---- jobs ----

    /** Job 3: a list item opens its page, paging near the end loads more, a tap toggles the buttons, back scrolls the list. */
    @Test
    public void detailFromListPagesLoadsMoreAndReturnsToLastPage() {
        settle();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = HomeJobsTest.list(home, false);
        AppHost.idleUntil(() -> rv.findViewHolderForAdapterPosition(2) != null);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();

        ActivityController<PictureDetailActivity> c = Robolectric.buildActivity(PictureDetailActivity.class, started(PictureDetailActivity.class)).setup();
        PictureDetailActivity detail = c.get();
        ViewPager vp = detail.findViewById(R.id.vpDetail);
        int n = vp.getAdapter().getCount();
        assertEquals(items(rv).size(), n);
        assertEquals(2, vp.getCurrentItem());
        vp.setCurrentItem(n - 3);
        AppHost.idleUntil(() -> vp.getAdapter().getCount() > n);

        View fab = detail.findViewById(R.id.fabRecommend);
        View photo = vp.getChildAt(0).findViewById(R.id.iv_pic_gif);
        tap(photo);
        AppHost.idleUntil(() -> fab.getVisibility() == View.VISIBLE && fab.getScaleX() == 1f && fab.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        tap(photo);
        AppHost.idleUntil(() -> fab.getScaleX() == 0f && !fab.isClickable());

        int last = n + 2;
        vp.setCurrentItem(last);
        detail.onBackPressed();
        c.pause().stop().destroy();
        StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) rv.getLayoutManager();
        AppHost.idleUntil(() -> {
            int[] first = lm.findFirstVisibleItemPositions(null), end = lm.findLastVisibleItemPositions(null);
            return Math.min(first[0], first[1]) <= last && last <= Math.max(end[0], end[1]);
        });
    }

    /** Job 4: collect the shown picture into a chosen tag, then into a tag created first. */
    @Test
    public void collectIntoChosenTagAndIntoNewTag() throws Exception {
        settle();
        login("alice");
        Picture picture = picture("to collect");
        PictureDetailActivity detail = openDetail(picture);
        String inTag = "{\"$relatedTo\":{\"object\":{\"__type\":\"Pointer\",\"className\":\"FavoriteTag\",\"objectId\":\"%s\"},\"key\":\"img\"},"
                + "\"img_url\":\"" + picture.getPicUrl() + "\"}";

        detail.findViewById(R.id.fabCollect).performClick();
        ViewGroup tags = shown(ChooseTagDialog.class).findViewById(R.id.llTags);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((TextView) tags.getChildAt(i)).getText().toString().startsWith("Travel(")) tags.getChildAt(i).performClick();
        }
        waitToast(str(R.string.collect_gallery_success));
        assertEquals(1, rows("MyFavorite", String.format(inTag, "tag0000002")).size());

        String name = "t-home tag " + System.nanoTime();
        detail.findViewById(R.id.fabCollect).performClick();
        shown(ChooseTagDialog.class).findViewById(R.id.btnCreate).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.etName)).setText(name);
        ShadowToast.reset();
        create.findViewById(R.id.btnConfirm).performClick();
        waitToast(str(R.string.collect_gallery_success));
        JsonArray tag = rows("FavoriteTag", "{\"$relatedTo\":{\"object\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"user000001\"},"
                + "\"key\":\"tag\"},\"tag\":\"" + name + "\"}");
        assertEquals(1, tag.size());
        assertEquals(1, rows("MyFavorite", String.format(inTag, tag.get(0).getAsJsonObject().get("objectId").getAsString())).size());
    }

    /** Job 5: download to the pictures folder, share through the chooser, long press sets the wallpaper. */
    @Test
    public void downloadShareAndSetAsWallpaper() throws Exception {
        settle();
        boolean hint = SettingsStore.INSTANCE.getShowCopyRight();
        SettingsStore.INSTANCE.setShowCopyRight(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a device's public pictures folder lies in its external storage, which the file provider shares
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache"); // roots of an earlier test's storage
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        PictureDetailActivity detail = openDetail(picture("to share"));

        detail.findViewById(R.id.fabDownload).performClick();
        AppHost.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载成功:"));
        File file = new File(ShadowToast.getTextOfLatestToast().substring("下载成功:".length()));
        assertTrue(file.length() > 0 && file.getPath().startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));

        detail.findViewById(R.id.fabShare).performClick();
        SettingsStore.INSTANCE.setShowCopyRight(hint);
        Intent chooser = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("to share", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(str(R.string.photo_file_provider), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        ViewPager vp = detail.findViewById(R.id.vpDetail);
        vp.getChildAt(0).findViewById(R.id.iv_pic_gif).performLongClick();
        assertEquals(str(R.string.waller_hint), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        waitToast(str(R.string.waller_success));
        WallpaperManager wm = (WallpaperManager) detail.getSystemService(Context.WALLPAPER_SERVICE);
        assertNotNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /** Job 6: a logged-in user recommends the shown picture to home with a reason. */
    @Test
    public void recommendToHomeWithReason() throws Exception {
        settle();
        login("alice");
        Picture picture = picture("to recommend");
        PictureDetailActivity detail = openDetail(picture);
        detail.findViewById(R.id.fabRecommend).performClick();
        input("lovely colours");
        waitToast(str(R.string.recommend_success));
        JsonArray rec = rows("Recommend", "{\"img_url\":\"" + picture.getPicUrl() + "\"}");
        assertEquals(1, rec.size());
        JsonObject row = rec.get(0).getAsJsonObject();
        assertEquals("lovely colours", row.get("img_desc").getAsString());
        assertEquals("user000001", row.get("user_id").getAsString());
    }

    /** Recommend rules: an empty reason, a picture already recommended, and a guest are refused. */
    @Test
    public void recommendRefusesEmptyReasonDuplicateAndGuest() throws Exception {
        settle();
        login("alice");
        Picture picture = picture("twice");
        PictureDetailActivity detail = openDetail(picture);
        View fab = detail.findViewById(R.id.fabRecommend);
        String where = "{\"img_url\":\"" + picture.getPicUrl() + "\"}";

        fab.performClick();
        input("");
        assertEquals(str(R.string.no_recommed_reason), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("Recommend", where).size());

        fab.performClick();
        input("first");
        waitToast(str(R.string.recommend_success));
        fab.performClick();
        input("second");
        waitToast("已经有人推荐过了");
        assertEquals(1, rows("Recommend", where).size());

        UserKeeper.INSTANCE.setUser(null);
        Dialog asked = ShadowDialog.getLatestDialog();
        fab.performClick();
        assertEquals(str(R.string.hint_not_login), ShadowToast.getTextOfLatestToast());
        assertEquals(asked, ShadowDialog.getLatestDialog());
        assertFalse(asked.isShowing());
    }
}
