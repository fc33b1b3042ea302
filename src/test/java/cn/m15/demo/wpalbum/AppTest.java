/*
 * Drives the list, detail and pager screens under Robolectric against a local HttpServer listening
 * on the API base URL's port. Each test puts URI-to-body pairs in answers, launches an activity,
 * and polls with waitUntil while the request threads reply and the main looper is idled. The
 * server records API URIs in requests and image URIs in images, so the tests can assert the order
 * and number of calls. The nested Start class walks the same screens without asserting and prints
 * what it finds.
 */
package cn.m15.demo.wpalbum;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.activity.WpAlbumDetailActivity;
import cn.m15.demo.wpalbum.activity.WpAlbumListActivity;
import cn.m15.demo.wpalbum.activity.WpDetailActivity;
import cn.m15.demo.wpalbum.model.WpAlbum;
import cn.m15.demo.wpalbum.views.LoadNextListView;

import com.jiubang.darlingclock.theme.light.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The API's address serves each URI its answer, or 500. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The second change request the detail tests expect: a count of 1 and last_id 7, the id of the
     * album shown first.
     */
    private static final String SECOND_ALBUM = "/album/change?req_count=1&last_id=7";
    /**
     * Keyed by the request URI including its query. The test thread writes these collections while
     * the server's thread reads and appends, which is why they are concurrent.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> images = new CopyOnWriteArrayList<>();
    /**
     * The server binds to this URL's port, so the app's requests reach it.
     */
    private final String base = RuntimeEnvironment.getApplication().getString(R.string.wpa_api_base_url);
    private HttpServer server;
    private ActivityController<? extends Activity> controller;

    @Before
    public void startServer() throws IOException {
        // A backlog of 0 means HttpServer uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Uri.parse(base).getPort()), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            // A URI without an answer gets an empty body, which the lines below turn into a 500.
            byte[] answer = answers.getOrDefault(uri, "").getBytes();
            (uri.startsWith("/img/") ? images : requests).add(uri);
            // A length of -1 tells HttpServer that no body follows, so for a 500 the write below
            // sends nothing.
            exchange.sendResponseHeaders(answer.length == 0 ? 500 : 200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static void waitUntil(BooleanSupplier condition) {
        // Polls for at most ten seconds; on timeout assertTrue fails the test instead of letting
        // it hang.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            settle(1);
        }
    }

    static void settle(int times) {
        for (int i = 0; i < times; i++) {
            // The 10 ms sleep gives request threads time to finish, then idling the main looper
            // runs what they posted, such as deliver's callbacks.
            LockSupport.parkNanos(10000000);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private <T extends View> T view(int id) {
        // Looks in the current activity, so after recreate it finds the new views.
        return controller.get().findViewById(id);
    }

    private <T extends AbsListView> T items(int listId, int count) {
        T list = view(listId);
        // Returns once the adapter holds count items, which is only after the reply has been
        // delivered.
        waitUntil(() -> list.getCount() == count);
        return list;
    }

    private String albums(String... names) {
        StringBuilder page = new StringBuilder();
        for (String name : names) {
            // For name a1 this gives source base + "img/a1" and package_name com.example.a1. A
            // name with no trailing digit gets an empty package_name. org.json accepts the single
            // quotes.
            page.append(page.length() > 0 ? "," : "").append(String.format("{'name':'%s','size':'2MB','count':'5',"
                    + "'source':'%simg/%1$s','package_name':'%s'}", name, base, name.matches(".*\\d") ? "com.example." + name : ""));
        }
        return "[" + page + "]";
    }

    private LoadNextListView launchList() {
        // Page 1 is left unanswered, so its first request gets a 500. Page 2's empty array marks
        // the end of the list.
        answers.put("/albums?page=0", albums("a1", "b", "c"));
        answers.put("/albums?page=2", "[]");
        // setup() takes the activity through create, start and resume, so the first page request
        // starts during setup.
        controller = Robolectric.buildActivity(WpAlbumListActivity.class).setup();
        return items(R.id.rv_album, 3);
    }

    private static String album(int id, String detail, int wallpapers) {
        // For example, album(8, "", 4) gives id 8, an empty detail, and four wallpapers whose
        // source is w.
        return String.format("{'id':%d,'detail':'%s','cover':'c','wallpapers':[%s]}", id, detail,
                String.join(",", Collections.nCopies(wallpapers, "{'source':'w'}")));
    }

    private AbsListView launchDetail() {
        answers.put("/album/change?req_count=0&last_id=0", album(7, "Seven", 3));
        answers.put(SECOND_ALBUM, album(8, "", 4));
        controller = Robolectric.buildActivity(WpAlbumDetailActivity.class).setup();
        // Five entries: two header cells, one per grid column, plus the three wallpapers of album
        // 7.
        return items(R.id.lv_wp_album, 5);
    }

    @Test
    public void listShowsTheFirstPage() {
        LoadNextListView list = launchList();
        assertFalse(view(R.id.progress_bar).isShown());
        assertTrue(list.isShown());
        assertEquals("a1 2MB 5", text(view(R.id.tv_album_title)) + " " + text(view(R.id.tv_album_size)) + " "
                + text(view(R.id.tv_album_count)));
        assertEquals(160, view(R.id.iv_album_main).getHeight());
        waitUntil(() -> images.contains("/img/a1_480x.webp")); // 320 px wide
    }

    @Test
    public void listPagesOneAtATimeRetriesAFailedPageAndStopsAtAnEmptyOne() {
        LoadNextListView list = launchList();
        // Two end-of-list scrolls in a row send one request, because LoadNextListView stays
        // loading until a reply is handled.
        list.onScroll(list, 0, 3, 3);
        list.onScroll(list, 0, 3, 3);
        // The second request is page 1, which gets a 500. The final assert expects page 1 twice,
        // so the failure does not advance the page number.
        waitUntil(() -> requests.size() == 2);
        answers.put("/albums?page=1", albums("d"));
        // Keeps reaching the end until the retried page 1 succeeds and adds album d, for four
        // items.
        waitUntil(() -> {
            list.onScroll(list, 0, 3, 3);
            return list.getCount() == 4;
        });
        // The first pass asks for page 2 and gets []. The assert below expects no request from the
        // second pass.
        for (int i = 0; i < 2; i++) {
            list.onScroll(list, 0, 4, 4);
            // Thirty settles give any request from this pass time to reach the server before the
            // assert.
            settle(30);
        }
        assertEquals(Arrays.asList("/albums?page=0", "/albums?page=1", "/albums?page=1", "/albums?page=2"), requests);
    }

    @Test
    public void aFailedFirstPageOffersARetryAndAnEmptyOneShowsTheList() {
        // No answers are set, so page 0 gets a 500 and the retry view appears.
        controller = Robolectric.buildActivity(WpAlbumListActivity.class).setup();
        View retry = view(R.id.tv_retry);
        waitUntil(retry::isShown);
        answers.put("/albums?page=0", "[]");
        // The retry asks for page 0 again, now answered with [], and the list is shown even though
        // it has no items.
        retry.performClick();
        waitUntil(() -> view(R.id.rv_album).isShown());
        assertFalse(view(R.id.progress_bar).isShown() || retry.isShown());
    }

    @Test
    public void anAlbumWithAPackageOpensItsStoreListing() {
        LoadNextListView list = launchList();
        // Position 1 is album b, whose empty package name starts nothing. Position 0 is a1, with
        // com.example.a1.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.a1", intent.getDataString());
    }

    @Test
    public void recreatedListKeepsItsAlbumsAndAsksForThePageAfterThem() {
        launchList();
        controller.recreate();
        LoadNextListView list = items(R.id.rv_album, 3);
        assertTrue(list.isShown());
        list.onScroll(list, 0, 3, 3);
        waitUntil(() -> requests.size() == 2);
        // Page 0 appears only once: the recreated screen keeps its three albums and asks for page
        // 1 next.
        assertEquals(Arrays.asList("/albums?page=0", "/albums?page=1"), requests);
    }

    @Test
    public void detailShowsCoverAndDescriptionAcrossTheTopAndWallpapersInTwoColumns() {
        AbsListView grid = launchDetail();
        assertFalse(view(R.id.progressbar).isShown());
        assertTrue(grid.isShown());
        assertEquals("Seven", text(view(R.id.tv_wp_album_desc)));
        assertEquals(160, view(R.id.fl_wp_album_cover).getHeight());
        // Child 0 is the header cell, which spans the whole grid instead of a single column.
        assertEquals(grid.getWidth(), grid.getChildAt(0).getWidth());
        // Children 0 and 1 are header cells and 2 and 3 the first row of wallpapers, so child 3
        // sits in the right column below the header.
        View wallpaper = grid.getChildAt(3);
        assertTrue(wallpaper.getLeft() > 0 && wallpaper.getTop() > grid.getChildAt(0).getBottom());
    }

    @Test
    public void changeAlbumSendsCountAndLastIdAndShowsTheNewAlbum() {
        launchDetail();
        View button = view(R.id.iv_change_wp_album);
        // While the change request runs, the button is disabled and a dialog is showing; the
        // asserts after the reply check that both are undone.
        button.performClick();
        assertFalse(button.isEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Six items: two header cells plus album 8's four wallpapers.
        items(R.id.lv_wp_album, 6);
        assertEquals(SECOND_ALBUM, requests.get(1));
        // Album 8's detail is empty, so the description view is hidden.
        assertFalse(view(R.id.tv_wp_album_desc).isShown());
        assertTrue(button.isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noConnectionOffersTheWifiSettingsAndAFailedRequestShowsTheToast() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, BaseRequest fails at once with ERROR_NO_CONNECTION and never
        // contacts the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(WpAlbumDetailActivity.class).setup();
        settle(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(1);
        // The no-connection dialog's positive button opens the Wi-Fi settings, and no toast has
        // appeared for that error.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertNull(ShadowToast.getTextOfLatestToast());
        // With the network back, the next change request reaches the server. Its URI has no
        // answer, so the 500 leads to the toast.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(view(R.id.iv_change_wp_album).isShown());
        view(R.id.iv_change_wp_album).performClick();
        waitUntil(() -> "Request failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWallpaperOpensInThePagerButHeaderCellsOpenNothing() {
        AbsListView grid = launchDetail();
        // Position 1 is the second header cell. Its FixedViewInfo leaves isSelectable false, so
        // the adapter reports it as disabled.
        assertFalse(grid.getAdapter().isEnabled(1));
        // Grid position 3 minus the two header cells is wallpaper index 1, the page the pager must
        // open on.
        grid.performItemClick(null, 3, 1);
        // Launches WpDetailActivity directly with the intent that the grid click started.
        ViewPager pager = Robolectric.buildActivity(WpDetailActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get().findViewById(R.id.vp_wallpaper);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void recreatedDetailKeepsItsAlbumAndContinuesTheRequests() {
        launchDetail();
        controller.recreate();
        // The same five entries come back after recreation, with no new album request, as the
        // request count of 2 below shows.
        items(R.id.lv_wp_album, 5);
        assertEquals("Seven", text(view(R.id.tv_wp_album_desc)));
        view(R.id.iv_change_wp_album).performClick();
        waitUntil(() -> requests.size() == 2);
        // last_id 7 shows that the recreated screen still knows the id of the album it shows.
        assertEquals(SECOND_ALBUM, requests.get(1));
    }

    /** The app's start, outside the test run, against the server at wpa_api_base_url. */
    @RunWith(RobolectricTestRunner.class)
    public static class Start {

        @Test
        public void start() {
            AbsListView list = Robolectric.buildActivity(WpAlbumListActivity.class).setup().get().findViewById(R.id.rv_album);
            waitUntil(() -> list.getCount() > 0);
            // Selecting the last row reaches the end of the list, which asks for the next page.
            // The loop stops when a 50-settle wait adds no items.
            for (int count = 0; count < list.getCount(); settle(50)) { // to the last page
                list.setSelection((count = list.getCount()) - 1);
            }
            for (int i = 0; i < list.getCount(); i++) {
                WpAlbum album = (WpAlbum) list.getItemAtPosition(i);
                System.out.println(album.mName + " | " + album.mSize + " | " + album.mCount);
            }

            Activity activity = Robolectric.buildActivity(WpAlbumDetailActivity.class).setup().get();
            AbsListView grid = activity.findViewById(R.id.lv_wp_album);
            View button = activity.findViewById(R.id.iv_change_wp_album);
            View desc = activity.findViewById(R.id.tv_wp_album_desc);
            waitUntil(() -> grid.getCount() > 0);
            for (int i = 0; i < 2; i++) {
                System.out.println((desc.isShown() ? text(desc) : "(no description)") + " | "
                        + (grid.getCount() - 2) + " wallpapers");
                // Each click requests another album, and waitUntil holds until the button is
                // enabled again after the reply.
                button.performClick();
                waitUntil(button::isEnabled);
            }
        }
    }
}
