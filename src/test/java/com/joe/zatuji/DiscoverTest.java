/*
 * Drives the discover tab, the search screen and another user's page through the real activities
 * against the shared test server, and checks that the tag and picture repositories fall back to
 * their cache when the server fails. Screen tests build an activity, wait on a condition over its
 * list, then check the items or the texts shown. Repository tests call a repository, read the
 * result through await, which hands back either the value or the Throwable, then switch a service
 * to failing and compare again. Every test that switches a service to failing calls
 * NetworkApi.INSTANCE.init() in a finally block, so the next test gets working services.
 */
package com.joe.zatuji;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.joe.zatuji.api.BmobService;
import com.joe.zatuji.api.NetworkApi;
import com.joe.zatuji.api.UnsplashService;
import com.joe.zatuji.cache.ConfigStore;
import com.joe.zatuji.cache.UserKeeper;
import com.joe.zatuji.module.collections.CollectionsActivity;
import com.joe.zatuji.module.home.HomeActivity;
import com.joe.zatuji.module.search.SearchActivity;
import com.joe.zatuji.module.user.other.OtherUserActivity;
import com.joe.zatuji.repo.PictureRepository;
import com.joe.zatuji.repo.TagRepository;
import com.joe.zatuji.repo.bean.Empty;
import com.joe.zatuji.repo.bean.Picture;
import com.joe.zatuji.repo.bean.Recommend;
import com.joe.zatuji.repo.bean.TagBean;
import com.joe.zatuji.repo.bean.UnSplashCollections;
import com.joe.zatuji.repo.bean.UnSplashPhoto;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.joe.zatuji.AppHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discover, search and another user's page, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * Runs once before the tests of this class. AppHost.server() is also called in FavoriteTest to
     * read the server's address, so calling it more than once is expected.
     */
    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    /**
     * The discover pager has three tag pages, each of a different kind. Page 0 holds Picture
     * items, page 1 UnSplashPhoto items and page 2 UnSplashCollections items. Each page's first
     * load holds 12 items. A collection row reads as name(count), while the activity it opens is
     * titled with the bare name.
     */
    @Test
    public void discoverShowsTagPagesAndOpensACollection() {
        HomeActivity home = home("发现");
        ViewPager pager = home.findViewById(R.id.viewPager);
        // The indicator's labels are read only once the adapter reports all three pages; before
        // that the indicator may not yet hold every label.
        AppHost.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(asList("插画", "最新", "精选"), AppHost.texts(home.findViewById(R.id.indicator)));
        RecyclerView pictures = page(home, 0);
        AppHost.idleUntil(() -> count(pictures, Picture.class) == 12);
        // The pager is moved before each later page is looked up, so that page's fragment is
        // created and shown.
        pager.setCurrentItem(1);
        RecyclerView photos = page(home, 1);
        AppHost.idleUntil(() -> count(photos, UnSplashPhoto.class) == 12);
        pager.setCurrentItem(2);
        RecyclerView collections = page(home, 2);
        // This waits on the row's text rather than on the item count, because the click below
        // needs the bound row "Collection 1(26)" to be on screen.
        AppHost.idleUntil(() -> AppHost.texts(collections).contains("Collection 1(26)"));
        assertEquals(12, count(collections, UnSplashCollections.class));

        row(collections, "Collection 1(26)").performClick();
        // started returns the Intent that the click fired. Building the next activity from that
        // Intent carries the collection's extras into it.
        Intent next = started(CollectionsActivity.class);
        AppCompatActivity opened = Robolectric.buildActivity(CollectionsActivity.class, next).setup().visible().get();
        RecyclerView inside = opened.findViewById(R.id.rvPictures);
        AppHost.idleUntil(() -> count(inside, UnSplashPhoto.class) == 12);
        // The title drops the "(26)" count that the row showed.
        assertEquals("Collection 1", opened.getTitle().toString());
    }

    /** The discover tab's view goes and comes back: a tag load still out is dropped, and the pages show in the new view. */
    @Test
    public void discoverViewRecreatedShowsItsPagesAgain() {
        // Errors that RxJava cannot deliver, for example those of a disposed stream, go to the
        // global handler. Collecting them here lets the test prove that the dropped tag load
        // raised nothing.
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
            button(home, "发现").performClick();
            FragmentManager fm = home.getSupportFragmentManager();
            fm.executePendingTransactions();
            Fragment tab = fm.findFragmentByTag("发现");
            fm.beginTransaction().detach(tab).commitNow(); // before the tags land on the main looper
            // One second of wall-clock time passes, long enough for a tag result still in flight
            // to arrive.
            long t = System.currentTimeMillis();
            AppHost.idleUntil(() -> System.currentTimeMillis() - t > 1000);
            assertEquals(Collections.emptyList(), errors);

            // Two rounds show that the view can be rebuilt more than once, not only the first
            // time.
            for (int k = 0; k < 2; k++) {
                fm.beginTransaction().attach(tab).commitNow();
                // The pager is looked up afresh through tab.getView() each round, because detach
                // throws the old view away.
                ViewPager pager = tab.getView().findViewById(R.id.viewPager);
                // the page's root view (above its refresh layout) sits in this view's pager
                AppHost.idleUntil(() -> pager.indexOfChild((View) page(home, 0).getParent().getParent()) >= 0);
                // The page must also load its 12 pictures again inside the new view, not only be
                // placed in it.
                AppHost.idleUntil(() -> count(page(home, 0), Picture.class) == 12);
                fm.beginTransaction().detach(tab).commitNow();
            }
        } finally {
            // Clears the handler so the errors of later tests are not collected into this test's
            // list.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void searchShowsMatchingPictures() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        EditText box = search.findViewById(R.id.svSearch);
        RecyclerView list = search.findViewById(R.id.rvPictures);
        // Gives the activity a focused view, as a real tap into the box would.
        shadowOf(search).setCurrentFocus(box);
        box.setText("cat");
        // Firing the search action on the box starts the query with the text "cat".
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idleUntil(() -> count(list, Picture.class) == 12);
        // Items that are not a Picture, such as list footers, are skipped; every Picture's
        // description must contain the keyword.
        for (Object p : items(list)) if (p instanceof Picture) assertTrue(((Picture) p).getDesc().contains("cat"));
    }

    /**
     * Before any search, the list holds a single Empty placeholder. Searching with a blank box
     * only shows a toast and leaves that placeholder alone.
     */
    @Test
    public void emptySearchKeywordOnlyShowsAHint() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        RecyclerView list = search.findViewById(R.id.rvPictures);
        AppHost.idleUntil(() -> count(list, Empty.class) == 1);
        ((EditText) search.findViewById(R.id.svSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键词", toast());
        // A condition that is already true gives queued work one turn before the list is checked.
        AppHost.idleUntil(() -> true);
        // The check is exact: one Empty item and nothing else, so no results were appended.
        assertEquals(asList(Empty.class), items(list).stream().map(Object::getClass).collect(Collectors.toList()));
    }

    /**
     * Viewed while logged out. The verified badge turns visible once the profile has loaded, so it
     * serves as the signal that the name is filled in.
     */
    @Test
    public void otherUserPageShowsInfoBadgeRecommendationsAndCollections() {
        UserKeeper.INSTANCE.setUser(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserActivity.class).putExtra("id", "user000002");
        OtherUserActivity page = Robolectric.buildActivity(OtherUserActivity.class, intent).setup().visible().get();
        TextView badge = page.findViewById(R.id.tvVerified);
        AppHost.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("Master", text(root(page), R.id.tvName));
        assertEquals("Site master", badge.getText().toString());
        RecyclerView recommends = page(page, 0);
        AppHost.idleUntil(() -> count(recommends, Recommend.class) == 12);
        // Every recommendation on page 0 belongs to the viewed user.
        for (Object r : items(recommends)) if (r instanceof Recommend) assertEquals("user000002", ((Recommend) r).getUserId());
        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView collections = page(page, 1);
        AppHost.idleUntil(() -> AppHost.texts(collections).contains("Night(5)"));
        // The viewed user's collection "Night(5)" is listed, but "Cats(14)" never is.
        assertFalse(AppHost.texts(collections).contains("Cats(14)"));
    }

    /**
     * Two server rows share a name, with versions 231 and 232. Only the 231 row is listed, after
     * the three built-in tags, because of its order 9. Each step then takes away one source: first
     * the server row, then the server itself, then the cache.
     */
    @Test
    public void tagRepositoryFiltersByVersionCachesAndFallsBack() throws Exception {
        String name = unique("v");
        String shown = add("DiscoverTag", "{\"name\":\"" + name + "\",\"request_name\":\"x\",\"type\":0,\"version\":231,\"order\":9}");
        String hidden = add("DiscoverTag", "{\"name\":\"" + name + "-new\",\"request_name\":\"x\",\"type\":0,\"version\":232,\"order\":9}");
        try {
            // A fetch time of 0 marks the cache as expired, so the next getTags asks the server.
            ConfigStore.INSTANCE.setLastFetchTime(0);
            assertEquals(asList("插画", "最新", "精选", name), tagNames());
            http("DELETE", "1/classes/DiscoverTag/" + shown, null);
            // fresh: the cache answers, not the server
            assertEquals(asList("插画", "最新", "精选", name), tagNames());
            // expired and the server down: the cache answers
            ConfigStore.INSTANCE.setLastFetchTime(0);
            // From here on the bmob service fails with the message "server down".
            failing("bmob", BmobService.class);
            assertEquals(asList("插画", "最新", "精选", name), tagNames());
            // no cache either: the server's error reaches the caller
            RuntimeEnvironment.getApplication().getSharedPreferences("data_cache", 0).edit().clear().commit();
            // With the data_cache preferences cleared, nothing is left to fall back on, and the
            // server's error reaches the caller.
            assertEquals("server down", ((Throwable) await(new TagRepository().getTags())).getMessage());
        } finally {
            // Puts back the working services before the cleanup request.
            NetworkApi.INSTANCE.init();
            http("DELETE", "1/classes/DiscoverTag/" + hidden, null);
        }
    }

    /**
     * Each list is loaded once while the server works, which fills its cache. Then both picture
     * services fail, and the same calls must return the cached values. A first page of pictures
     * has an empty cursor; a non-empty cursor ("29") gets the error instead. Unsplash page "2"
     * answers with the cached first page. A tag never loaded before ("y") has no cache and gets
     * "server down".
     */
    @Test
    public void pictureListsFallBackToTheirCacheWhenTheServerFails() throws Exception {
        PictureRepository repo = new PictureRepository();
        TagBean.Tag latest = new TagBean.Tag("最新", "latest", TagBean.PHOTOS, 0);
        TagBean.Tag featured = new TagBean.Tag("精选", "featured", TagBean.COLLECTIONS, 0);
        TagBean.Tag collection = new TagBean.Tag("Collection 2", "2", TagBean.COLLECTION_PHOTOS, 0);
        Object pictures = await(repo.loadPicturesByTag("illustration", "12", ""));
        Object photos = await(repo.loadTagPhotos(latest, "12", "1"));
        Object collections = await(repo.loadCollections(featured, "12", "1"));
        Object inCollection = await(repo.loadTagPhotos(collection, "12", "1"));
        assertEquals(12, ((List<?>) inCollection).size());
        try {
            failing("huaban", com.joe.zatuji.api.PictureService.class);
            failing("unsplash", UnsplashService.class);
            assertEquals(pictures, await(repo.loadPicturesByTag("illustration", "12", "")));
            assertTrue(await(repo.loadPicturesByTag("illustration", "12", "29")) instanceof Throwable);
            assertEquals(photos, await(repo.loadTagPhotos(latest, "12", "2")));
            assertEquals(collections, await(repo.loadCollections(featured, "12", "2")));
            assertEquals(inCollection, await(repo.loadTagPhotos(collection, "12", "2")));
            assertEquals("server down", ((Throwable) await(repo.loadTagPhotos(new TagBean.Tag("x", "y", TagBean.PHOTOS, 0), "12", "1"))).getMessage());
        } finally {
            NetworkApi.INSTANCE.init();
        }
    }

    // ---- helpers ----

    /** The list of a pager's page. */
    private static RecyclerView page(AppCompatActivity activity, int position) {
        // The one-element array lets the lambda store the fragment it found. The tag
        // "android:switcher:<pager id>:<position>" is the tag that FragmentPagerAdapter gives its
        // pages. The lookup uses R.id.viewPager for both the home screen and OtherUserActivity.
        Fragment[] page = {null};
        AppHost.idleUntil(() -> (page[0] = pages(activity).stream()
                .filter(f -> ("android:switcher:" + R.id.viewPager + ":" + position).equals(f.getTag())).findFirst().orElse(null)) != null);
        return list(page[0]);
    }

    /** The shown row of a list that holds the text. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so the row must already be on screen. If it is not,
        // the error message lists every text the list holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + AppHost.texts(list));
    }

    private static List<String> tagNames() {
        Object tags = await(new TagRepository().getTags());
        // await hands back failures as a Throwable value. This turns one into a test failure, so
        // callers get only names.
        if (tags instanceof Throwable) throw new AssertionError((Throwable) tags);
        return ((List<TagBean.Tag>) tags).stream().map(TagBean.Tag::getName).collect(Collectors.toList());
    }
}
