/*
 * Drives the picture detail screen against the shared server. Each test first calls settle() and
 * usually login(), then opens PictureDetailActivity either from the home list or through
 * PictureDetailManager.open. A test acts through the floating buttons or dialogs and then checks
 * the toast, the started intents or the backend rows. Pictures are built from JSON with a nanoTime
 * file key, so every test queries rows that only it created.
 */
package com.joe.zatuji;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.joe.zatuji.cache.SettingsStore;
import com.joe.zatuji.cache.UserKeeper;
import com.joe.zatuji.module.detail.PictureDetailActivity;
import com.joe.zatuji.module.detail.PictureDetailManager;
import com.joe.zatuji.module.home.HomeActivity;
import com.joe.zatuji.repo.bean.IDetailPicture;
import com.joe.zatuji.repo.bean.Picture;
import com.joe.zatuji.view.ChooseTagDialog;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.joe.zatuji.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture detail screen: collect, download / share / wallpaper, recommend. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    // ---- helpers ----

    private static <T extends Dialog> T shown(Class<T> type) {
        // Waits until the latest dialog is of the given type and is showing, which covers dialogs
        // that appear only after asynchronous work.
        AppHost.idleUntil(() -> type.isInstance(dialog()) && dialog().isShowing());
        return type.cast(dialog());
    }

    private static Picture picture(String desc) {
        // The file key carries a nanoTime suffix, so each picture gets its own URL and the
        // Recommend and MyFavorite rows it produces are not confused with rows from other tests.
        return new Gson().fromJson("{\"pin_id\":\"1\",\"raw_text\":\"" + desc + "\",\"file\":{\"key\":\"t-home-" + System.nanoTime()
                + "\",\"type\":\"image/jpeg\",\"width\":400,\"height\":500}}", Picture.class);
    }

    /** Opens the detail screen of one picture the way a list does. */
    private static PictureDetailActivity openDetail(IDetailPicture picture) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        PictureDetailManager.INSTANCE.open(Collections.singletonList(picture), 0, list);
        // PictureDetailManager.open only starts the activity from the list activity. The test
        // picks up that started intent and builds the detail activity with it, then waits until
        // the pager has created a page.
        PictureDetailActivity detail = Robolectric.buildActivity(PictureDetailActivity.class, started(PictureDetailActivity.class)).setup().get();
        AppHost.idleUntil(() -> ((ViewGroup) detail.findViewById(R.id.vpDetail)).getChildCount() > 0);
        return detail;
    }

    private static void tap(View view) {
        // Raw down and up events at (5,5), 10 ms apart, go through dispatchTouchEvent, so the page
        // reacts to its touch handling rather than to a performClick call.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    // ---- the detail page ----

    /** A list item opens its page, paging near the end loads more, a tap toggles the buttons, back scrolls the list. */
    @Test
    public void detailFromListPagesLoadsMoreAndReturnsToLastPage() {
        settle();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = list(home, false);
        // The view holder for position 2 exists only after layout, so the test waits for it before
        // clicking.
        AppHost.idleUntil(() -> rv.findViewHolderForAdapterPosition(2) != null);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();

        ActivityController<PictureDetailActivity> c = Robolectric.buildActivity(PictureDetailActivity.class, started(PictureDetailActivity.class)).setup();
        PictureDetailActivity detail = c.get();
        ViewPager vp = detail.findViewById(R.id.vpDetail);
        int n = vp.getAdapter().getCount();
        assertEquals(items(rv).size(), n);
        // The detail screen opens on the clicked item's position and pages through the same items
        // the list holds.
        assertEquals(2, vp.getCurrentItem());
        vp.setCurrentItem(n - 3);
        // Paging to the third page from the end (n - 3) should make the screen load more, so the
        // pager count must grow past n.
        AppHost.idleUntil(() -> vp.getAdapter().getCount() > n);

        View fab = detail.findViewById(R.id.fabRecommend);
        View photo = vp.getChildAt(0).findViewById(R.id.iv_pic_gif);
        tap(photo);
        // The first tap has to show the recommend button fully: visible, scale 1 and clickable.
        // The second tap must hide it again: scale 0 and not clickable.
        AppHost.idleUntil(() -> fab.getVisibility() == View.VISIBLE && fab.getScaleX() == 1f && fab.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        tap(photo);
        AppHost.idleUntil(() -> fab.getScaleX() == 0f && !fab.isClickable());

        // Index n + 2 exists only in the newly loaded part, so leaving from it shows whether the
        // list follows pages it never displayed.
        int last = n + 2;
        vp.setCurrentItem(last);
        detail.onBackPressed();
        c.pause().stop().destroy();
        StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) rv.getLayoutManager();
        AppHost.idleUntil(() -> {
            int[] first = lm.findFirstVisibleItemPositions(null), end = lm.findLastVisibleItemPositions(null);
            // The grid has two spans, so a position counts as visible if it lies between the
            // smaller first-visible index and the larger last-visible index. For example, with
            // first [10, 11] and last [16, 17], any position from 10 to 17 passes.
            return Math.min(first[0], first[1]) <= last && last <= Math.max(end[0], end[1]);
        });
    }

    /** Collect the shown picture into a chosen tag, then into a tag created first. */
    @Test
    public void collectIntoChosenTagAndIntoNewTag() throws Exception {
        settle();
        login("alice", "alice123");
        Picture picture = picture("to collect");
        PictureDetailActivity detail = openDetail(picture);
        // A where template whose %s takes a FavoriteTag objectId. It matches MyFavorite rows that
        // are in that tag's img relation and carry this picture's URL.
        String inTag = "{\"$relatedTo\":{\"object\":{\"__type\":\"Pointer\",\"className\":\"FavoriteTag\",\"objectId\":\"%s\"},\"key\":\"img\"},"
                + "\"img_url\":\"" + picture.getPicUrl() + "\"}";

        detail.findViewById(R.id.fabCollect).performClick();
        ViewGroup tags = shown(ChooseTagDialog.class).findViewById(R.id.llTags);
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Tag chips are matched by their text prefix "Travel(". The assertion below expects
            // the server's data to give that tag the objectId tag0000002.
            if (((TextView) tags.getChildAt(i)).getText().toString().startsWith("Travel(")) tags.getChildAt(i).performClick();
        }
        waitToast(str(R.string.collect_gallery_success));
        assertEquals(1, rows("MyFavorite", String.format(inTag, "tag0000002")).size());

        String name = unique("t-home tag ");
        detail.findViewById(R.id.fabCollect).performClick();
        shown(ChooseTagDialog.class).findViewById(R.id.btnCreate).performClick();
        Dialog create = dialog();
        type(root(create), R.id.etName, name);
        ShadowToast.reset();
        create.findViewById(R.id.btnConfirm).performClick();
        waitToast(str(R.string.collect_gallery_success));
        // The new tag is looked up through the user's tag relation and by its unique name, with
        // the test user's objectId taken as user000001.
        List<JsonObject> tag = rows("FavoriteTag", "{\"$relatedTo\":{\"object\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"user000001\"},"
                + "\"key\":\"tag\"},\"tag\":\"" + name + "\"}");
        assertEquals(1, tag.size());
        assertEquals(1, rows("MyFavorite", String.format(inTag, tag.get(0).get("objectId").getAsString())).size());
    }

    /** Download to the pictures folder, share through the chooser, long press sets the wallpaper. */
    @Test
    public void downloadShareAndSetAsWallpaper() throws Exception {
        settle();
        boolean hint = SettingsStore.INSTANCE.getShowCopyRight();
        SettingsStore.INSTANCE.setShowCopyRight(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The storage is pointed at its current directory and FileProvider's cached roots are
        // dropped, so the share URI is built for this directory.
        externalStorage(Environment.getExternalStorageDirectory().toPath());
        PictureDetailActivity detail = openDetail(picture("to share"));

        detail.findViewById(R.id.fabDownload).performClick();
        AppHost.idleUntil(() -> String.valueOf(toast()).startsWith("下载成功:"));
        // The toast text is a fixed prefix followed by the saved file's path, so stripping the
        // prefix leaves the path.
        File file = new File(toast().substring("下载成功:".length()));
        assertTrue(file.length() > 0 && file.getPath().startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));

        detail.findViewById(R.id.fabShare).performClick();
        SettingsStore.INSTANCE.setShowCopyRight(hint);
        // A chooser has no explicit component, so it is matched by its action instead of a class.
        Intent chooser = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()), true);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("to share", send.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream URI must come from the app's FileProvider authority.
        assertEquals(str(R.string.photo_file_provider), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        ViewPager vp = detail.findViewById(R.id.vpDetail);
        vp.getChildAt(0).findViewById(R.id.iv_pic_gif).performLongClick();
        assertEquals(str(R.string.waller_hint), message());
        confirm();
        waitToast(str(R.string.waller_success));
        WallpaperManager wm = (WallpaperManager) detail.getSystemService(Context.WALLPAPER_SERVICE);
        assertNotNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /** A logged-in user recommends the shown picture to home with a reason. */
    @Test
    public void recommendToHomeWithReason() throws Exception {
        settle();
        login("alice", "alice123");
        Picture picture = picture("to recommend");
        PictureDetailActivity detail = openDetail(picture);
        detail.findViewById(R.id.fabRecommend).performClick();
        // input resets earlier toasts, so waitToast can only pass on the toast this confirm
        // causes.
        input("lovely colours");
        waitToast(str(R.string.recommend_success));
        List<JsonObject> rec = rows("Recommend", "{\"img_url\":\"" + picture.getPicUrl() + "\"}");
        assertEquals(1, rec.size());
        JsonObject row = rec.get(0);
        assertEquals("lovely colours", row.get("img_desc").getAsString());
        assertEquals("user000001", row.get("user_id").getAsString());
    }

    /** Recommend rules: an empty reason, a picture already recommended, and a guest are refused. */
    @Test
    public void recommendRefusesEmptyReasonDuplicateAndGuest() throws Exception {
        settle();
        login("alice", "alice123");
        Picture picture = picture("twice");
        PictureDetailActivity detail = openDetail(picture);
        View fab = detail.findViewById(R.id.fabRecommend);
        String where = "{\"img_url\":\"" + picture.getPicUrl() + "\"}";

        fab.performClick();
        input("");
        // The empty-reason toast is read with no looper step, so the refusal happens synchronously
        // and no row is written.
        assertEquals(str(R.string.no_recommed_reason), toast());
        assertEquals(0, rows("Recommend", where).size());

        fab.performClick();
        input("first");
        waitToast(str(R.string.recommend_success));
        fab.performClick();
        input("second");
        // The second recommendation of the same URL is refused with a fixed toast text, and the
        // row count stays at 1.
        waitToast("已经有人推荐过了");
        assertEquals(1, rows("Recommend", where).size());

        UserKeeper.INSTANCE.setUser(null);
        Dialog asked = dialog();
        fab.performClick();
        assertEquals(str(R.string.hint_not_login), toast());
        // For a guest, the button only shows the not-logged-in toast: the latest dialog is still
        // the earlier input dialog, and that dialog is closed.
        assertEquals(asked, dialog());
        assertFalse(asked.isShowing());
    }
}
