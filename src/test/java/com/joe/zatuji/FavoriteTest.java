/*
 * Drives favorite tags through the home screen's 收藏 tab and the gallery activity against the
 * shared test server, and checks the favorite repositories' cache fallback. Tests log in, often
 * create their own tag on the server with makeTag, act through long-click menus and dialogs, then
 * read the server's rows back to check the result. Each test that creates a tag deletes it at the
 * end through http DELETE. The failure test ends by calling NetworkApi.INSTANCE.init() in a
 * finally block, which restores the working services.
 */
package com.joe.zatuji;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import com.google.gson.JsonObject;
import com.joe.zatuji.api.BmobService;
import com.joe.zatuji.api.NetworkApi;
import com.joe.zatuji.cache.SettingsStore;
import com.joe.zatuji.cache.UserKeeper;
import com.joe.zatuji.module.gallery.GalleryActivity;
import com.joe.zatuji.module.home.HomeActivity;
import com.joe.zatuji.repo.FavoriteTagRepository;
import com.joe.zatuji.repo.RecommendRepository;
import com.joe.zatuji.repo.bean.FavoriteTag;
import com.joe.zatuji.repo.bean.Gallery;
import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.joe.zatuji.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favorite tags and a tag's gallery, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    /**
     * Runs once before the tests of this class.
     */
    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void favoritesAskForLoginFirst() {
        // With no user logged in, the favorites list holds only the "请先登录" prompt row.
        UserKeeper.INSTANCE.setUser(null);
        RecyclerView list = favorites(home("收藏"));
        AppHost.idleUntil(() -> AppHost.texts(list).contains("请先登录"));
    }

    /**
     * One tag goes through its whole life. It is created through the add menu item and its name
     * dialog, published from its long-click menu, then renamed and locked with a password.
     * Deleting it asks for that password and then a confirmation.
     */
    @Test
    public void favoriteTagIsCreatedPublishedEditedLockedAndDeleted() throws Exception {
        login("alice", "alice123");
        HomeActivity home = home("收藏");
        RecyclerView list = favorites(home);
        // tagRowOnServer returns the first row with a given name, so the name must not match any
        // other row.
        String name = unique("t");
        shadowOf(home).clickMenuItem(R.id.action_add);
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.etName)).setText(name);
        edit.findViewById(R.id.btnConfirm).performClick();
        // A new tag shows name(0) exactly once, so the list did not add the row twice.
        assertEquals(1, Collections.frequency(AppHost.texts(tagRow(list, name)), name + "(0)"));
        assertEquals("创建成功", toast());

        menu(list, name, R.id.tv_recomend_dialog);
        confirm();
        waitToast("发布成功");
        // A publish changes the server row itself, not only the list.
        assertTrue(tagRowOnServer(name).get("publish").getAsBoolean());

        menu(list, name, R.id.tv_edit_dialog);
        edit = dialog();
        // The edit dialog opens already holding the current name.
        assertEquals(name, ((EditText) edit.findViewById(R.id.etName)).getText().toString());
        ((EditText) edit.findViewById(R.id.etName)).setText(name + "x");
        ((CheckBox) edit.findViewById(R.id.cbLock)).setChecked(true);
        ((EditText) edit.findViewById(R.id.etPwd)).setText("pw");
        edit.findViewById(R.id.btnConfirm).performClick();
        waitToast("更新成功");
        JsonObject row = tagRowOnServer(name + "x");
        assertTrue(row.get("is_lock").getAsBoolean());
        assertEquals("pw", row.get("pwd").getAsString());

        menu(list, name + "x", R.id.tv_delete_dialog);
        // After the right password the row still exists on the server, because the confirmation
        // dialog comes next.
        input("pw");
        AppHost.idleUntil(() -> true);
        assertNotNull(tagRowOnServer(name + "x"));
        confirm();
        AppHost.idleUntil(() -> index(list, name + "x") < 0);
        assertEquals("删除成功", toast());
        // After the confirmation the server holds no row with that name.
        assertNull(tagRowOnServer(name + "x"));
    }

    /**
     * A tag with 3 pictures is downloaded twice. The first download is cancelled while its first
     * picture hangs, and that run must never finish. The second download runs to the end: its
     * title reads name(3/3), the progress bar stands at 100, and three files are saved in a folder
     * named after the tag.
     */
    @Test
    public void tagDownloadShowsProgressAndCanBeCancelled() throws Exception {
        login("alice", "alice123");
        String name = unique("d");
        FavoriteTag tag = makeTag(name, 3, false);
        RecyclerView list = favorites(home("收藏"));
        Dialog progress;
        // the first picture hangs on a proxy that never answers, so the cancel comes mid-way
        try (ServerSocket hang = new ServerSocket(0)) {
            // ServerSocket(0) binds a free port and never accepts, so HTTP requests sent through a
            // proxy on that port hang.
            System.setProperty("http.proxyPort", String.valueOf(hang.getLocalPort()));
            menu(list, name, R.id.tv_download);
            AppHost.idleUntil(() -> dialog().findViewById(R.id.btnCancel) != null);
            progress = dialog();
            assertEquals(name + "(0/3)", text(root(progress), R.id.tvTitle));
            progress.findViewById(R.id.btnCancel).performClick();
            assertFalse(progress.isShowing());
        } finally {
            // Points the proxy back at the test server's port, the value used by the other tests.
            System.setProperty("http.proxyPort", String.valueOf(URI.create(AppHost.server()).getPort()));
        }
        // Waits 1.5 seconds, long enough for a run that had gone on past the cancel to finish or
        // to update its title.
        long end = System.currentTimeMillis() + 1500;
        AppHost.idleUntil(() -> System.currentTimeMillis() > end);
        assertNotEquals("下载完成", toast());
        assertEquals(name + "(0/3)", text(root(progress), R.id.tvTitle));

        menu(list, name, R.id.tv_download);
        waitToast("下载完成");
        assertEquals(name + "(3/3)", text(root(progress), R.id.tvTitle));
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pbProgress)).getProgress());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        // One file per picture lands in the public Pictures folder under the tag's name.
        assertEquals(3, dir.list().length);
        http("DELETE", "1/classes/FavoriteTag/" + tag.objectId, null);
    }

    @Test
    public void wrongTagPasswordKeepsTheDialogOpen() throws Exception {
        login("alice", "alice123");
        String name = unique("l");
        // The locked tag's password is "secret", set by makeTag.
        FavoriteTag tag = makeTag(name, 1, true);
        SettingsStore.INSTANCE.setShowFavoriteRecommend(false);
        HomeActivity home = home("收藏");
        RecyclerView list = favorites(home);
        tagRow(list, name).performClick();
        Dialog lock = dialog();
        EditText pwd = lock.findViewById(R.id.etInput);
        pwd.setText("wrong");
        lock.findViewById(R.id.btnConfirm).performClick();
        assertTrue(lock.isShowing());
        assertEquals("密码错误", String.valueOf(pwd.getError()));
        // started with false returns null when no such activity was started. So a wrong password
        // opens nothing and leaves the dialog open with an error.
        assertNull(started(GalleryActivity.class, false));
        pwd.setText("secret");
        lock.findViewById(R.id.btnConfirm).performClick();
        assertFalse(lock.isShowing());
        assertNotNull(started(GalleryActivity.class, false));
        http("DELETE", "1/classes/FavoriteTag/" + tag.objectId, null);
    }

    /**
     * The gallery shows a first page of 12 of the 14 pictures. Scrolling to the last shown item
     * loads the other 2. The owner can publish the tag, set the first picture as cover, recommend
     * it with a text and remove it; each action is checked on the server's rows.
     */
    @Test
    public void galleryPagesAndTheOwnerSetsCoverRemovesRecommendsAndPublishes() throws Exception {
        login("alice", "alice123");
        String name = unique("g");
        FavoriteTag tag = makeTag(name, 14, false);
        GalleryActivity gallery = gallery(tag);
        assertEquals(name + "(14)", gallery.getTitle().toString());
        RecyclerView list = gallery.findViewById(R.id.rvPictures);
        AppHost.idleUntil(() -> count(list, Gallery.class) == 12);
        list.scrollToPosition(11);
        AppHost.idleUntil(() -> count(list, Gallery.class) == 14);

        shadowOf(gallery).clickMenuItem(R.id.action_publish);
        confirm();
        waitToast("发布成功");
        assertTrue(tagRowOnServer(name).get("publish").getAsBoolean());

        Gallery first = (Gallery) items(list).get(0);
        pictureMenu(list, R.id.tv_front);
        confirm();
        waitToast("设置成功");
        // The first picture's URL is stored as the tag's front field.
        assertEquals(first.getImg_url(), tagRowOnServer(name).get("front").getAsString());

        pictureMenu(list, R.id.tv_recommend);
        input("Nice " + name);
        waitToast("推荐成功");
        List<JsonObject> recommended = rows("Recommend", "{\"img_desc\":\"Nice " + name + "\"}");
        assertEquals(first.getImg_url(), recommended.get(0).get("img_url").getAsString());
        // The recommendation row is deleted at once, so it does not show up in other tests'
        // recommendation lists.
        http("DELETE", "1/classes/Recommend/" + recommended.get(0).get("objectId").getAsString(), null);

        // The count is taken before the removal so the wait can compare against it.
        long shown = count(list, Gallery.class);
        pictureMenu(list, R.id.tv_delete);
        confirm();
        AppHost.idleUntil(() -> count(list, Gallery.class) == shown - 1);
        assertEquals(name + "(13)", gallery.getTitle().toString());
        assertFalse(items(list).contains(first));
        assertEquals(13, tagRowOnServer(name).get("number").getAsInt());
        // The $relatedTo query counts the MyFavorite rows still in the tag's img relation: 14
        // minus the removed one leaves 13.
        assertEquals(13, rows("MyFavorite", "{\"$relatedTo\":{\"object\":{\"__type\":\"Pointer\",\"className\":\"FavoriteTag\",\"objectId\":\"" + tag.objectId + "\"},\"key\":\"img\"}}").size());
        http("DELETE", "1/classes/FavoriteTag/" + tag.objectId, null);
    }

    /**
     * The gallery is opened with a tag whose user_id is not the logged-in user's. A long click
     * opens no new dialog, which shows up as dialog() returning the same dialog as before, and the
     * gallery fragment adds no options menu.
     */
    @Test
    public void onlyTheOwnerGetsTheGalleryMenuAndPublish() throws Exception {
        login("alice", "alice123");
        FavoriteTag night = new FavoriteTag();
        night.objectId = "tag0000003";
        night.tag = "Night";
        night.number = 5;
        night.user_id = "user000002";
        GalleryActivity gallery = gallery(night);
        RecyclerView list = gallery.findViewById(R.id.rvPictures);
        AppHost.idleUntil(() -> count(list, Gallery.class) == 5);
        Dialog before = dialog();
        list.getChildAt(0).performLongClick();
        assertEquals(before, dialog());
        assertFalse(gallery.getSupportFragmentManager().findFragmentByTag("gallery").hasOptionsMenu());
    }

    /**
     * Each query runs once while the server works, which fills its cache. Then bmob fails. Tag
     * lists and recommendations at offset 12 answer with the cached first page. Tag images at
     * offset 12 get an error instead. A user whose recommendations were never loaded has no cache
     * and gets "server down".
     */
    @Test
    public void favoriteRepositoriesFallBackToTheirCacheWhenTheServerFails() throws Exception {
        login("alice", "alice123");
        FavoriteTagRepository tags = new FavoriteTagRepository();
        RecommendRepository recommends = new RecommendRepository();
        List<?> mine = (List<?>) await(tags.loadUserTags("user000001"));
        List<?> images = (List<?>) await(tags.loadTagImages("tag0000001", 12, 0));
        List<?> published = (List<?>) await(tags.loadCollectionTags(null, 0, 12));
        List<?> hers = (List<?>) await(tags.loadCollectionTags("user000002", 0, 12));
        List<?> masters = (List<?>) await(recommends.queryUserRecommends("user000002", 0, 12));
        try {
            failing("bmob", BmobService.class);
            assertEquals(names(mine), names((List<?>) await(tags.loadUserTags("user000001"))));
            assertEquals(images.size(), ((List<?>) await(tags.loadTagImages("tag0000001", 12, 0))).size());
            assertTrue(await(tags.loadTagImages("tag0000001", 12, 12)) instanceof Throwable);
            assertEquals(names(published), names((List<?>) await(tags.loadCollectionTags(null, 12, 12))));
            assertEquals(names(hers), names((List<?>) await(tags.loadCollectionTags("user000002", 12, 12))));
            // Recommendations are compared through toString, not through equals.
            assertEquals(masters.toString(), String.valueOf(await(recommends.queryUserRecommends("user000002", 12, 12))));
            assertEquals("server down", ((Throwable) await(recommends.queryUserRecommends("user000001", 0, 12))).getMessage());
        } finally {
            NetworkApi.INSTANCE.init();
        }
    }

    // ---- helpers ----

    private static RecyclerView favorites(HomeActivity home) {
        // The favorites fragment is tagged with the tab's title 收藏.
        return list(home.getSupportFragmentManager().findFragmentByTag("收藏"));
    }

    /**
     * Returns the adapter position of the first FavoriteTag whose tag equals the name, or -1 when
     * there is none.
     */
    private static int index(RecyclerView list, String name) {
        List<?> items = items(list);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof FavoriteTag && name.equals(((FavoriteTag) items.get(i)).tag)) return i;
        }
        return -1;
    }

    /** The row of the tag, scrolled into view, once the list holds it. */
    private static View tagRow(RecyclerView list, String name) {
        AppHost.idleUntil(() -> index(list, name) >= 0);
        int i = index(list, name);
        // A row exists only once it is scrolled into view and its holder is bound, so this scrolls
        // first and then waits for the holder.
        list.scrollToPosition(i);
        AppHost.idleUntil(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * A long click on the tag's row opens its menu dialog, and the item with the given id in that
     * dialog is clicked.
     */
    private static void menu(RecyclerView list, String name, int item) {
        tagRow(list, name).performLongClick();
        dialog().findViewById(item).performClick();
    }

    /**
     * Always acts on the first picture, the one the gallery test saved as first.
     */
    private static void pictureMenu(RecyclerView list, int item) {
        list.scrollToPosition(0);
        AppHost.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        dialog().findViewById(item).performClick();
    }

    private static List<String> names(List<?> tags) {
        List<String> out = new java.util.ArrayList<>();
        // Each item is cast to FavoriteTag, so a list of any other type fails here.
        for (Object t : tags) out.add(((FavoriteTag) t).tag);
        return out;
    }

    private static JsonObject tagRowOnServer(String name) throws Exception {
        List<JsonObject> found = rows("FavoriteTag", "{\"tag\":\"" + name + "\"}");
        // Returns null when no row has that name, which lets the tests check for a deletion.
        return found.isEmpty() ? null : found.get(0);
    }

    private static GalleryActivity gallery(FavoriteTag tag) {
        // The whole FavoriteTag goes in the "tag" extra, so the gallery reads its objectId, name,
        // number and owner from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("tag", tag);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
    }

    /** A tag of the logged-in alice holding new pictures of its own, made on the server. */
    private static FavoriteTag makeTag(String name, int pictures, boolean locked) throws Exception {
        StringBuilder objects = new StringBuilder();
        for (int i = 0; i < pictures; i++) {
            String id = add("MyFavorite", "{\"img_url\":\"http://img.hb.aicdn.com/" + name + "-" + i
                    + "\",\"type\":\"image/jpeg\",\"width\":400,\"height\":500}");
            // The comma is left out before the first object, so with 3 pictures the array reads
            // {..},{..},{..}.
            objects.append(i == 0 ? "" : ",").append("{\"className\":\"MyFavorite\",\"objectId\":\"").append(id).append("\"}");
        }
        FavoriteTag tag = new FavoriteTag();
        tag.objectId = add("FavoriteTag", "{\"tag\":\"" + name + "\",\"number\":" + pictures
                + ",\"user_id\":\"user000001\",\"publish\":false,\"is_lock\":" + locked + ",\"pwd\":\"" + (locked ? "secret" : "")
                + "\",\"img\":{\"__op\":\"AddRelation\",\"objects\":[" + objects + "]}}");
        http("PUT", "1/users/user000001", "{\"tag\":{\"__op\":\"AddRelation\",\"objects\":[{\"className\":\"FavoriteTag\",\"objectId\":\""
                + tag.objectId + "\"}]}}");
        tag.tag = name;
        tag.number = pictures;
        tag.user_id = "user000001";
        return tag;
    }
}
