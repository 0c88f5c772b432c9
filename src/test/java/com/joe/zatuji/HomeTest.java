/*
 * Drives start-up, the home tabs and moderation through real activities against the shared test
 * server, and checks the paging rules of BasePicListPresenter and LoadMoreHelper in isolation.
 * Screen tests change the settings and the config for the home screen before building it, and
 * restore them afterwards. The paging tests replace the view with a recording proxy and the server
 * with a queue of canned pages, so every call to the view can be checked in order.
 */
package com.joe.zatuji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.google.gson.JsonObject;
import com.joe.zatuji.base.staggered.BasePicListPresenter;
import com.joe.zatuji.base.staggered.LoadMoreHelper;
import com.joe.zatuji.base.staggered.StaggeredView;
import com.joe.zatuji.cache.ConfigStore;
import com.joe.zatuji.cache.SettingsStore;
import com.joe.zatuji.exception.NoMoreDataException;
import com.joe.zatuji.module.discover.DiscoverTagFragment;
import com.joe.zatuji.module.home.HomeActivity;
import com.joe.zatuji.module.home.HomeFragment;
import com.joe.zatuji.module.search.SearchActivity;
import com.joe.zatuji.repo.bean.Empty;
import com.joe.zatuji.repo.bean.IDetailPicture;
import com.joe.zatuji.repo.bean.LoadMore;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;
import me.drakeet.multitype.MultiTypeAdapter;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.joe.zatuji.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Start to home, the home tabs and their lists, moderation; the list paging rules. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs once before the tests of this class.
     */
    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    private static List<String> descs(RecyclerView rv) {
        // Every item is cast to IDetailPicture, so a list that holds anything else fails here.
        return items(rv).stream().map(o -> ((IDetailPicture) o).getPicDesc()).collect(Collectors.toList());
    }

    private static List<String> tabs(HomeActivity home) {
        return AppHost.texts(home.findViewById(R.id.homeIndicator));
    }

    /**
     * The URL is made from the description with its spaces turned into dashes. show is true so the
     * row is listed, and user_info points at the _User row of its owner.
     */
    private static String recommendJson(String desc) {
        return "{\"img_url\":\"http://img.hb.aicdn.com/" + desc.replace(' ', '-') + "\",\"img_type\":\"image/jpeg\",\"img_width\":400,"
                + "\"img_height\":500,\"user_id\":\"user000001\",\"user_nick\":\"Alice\",\"img_desc\":\"" + desc + "\",\"show\":true,"
                + "\"user_info\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"user000001\"}}";
    }

    /** The shown item view of the picture with this description (scrolled to if needed). */
    private static View item(RecyclerView rv, String desc) {
        // The one-element array carries the found view out of the lambda. An item whose holder is
        // not bound yet is scrolled to, and a later check picks it up.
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

    /** The launcher splash shows name and version, then hands over to home with its bottom toolbar. */
    @Test
    public void splashHandsOverToHomeWithBottomToolbar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The splash class is read from the package's launch intent, which is also the intent it
        // is built with.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The version line is the app name, a space, then the package's versionName.
        assertEquals(str(R.string.app_name) + " " + version, text(root(splash), R.id.tvVersion));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup().get();
        // The splash finishes once it has started home.
        assertTrue(splash.isFinishing());
        assertEquals(Arrays.asList(str(R.string.tab_home_title), str(R.string.tab_home_discover), str(R.string.action_search),
                str(R.string.tab_home_favorite), str(R.string.tab_home_user)), AppHost.texts(home.findViewById(R.id.bottomMenu)));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(str(R.string.tab_home_title)) instanceof HomeFragment);

        button(home, str(R.string.tab_home_discover)).performClick();
        AppHost.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag(str(R.string.tab_home_discover)) instanceof DiscoverTagFragment);
        // Switching tabs hides the home fragment; it is not removed.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(str(R.string.tab_home_title)).isHidden());
        button(home, str(R.string.action_search)).performClick();
        // The search button starts SearchActivity instead of showing a tab.
        started(SearchActivity.class);
    }

    /** The recommendations load a page, load more at the end until the end, and a refresh starts over. */
    @Test
    public void recommendationsLoadMoreToTheEndAndRefresh() throws Exception {
        settle();
        boolean collections = ConfigStore.INSTANCE.getConfig().getShowRecommendCollection();
        // With the collections tab off, the home screen shows the recommendation list only.
        ConfigStore.INSTANCE.getConfig().setShowRecommendCollection(false); // its short list would say "no more" too
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = list(home, false);
        AppHost.idleUntil(() -> items(rv).size() == 12);

        String end = str(R.string.no_more_data);
        // At most 10 scrolls to the end. Each one waits for more items or for the no-more toast.
        // The first scroll adds one page of 12, for 24 items.
        for (int k = 0; k < 10 && !end.equals(toast()); k++) {
            int before = items(rv).size();
            rv.scrollToPosition(before - 1);
            AppHost.idleUntil(() -> items(rv).size() > before || end.equals(toast()));
            if (k == 0) assertEquals(24, items(rv).size());
        }
        assertEquals(end, toast());
        assertTrue(descs(rv).toString(), items(rv).size() >= 29);
        // This seeded description must never appear in the list.
        assertFalse(descs(rv).contains("Recommended picture 7"));

        String desc = unique("t-home fresh ");
        add("Recommend", recommendJson(desc));
        // SwipeRefreshLayout.setRefreshing does not call its listener, so the private listener is
        // read by reflection and called directly, as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.swRefresh))).onRefresh();
        AppHost.idleUntil(() -> desc.equals(descs(rv).get(0)));
        // A refresh starts over: the new row comes first, and the list is back to one page of 12.
        assertEquals(12, items(rv).size());
        ConfigStore.INSTANCE.getConfig().setShowRecommendCollection(collections);
    }

    /** The collections tab follows the server config; the ban tab stays hidden from non-masters. */
    @Test
    public void collectionsTabFollowsConfigAndBanTabNeedsMaster() {
        // Even with the ban tab switched on, a user who is not a master does not get it, so the
        // tabs are only 推荐 and 图集. With the collections config off, the indicator has no labels
        // and the pager holds a single page.
        settle();
        login("alice", "alice123");
        boolean ban = SettingsStore.INSTANCE.getShowBanTag(), collections = ConfigStore.INSTANCE.getConfig().getShowRecommendCollection();
        SettingsStore.INSTANCE.setShowBanTag(true);
        try {
            ConfigStore.INSTANCE.getConfig().setShowRecommendCollection(true);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            assertEquals(Arrays.asList("推荐", "图集"), tabs(home));
            ((ViewPager) home.findViewById(R.id.homeViewPager)).setCurrentItem(1);
            AppHost.idleUntil(() -> AppHost.texts(home.findViewById(R.id.homeViewPager)).stream().anyMatch(t -> t.startsWith("Cats(")));

            ConfigStore.INSTANCE.getConfig().setShowRecommendCollection(false);
            HomeActivity plain = Robolectric.buildActivity(HomeActivity.class).setup().get();
            assertEquals(Collections.emptyList(), tabs(plain));
            assertEquals(1, ((ViewPager) plain.findViewById(R.id.homeViewPager)).getAdapter().getCount());
        } finally {
            SettingsStore.INSTANCE.setShowBanTag(ban);
            ConfigStore.INSTANCE.getConfig().setShowRecommendCollection(collections);
        }
    }

    /** A master bans a recommendation with a reason (none refused) and releases it from the ban tab. */
    @Test
    public void masterBansAndReleasesRecommendationWithReason() throws Exception {
        settle();
        login("master", "master123");
        String desc = unique("t-home ban ");
        String id = add("Recommend", recommendJson(desc));
        String where = "{\"objectId\":\"" + id + "\"}";
        boolean ban = SettingsStore.INSTANCE.getShowBanTag();
        SettingsStore.INSTANCE.setShowBanTag(true);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            assertTrue(tabs(home).contains("封禁"));
            RecyclerView rv = list(home, false);
            item(rv, desc).performLongClick();
            input("");
            assertEquals(str(R.string.reason_cant_be_null), toast());
            assertTrue(dialog().isShowing());
            input("spam");
            confirm();
            waitToast(str(R.string.ban_success));
            JsonObject row = rows("Recommend", where).get(0);
            assertFalse(row.get("show").getAsBoolean());
            assertEquals("spam", row.get("ban_reason").getAsString());
            assertEquals("Master", row.get("ban_master").getAsString());
            // A banned item leaves the recommendation list at once.
            assertFalse(descs(rv).contains(desc));

            ((ViewPager) home.findViewById(R.id.homeViewPager)).setCurrentItem(tabs(home).indexOf("封禁"));
            item(list(home, true), desc).performLongClick();
            input("fine after all");
            confirm();
            waitToast(str(R.string.unban_success));
            assertTrue(rows("Recommend", where).get(0).get("show").getAsBoolean());
        } finally {
            SettingsStore.INSTANCE.setShowBanTag(ban);
        }
    }

    /** A list presenter whose pages the test hands in. */
    static class Pager extends BasePicListPresenter<StaggeredView> {
        /**
         * A Throwable in the queue is reported as a load error; anything else is a list of items.
         */
        final Deque<Object> pages = new ArrayDeque<>();

        Pager(StaggeredView view) {
            super(view);
        }

        @Override public void onCreate(Bundle state) {
        }

        @Override public void onSaveState(Bundle state) {
        }

        @SuppressWarnings("unchecked")
        @Override public void loadData(boolean more) {
            // pop throws on an empty queue. A loadMore that must do nothing therefore must not
            // reach loadData, which the empty call lists below also prove.
            Object page = pages.pop();
            if (page instanceof Throwable) onLoadError((Throwable) page, more); else onDataLoaded((List<Object>) page, more);
        }
    }

    /** BasePicListPresenter: the footer is no picture, an empty page ends paging, an empty or failed start shows the placeholder. */
    @Test
    public void pagingRules() {
        List<String> calls = new ArrayList<>();
        // The proxy records each view call as its name plus its arguments, for example
        // "setLoading[false]". It returns null, so StaggeredView is used here only through methods
        // with no primitive return.
        StaggeredView view = (StaggeredView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{StaggeredView.class},
                (p, m, a) -> {
                    calls.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                    return null;
                });
        String noMore = "showError[" + str(R.string.no_more_data) + "]", failed = "showError[" + str(R.string.load_data_failed) + "]";

        Pager pager = new Pager(view);
        pager.pages.add(Arrays.asList("a", "b", new LoadMore()));
        pager.refresh();
        // The LoadMore footer is dropped from the items shown, leaving [a, b].
        assertEquals(Arrays.asList("a", "b"), pager.getDisplayItems());
        pager.pages.add(Collections.emptyList());
        pager.loadMore();
        assertTrue(calls.contains(noMore));
        // An empty later page shows the no-more message, and loading ends with setLoading(false).
        assertEquals("setLoading[false]", calls.stream().filter(c -> c.startsWith("setLoading")).reduce((x, y) -> y).get());
        calls.clear();
        pager.loadMore();
        // Once paging has ended, loadMore makes no view call at all.
        assertEquals(Collections.emptyList(), calls);

        Pager empty = new Pager(view);
        empty.pages.add(Collections.emptyList());
        empty.refresh();
        assertEquals(1, empty.getDisplayItems().size());
        // An empty first page shows exactly one Empty placeholder, at position 0.
        assertTrue(empty.getDisplayItems().get(0) instanceof Empty && empty.isEmptyItem(0) && !empty.isEmptyItem(1));
        calls.clear();
        empty.loadMore();
        assertEquals(Collections.emptyList(), calls);

        Pager failing = new Pager(view);
        failing.pages.add(new RuntimeException("down"));
        failing.refresh();
        // A failed first page also shows the placeholder, together with the load_data_failed
        // message.
        assertTrue(failing.isEmptyItem(0) && calls.contains(failed));

        calls.clear();
        Pager ending = new Pager(view);
        ending.pages.addAll(Arrays.asList(Collections.singletonList("a"), new NoMoreDataException()));
        ending.refresh();
        ending.loadMore();
        assertEquals(Collections.singletonList("a"), ending.getDisplayItems());
        // NoMoreDataException on a later page counts as the end of the list, not as a failure, and
        // keeps the items shown.
        assertTrue(calls.contains(noMore) && !calls.contains(failed));

        // a failed page leaves paging open, so a later scroll retries it
        calls.clear();
        Pager retry = new Pager(view);
        retry.pages.addAll(Arrays.asList(Collections.singletonList("a"), new RuntimeException("down")));
        retry.refresh();
        retry.loadMore();
        assertTrue(calls.contains(failed));
        // A failed later page leaves setLoading(true) as its last loading call, so the footer
        // stays and paging stays open.
        assertEquals("setLoading[true]", calls.stream().filter(c -> c.startsWith("setLoading")).reduce((x, y) -> y).get());
    }

    /** LoadMoreHelper: the end of the list asks for more once, and again only after the footer goes. */
    @Test
    public void loadMoreAsksOnceUntilTheFooterGoes() {
        Context app = RuntimeEnvironment.getApplication();
        List<RecyclerView.OnScrollListener> listeners = new ArrayList<>();
        RecyclerView rv = new RecyclerView(app) {
            @Override public void addOnScrollListener(RecyclerView.OnScrollListener l) {
                listeners.add(l);
            }
        };
        rv.setLayoutManager(new LinearLayoutManager(app) {
            @Override public int getItemCount() { return 5; }
            @Override public int findLastVisibleItemPosition() { return 4; }
        });
        int[] asked = {0};
        // The helper gets an empty MultiTypeAdapter and a callback that counts the requests.
        LoadMoreHelper helper = new LoadMoreHelper(new MultiTypeAdapter(), () -> asked[0]++);
        helper.attachTo(rv);
        listeners.get(0).onScrolled(rv, 0, 10);
        listeners.get(0).onScrolled(rv, 0, 10);
        assertEquals(1, asked[0]);
        helper.removeFooter();
        listeners.get(0).onScrolled(rv, 0, 10);
        assertEquals(2, asked[0]);
    }
}
