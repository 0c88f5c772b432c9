/*
 * Exercises the user tab and the screens it opens against the stub server, using AppHost helpers
 * to log in, click, read texts, and pick up started activities, dialogs and toasts. SettingsStore
 * keeps its values across tests, so the After hook restores them; Glide's cache likewise outlives
 * each test. Push handling is driven by sending the push receiver's broadcast and following the
 * resulting notification's content intent. Config selection is checked by adding a newer row on
 * the server and seeing it passed over.
 */
package com.joe.zatuji;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import com.allenliu.versionchecklib.v2.ui.UpdateDialogActivity;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.joe.zatuji.cache.ConfigStore;
import com.joe.zatuji.cache.SettingsStore;
import com.joe.zatuji.module.about.AboutActivity;
import com.joe.zatuji.module.home.HomeActivity;
import com.joe.zatuji.module.notification.NotificationActivity;
import com.joe.zatuji.module.push.PushJumpActivity;
import com.joe.zatuji.module.setting.SettingActivity;
import com.joe.zatuji.module.user.my.profile.ProfileActivity;
import com.joe.zatuji.repo.ConfigRepository;
import com.joe.zatuji.repo.NotificationRepository;
import com.joe.zatuji.repo.bean.Config;
import com.joe.zatuji.repo.bean.TagBean;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.joe.zatuji.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, notifications, feedback, about and cache, update, push, and the config choice. */
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {
    /**
     * Each test instance reads the Application of its own Robolectric environment.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    /** SettingsStore lives on in the JVM: put back what the settings test changed. */
    @After
    public void defaults() {
        SettingsStore.INSTANCE.setAutoClear(false);
        SettingsStore.INSTANCE.setNotifyNoWifi(true);
        SettingsStore.INSTANCE.setShowBanTag(false);
        // The first entry of TagBean's list is restored as the default tag, because the settings
        // test picks another one.
        SettingsStore.INSTANCE.setDefaultTag(TagBean.INSTANCE.getTagList().get(0));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * returns null when no view matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Clicks the row's third child, index 2; a row with fewer children makes getChildAt return
     * null and the click throw.
     */
    private static void toggle(View settingRow) {
        ((ViewGroup) settingRow).getChildAt(2).performClick();
    }

    @Test
    public void settings() {
        // This account sees the ban-tag row; the account logged in at the end does not, which the
        // last assertion checks.
        login("master", "master123");
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        View ban = page.findViewById(R.id.btnBanTag);
        assertEquals(View.VISIBLE, ban.getVisibility());
        toggle(ban);
        toggle(page.findViewById(R.id.btnCache));
        toggle(page.findViewById(R.id.btnNoWifi));
        assertTrue(SettingsStore.INSTANCE.getShowBanTag());
        assertTrue(SettingsStore.INSTANCE.getAutoClear());
        assertFalse(SettingsStore.INSTANCE.getNotifyNoWifi());
        // The no-wifi flag is also written to the config preferences file, so a direct read there
        // sees false.
        assertFalse(app.getSharedPreferences("config", 0).getBoolean("notify_no_wifi", true));

        click(root(page), R.id.btnDiscover);
        // Picks the dialog item by its exact text; that same text must then be both the default
        // tag's name and the row's hint.
        withText(root(dialog()), "最新").performClick();
        AppHost.idleUntil(() -> true);
        assertEquals("最新", SettingsStore.INSTANCE.getDefaultTag().getName());
        assertEquals("最新", ((com.joe.zatuji.view.SettingView) page.findViewById(R.id.btnDiscover)).getHint().toString());

        click(root(page), R.id.btnProfileEdit);
        started(ProfileActivity.class);

        login("alice", "alice123");
        SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        assertEquals(View.GONE, other.findViewById(R.id.btnBanTag).getVisibility());
    }

    @Test
    public void notificationsAndDot() {
        Boolean[] fresh = new Boolean[1];
        NotificationRepository repo = new NotificationRepository();
        // The first check reports new notifications; after the list has been opened, the same
        // check reports none.
        repo.hasNewNotifications().subscribe(b -> fresh[0] = b);
        AppHost.idleUntil(() -> fresh[0] != null);
        assertTrue(fresh[0]);

        SettingsStore.INSTANCE.setHasNewNotification(true);
        // The dot follows the SettingsStore flag set just above.
        View tab = userView(userTab());
        View dot = tab.findViewById(R.id.ivNewNotification);
        assertEquals(View.VISIBLE, dot.getVisibility());
        click(tab, R.id.btnNotification);
        // Opening notifications hides the dot as INVISIBLE, keeping its space, and clears the
        // stored flag.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertFalse(SettingsStore.INSTANCE.getHasNewNotification());

        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, started(NotificationActivity.class))
                .setup().visible().get();
        // Waits for text loaded from the server to appear before checking the other entry.
        AppHost.idleUntil(() -> AppHost.texts(root(list)).contains("New pictures"));
        assertTrue(AppHost.texts(root(list)).contains("Welcome"));

        fresh[0] = null;
        repo.hasNewNotifications().subscribe(b -> fresh[0] = b);
        AppHost.idleUntil(() -> fresh[0] != null);
        assertFalse(fresh[0]);
    }

    @Test
    public void feedbackAboutCopyrightCache() throws Exception {
        login(null, null);
        Glide.tearDown(); // Glide outlives the test's app, and with it the cache folder of an earlier test
        File junk = new File(Glide.getPhotoCacheDir(app), "junk");
        // 300,000 zero bytes make the shown cache size differ from the formatted size of zero.
        Files.write(junk.toPath(), new byte[300_000]);
        HomeActivity home = userTab();
        View tab = userView(home);
        AppHost.idleUntil(() -> !text(tab, R.id.tvCache).isEmpty());
        String size = text(tab, R.id.tvCache);
        assertNotEquals(Formatter.formatFileSize(home, 0), size);
        click(tab, R.id.btnCacheClear);
        // Clearing is done when the text changes from the measured size, and the junk file must be
        // gone by then.
        AppHost.idleUntil(() -> !text(tab, R.id.tvCache).equals(size));
        assertFalse(junk.exists());

        // A unique note lets the server row for this feedback be found by its content, and that
        // row records the app version.
        String note = unique("feedback ");
        click(tab, R.id.btnFeedBack);
        input(note);
        waitToast("反馈成功，谢谢！");
        JsonObject row = rows("FeedBackBean", "{\"content\": \"" + note + "\"}").get(0);
        assertEquals("2.3.1", row.get("version").getAsString());

        AppHost.idleUntil(() -> ConfigStore.INSTANCE.getConfig().getVersion() == 231);
        String copyright = ConfigStore.INSTANCE.getConfig().getCopyRight();
        assertTrue(copyright.startsWith("Pictures belong"));
        click(tab, R.id.btnCopyright);
        assertEquals(copyright, message());

        click(tab, R.id.btnAbout);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(AboutActivity.class)).setup().get();
        assertEquals("2.3.1", text(root(about), R.id.tvVersion));
        assertEquals(copyright, text(root(about), R.id.tvCopyright));
    }

    @Test
    public void updateAtStartAndByHandDownloads() throws Exception {
        View tab = userView(userTab());
        // Takes the update dialog started at home start off the queue, so the next started call
        // sees only the one the button triggers.
        started(UpdateDialogActivity.class);   // the check at home start

        click(tab, R.id.btnUpdate);
        assertEquals("正在检查更新…", toast());
        Intent intent = started(UpdateDialogActivity.class);
        Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(shown).getTitle().toString());
        assertTrue(shadowOf(shown).getMessage().toString().startsWith("新版本:2.3.2\n当前版本:2.3.1"));

        // The download lands in the app cache under versionchecklib, with the version in its file
        // name.
        File apk = new File(app.getCacheDir(), "versionchecklib/update-232.apk");
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the download has written bytes before its whole content is compared.
        AppHost.idleUntil(() -> apk.length() > 0);
        AppHost.idleUntil(() -> true);
        assertEquals("Stand-in update package, version 2.3.2.\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void pushBecomesNotificationAndOpensHome() {
        // jump_extra is itself a JSON string escaped inside the message; its no_content field
        // becomes the dialog text once the notification is opened.
        String json = "{\"title\": \"Hello\", \"content\": \"Short text\", \"jump\": \"notification\","
                + " \"jump_extra\": \"{\\\"no_content\\\": \\\"The whole message\\\"}\"}";
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", json));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The last notification posted is the one checked.
        Notification shown = all.get(all.size() - 1);
        assertEquals("Hello", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Short text", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent of the content PendingIntent must resolve to PushJumpActivity.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PushJumpActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        PushJumpActivity jump = Robolectric.buildActivity(PushJumpActivity.class, open).setup().visible().get();
        AppHost.idleUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals("The whole message", message());
        // Confirming the dialog opens home and finishes the jump activity.
        confirm();
        started(HomeActivity.class);
        assertTrue(jump.isFinishing());

        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE",
                "{\"title\": \"Blog post\", \"jump\": \"h5\", \"jump_extra\": \"https://example.org/blog/picks\"}"));
        Notification[] h5Shown = {null};
        // The lookup by launcher icon id repeats until the title is the new one's, so an earlier
        // notification found under that id does not end the wait.
        AppHost.idleUntil(() -> (h5Shown[0] = shadowOf(manager).getNotification(R.mipmap.ic_launcher)) != null
                && "Blog post".equals(h5Shown[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString()));
        PushJumpActivity h5 = Robolectric.buildActivity(PushJumpActivity.class,
                shadowOf(h5Shown[0].contentIntent).getSavedIntent()).setup().get();
        // An h5 jump opens its jump_extra URL with ACTION_VIEW and finishes the jump activity.
        Intent view = started(i -> Intent.ACTION_VIEW.equals(i.getAction()), true);
        assertEquals("https://example.org/blog/picks", view.getDataString());
        assertTrue(h5.isFinishing());
    }

    @Test
    public void configSkipsVersionsAboveTheApp() throws Exception {
        // A server row with version 240, above the app's 231, must be passed over.
        add("Config", "{\"version\": 240, \"copy_right\": \"too new\", \"tag_interval\": 1}");
        // With the last fetch time zeroed, the result must still be the 231 row, which is both
        // returned and saved for loadConfig.
        ConfigStore.INSTANCE.setLastFetchTime(0);
        Config[] got = new Config[1];
        new ConfigRepository().getConfig().subscribe(c -> got[0] = c);
        AppHost.idleUntil(() -> got[0] != null);
        assertEquals(231, got[0].getVersion());
        assertTrue(got[0].getCopyRight().startsWith("Pictures belong"));
        assertEquals(231, ConfigStore.INSTANCE.loadConfig().getVersion());
    }
}
