/*
 * Each test drives real activities under Robolectric against the stub server started once for the
 * class, acts through the AppHost helpers (type, click, confirm, input, idleUntil) and then checks
 * both what the user sees, in views, toasts and dialogs, and the resulting state in UserKeeper and
 * on the server, read back through the same NetworkApi service the app uses. Network work is
 * asynchronous, so every step that depends on the server waits through idleUntil or waitToast
 * before asserting. Tests that change data make their own account with newUser and leave the
 * seeded one alone.
 */
package com.joe.zatuji;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import com.joe.zatuji.api.NetworkApi;
import com.joe.zatuji.cache.UserKeeper;
import com.joe.zatuji.module.home.HomeActivity;
import com.joe.zatuji.module.login.LoginActivity;
import com.joe.zatuji.module.user.my.profile.ProfileActivity;
import com.joe.zatuji.repo.bean.User;
import com.joe.zatuji.repo.bean.request.RegisterParams;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import stubserver.StubServer;

import static com.joe.zatuji.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, reset mail, register, logout and the profile, and the input checks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void server() {
        // The server is shared by every test in the class, so tests count from the current state,
        // as resetMailOncePerHour does with sent.
        AppHost.server();
    }

    // ---- helpers ----

    /** A new account on the server, logged in. */
    private static User newUser() {
        // Names from unique keep each new account apart from the others on the shared server.
        String name = unique("u");
        // The account is registered straight through the API, not the screen, and blockingGet
        // waits for the reply; secret1 is the old password the profile tests expect.
        NetworkApi.INSTANCE.getBmobService().register(new RegisterParams(name, "secret1", "Nick " + name,
                "", "", name + "@example.com")).blockingGet();
        return login(name, "secret1");
    }

    /** Answers the picker the activity started, as the system would, with a picture file. */
    private static void pick(Activity activity) throws Exception {
        // The screen must have started a pick for result; this takes it off Robolectric's queue,
        // and the action is checked before answering.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        File file = new File(activity.getCacheDir(), unique("pick") + ".png");
        // A real 64x48 PNG is written so code that reads or compresses the picked image gets
        // decodable data.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult calls the activity's onActivityResult with RESULT_OK and a file URI, as a
        // gallery would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static User serverUser(String id) {
        return NetworkApi.INSTANCE.getBmobService().getUser(id).blockingGet();
    }

    private static LoginActivity loginScreen() {
        // setup runs create, start and resume; visible attaches the window so clicks and dialogs
        // act as on a device.
        return Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
    }

    // ---- account ----

    @Test
    public void loginFromUserTabThenLogout() {
        login(null, null);
        HomeActivity home = userTab();
        View tab = userView(home);
        // While logged out the tab shows the login prompt as its nick and hides the logout button.
        assertEquals("登录/注册", text(tab, R.id.tvNick));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.btnLogOut).getVisibility());

        click(tab, R.id.tvNick);
        // LoginActivity is built from the intent the click started, not a fresh one.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().visible().get();
        type(root(login), R.id.etAccount, "alice");
        type(root(login), R.id.etPwd, "alice123");
        click(root(login), R.id.btnLogin);
        // Login is asynchronous; the wait ends when the screen finishes, and the session then
        // belongs to the seeded account.
        AppHost.idleUntil(login::isFinishing);
        assertEquals("user000001", UserKeeper.INSTANCE.getUser().objectId);

        // The tab refreshes itself after login, so the test waits for the nick before checking the
        // logout button.
        AppHost.idleUntil(() -> text(tab, R.id.tvNick).equals("Alice"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btnLogOut).getVisibility());
        click(tab, R.id.btnLogOut);
        AppHost.idleUntil(() -> text(tab, R.id.tvNick).equals("登录/注册"));
        // Logout clears the session in UserKeeper, not only the tab.
        assertFalse(UserKeeper.INSTANCE.hasSession());
    }

    @Test
    public void resetMailOncePerHour() {
        login(null, null);
        View form = root(loginScreen());
        // The mail count is taken first because earlier tests may have sent mail through the
        // shared server.
        int sent = StubServer.mails.size();

        type(form, R.id.etAccount, "alice");
        click(form, R.id.btnResetPwd);
        // The confirm dialog names the typed account before anything is sent.
        assertTrue(message().contains("alice"));
        confirm();
        // An account that is not an address is refused after the confirm, with no mail sent.
        assertEquals("alice 不符合电子邮箱格式", toast());

        type(form, R.id.etAccount, "alice@example.com");
        click(form, R.id.btnResetPwd);
        confirm();
        waitToast("重置密码邮件已发送到邮箱alice@example.com 中，请前往修改");
        // Exactly one mail goes out, addressed to the typed address.
        assertEquals(sent + 1, StubServer.mails.size());
        assertTrue(StubServer.mails.get(sent).startsWith("to alice@example.com"));

        click(form, R.id.btnResetPwd);
        confirm();
        // A second try within the hour is refused locally.
        assertEquals("已经发送过重置邮件，一小时内不能重试", toast());
        // Letting queued work run first means a late send would still show in the count below.
        AppHost.idleUntil(() -> true);
        assertEquals(sent + 1, StubServer.mails.size());
    }

    @Test
    public void registerWithAvatar() throws Exception {
        login(null, null);
        LoginActivity login = loginScreen();
        click(root(login), R.id.btnRegister);
        // The register form is a fragment tagged register, added asynchronously.
        AppHost.idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("register") != null);
        View form = root(login, "register");
        String email = unique("reg") + "@example.com";

        click(form, R.id.btnRegister);
        // Registering before an avatar is uploaded is refused first.
        assertEquals("请先上传头像", toast());
        click(form, R.id.ivAvatar);
        pick(login);
        // The wait also needs the directory to exist, so it cannot pass before compression has
        // run.
        File compressed = new File(login.getCacheDir(), "picture_cache");
        // the fragment deletes the compressed copy once the upload is back
        AppHost.idleUntil(() -> compressed.isDirectory() && compressed.list().length == 0);

        // Each row is account, nickname, password and the expected toast: an empty account, an
        // account that is not an address, and a five-character password.
        String[][] refused = {{"", "Bob", "secret1", "注册信息均不能为空"}, {"bob", "Bob", "secret1", "邮箱格式不正确"},
                {email, "Bob", "12345", "密码不能低于6位"}};
        for (String[] r : refused) {
            type(form, R.id.etAccount, r[0]);
            type(form, R.id.etNickName, r[1]);
            type(form, R.id.etPwd, r[2]);
            click(form, R.id.btnRegister);
            // All three fields are retyped on each pass, so each row is checked alone.
            assertEquals(r[3], toast());
        }
        // Only the password is retyped; the account and nickname left from the last row are valid.
        type(form, R.id.etPwd, "secret1");
        click(form, R.id.btnRegister);
        Dialog ask = dialog();
        assertTrue(message().contains(email));
        confirm();
        // The first dialog asks to confirm the address; the wait is for a different dialog to be
        // showing, the notice that follows registration.
        AppHost.idleUntil(() -> dialog() != ask && dialog().isShowing());
        assertEquals("请到邮箱中验证账号", message());

        User user = UserKeeper.INSTANCE.getUser();
        assertEquals(email, user.username);
        User stored = serverUser(user.objectId);
        assertEquals("Bob", stored.nickname);
        // The avatar must be a file URL on the stub server, which shows the upload went through;
        // the message argument prints the value on failure.
        assertTrue(stored.avatar, stored.avatar.startsWith(AppHost.server() + "files/"));
        confirm();
        // Confirming the notice finishes LoginActivity.
        assertTrue(login.isFinishing());
    }

    // ---- profile ----

    @Test
    public void profileChanges() throws Exception {
        // A fresh logged-in account keeps these changes off the seeded user.
        User me = newUser();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().visible().get();
        View page = root(profile);
        assertEquals(me.nickname, text(page, R.id.tvNick));

        click(page, R.id.btnNick);
        input("Renamed");
        // Each change is asynchronous, so the test waits for the page to show the new value.
        AppHost.idleUntil(() -> text(page, R.id.tvNick).equals("Renamed"));

        click(page, R.id.btnEmail);
        input("moved@mail-host.info");
        AppHost.idleUntil(() -> text(page, R.id.tvEmail).equals("moved@mail-host.info"));

        click(page, R.id.btnAvatar);
        pick(profile);
        // The avatar change is seen through UserKeeper's stored user.
        AppHost.idleUntil(() -> !UserKeeper.INSTANCE.getUser().avatar.isEmpty());

        click(page, R.id.btnPwd);
        View pwd = root(dialog());
        type(pwd, R.id.etOldPwd, "secret1");
        type(pwd, R.id.etNewPwd, "secret2");
        type(pwd, R.id.etConfirmPwd, "secret2");
        click(pwd, R.id.btnConfirm);
        waitToast("密码修改成功");

        // Every change is checked again on the server: nick, email, avatar URL, and a login with
        // the new password giving the same objectId.
        User stored = serverUser(me.objectId);
        assertEquals("Renamed", stored.nickname);
        assertEquals("moved@mail-host.info", stored.email);
        assertTrue(stored.avatar.startsWith(AppHost.server() + "files/"));
        assertEquals(me.objectId, NetworkApi.INSTANCE.getBmobService().login(me.username, "secret2").blockingGet().objectId);
        // The locally stored password follows the change too.
        assertEquals("secret2", UserKeeper.INSTANCE.getUser().password);
    }

    // ---- rules ----

    @Test
    public void inputChecksRefuse() {
        login(null, null);
        LoginActivity login = loginScreen();
        View form = root(login);
        type(form, R.id.etAccount, "alice");
        click(form, R.id.btnLogin);
        // The login form is refused with either field empty, and neither attempt finishes the
        // screen or opens a session.
        assertEquals("账号和密码不能为空", toast());
        type(form, R.id.etAccount, "");
        type(form, R.id.etPwd, "alice123");
        click(form, R.id.btnLogin);
        assertEquals("账号和密码不能为空", toast());
        assertFalse(login.isFinishing());
        assertFalse(UserKeeper.INSTANCE.hasSession());

        // A fresh logged-in account backs the profile checks.
        User me = newUser();
        View page = root(Robolectric.buildActivity(ProfileActivity.class).setup().visible().get());
        click(page, R.id.btnEmail);
        input("not-an-address");
        // A malformed address is refused with a toast; the end of the test shows the server email
        // stayed as registered.
        assertEquals("邮箱格式不正确", toast());

        click(page, R.id.btnPwd);
        Dialog pwd = dialog();
        // Rows are old, new and confirm passwords with the expected toast: a wrong old password, a
        // new one equal to the old, a three-character new one, and a confirm that differs. The
        // dialog must stay open after each.
        String[][] refused = {{"wrong1", "secret2", "secret2", "原密码错误"}, {"secret1", "secret1", "secret1", "新密码不能与原密码相同"},
                {"secret1", "abc", "abc", "密码格式不正确"}, {"secret1", "secret2", "secret3", "两次输入的密码不一致"}};
        for (String[] r : refused) {
            type(root(pwd), R.id.etOldPwd, r[0]);
            type(root(pwd), R.id.etNewPwd, r[1]);
            type(root(pwd), R.id.etConfirmPwd, r[2]);
            click(root(pwd), R.id.btnConfirm);
            assertEquals(r[3], toast());
            assertTrue(pwd.isShowing());
        }
        // None of the refused inputs reached the server: the email is unchanged and secret1 still
        // logs in.
        assertEquals(me.email, serverUser(me.objectId).email);
        assertEquals(me.objectId, NetworkApi.INSTANCE.getBmobService().login(me.username, "secret1").blockingGet().objectId);
    }

    @Test
    public void serverErrorsReachUser() {
        login(null, null);
        LoginActivity login = loginScreen();
        View form = root(login);
        type(form, R.id.etAccount, "alice");
        type(form, R.id.etPwd, "wrong-password");
        click(form, R.id.btnLogin);
        // The server's own error text reaches the toast unchanged, and the screen stays open.
        waitToast("username or password incorrect.");
        assertFalse(login.isFinishing());

        type(form, R.id.etAccount, "nobody@example.com");
        click(form, R.id.btnResetPwd);
        confirm();
        // The reset request shows the server's error the same way.
        waitToast("no user found with email 'nobody@example.com'.");
        // a failed send does not start the hour's wait
        assertTrue(UserKeeper.INSTANCE.isResetExpired());
    }

    @Test
    public void resetMailHour() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sp_user", 0);
        // The stored send time is written directly: 59 minutes ago is inside the hour and 61
        // minutes ago past it, so the limit falls between them; commit writes before the next line
        // reads.
        prefs.edit().putLong("sp_reset_mail_time", System.currentTimeMillis() - 59 * 60_000).commit();
        assertFalse(UserKeeper.INSTANCE.isResetExpired());
        prefs.edit().putLong("sp_reset_mail_time", System.currentTimeMillis() - 61 * 60_000).commit();
        assertTrue(UserKeeper.INSTANCE.isResetExpired());
        // markResetTime stores now, which starts a new hour.
        UserKeeper.INSTANCE.markResetTime();
        assertFalse(UserKeeper.INSTANCE.isResetExpired());
    }

    @Test
    public void storedUser() throws Exception {
        User alice = login("alice", "alice123");
        // a new process reads the user back from storage, session and password included
        Field field = UserKeeper.class.getDeclaredField("user");
        field.setAccessible(true);
        field.set(null, null);
        User back = UserKeeper.INSTANCE.getUser();
        assertNotSame(alice, back);
        assertEquals("alice123", back.password);
        assertTrue(UserKeeper.INSTANCE.hasSession());

        // logout keeps the account, so the login form is filled in, but drops the session
        UserKeeper.INSTANCE.logout();
        assertFalse(UserKeeper.INSTANCE.hasSession());
        View form = root(loginScreen());
        assertEquals("alice", text(form, R.id.etAccount));
        assertEquals("alice123", text(form, R.id.etPwd));

        // with no stored user, the old login settings are read
        UserKeeper.INSTANCE.setUser(null);
        // The older keys live in a separate config file; with them set, getUser returns a user of
        // that name but without a session.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("user_name", "old").putString("pwd", "oldpwd").commit();
        assertEquals("old", UserKeeper.INSTANCE.getUser().username);
        assertFalse(UserKeeper.INSTANCE.hasSession());
        // UserKeeper's static state outlives the test, so it is cleared at the end.
        UserKeeper.INSTANCE.setUser(null);
    }
}
