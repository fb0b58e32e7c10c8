/*
 * Tests the Search_recommend screen against an in-process HTTP server that answers the Solr select
 * path from the docs list. Each test fills docs, then opens the screen through
 * RecommendedScreen.open with SolrPath set to the server's port and user id 7. settle() then runs
 * the paused background loads and the main looper until neither has work. Each request's raw query
 * goes into queries, so a test can check what was asked and at which offset. The server starts in
 * @Before and stops in @After, and docs and queries are instance fields, so each test begins with
 * an empty index and no recorded requests.
 */
package com.valvora.BSPBooks;

import static com.valvora.BSPBooks.RecommendedScreen.open;
import static com.valvora.BSPBooks.RecommendedScreen.rows;
import static com.valvora.BSPBooks.RecommendedScreen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;
import com.valvora.BSPBooks.util.AELUtil;
import com.valvora.BSPBooks.util.Commons;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SearchRecommendTest {

    /** A server that answers select as Solr does: docs[start, start + rows) of all it holds. */
    private HttpServer solr;
    /**
     * The whole index: the handler serves a slice of it chosen by the request's start and rows.
     */
    private final List<JSONObject> docs = new ArrayList<>();
    /**
     * The handler adds from the server's dispatcher thread while the test thread reads, so the
     * list must tolerate both threads at once.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();

    @Before
    public void startSolr() throws Exception {
        // Port 0 lets the system pick a free port, which open(String) reads back through
        // getAddress().getPort().
        solr = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        solr.createContext("/solr/collection5/select", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            queries.add(query);
            // With 450 docs, start=400 and rows=400 give end=min(450, 800)=450, so the page holds
            // docs 400 to 449; start=800 gives end=450, below start, so the loop never runs and
            // docs is empty.
            int start = param(query, "start"), end = Math.min(docs.size(), start + param(query, "rows"));
            JSONArray page = new JSONArray();
            for (int i = start; i < end; i++) {
                page.put(docs.get(i));
            }
            // numFound is always the full count, not the size of this page.
            byte[] body = ("{\"response\":{\"numFound\":" + docs.size() + ",\"start\":" + start
                    + ",\"docs\":" + page + "}}").getBytes(StandardCharsets.UTF_8);
            // The length is the exact byte count of the body, so the body is built before the
            // headers are sent.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        solr.start();
    }

    @After
    public void stopSolr() {
        solr.stop(0);
    }

    private static int param(String query, String name) {
        // The anchor (^|&) matches only a whole parameter name, so "rows" is not found inside a
        // longer name; a missing or non-numeric value yields 0, as for start on a query without
        // it.
        Matcher m = Pattern.compile("(^|&)" + name + "=(\\d+)").matcher(query);
        return m.find() ? Integer.parseInt(m.group(2)) : 0;
    }

    /** A profile with every field the screen reads with getString, all empty but id, name and Role. */
    private static JSONObject doc(int id, String role) throws Exception {
        JSONObject doc = new JSONObject();
        for (String field : new String[]{"regNo", "summary", "profileUrl", "mobile", "created_date",
                "professional_title", "email", "color_code"}) {
            doc.put(field, "");
        }
        return doc.put("id", "" + id).put("name", "Name " + id).put("Role", role)
                .put("setting_profile", new JSONArray().put("public"));
    }

    private Search_recommend open(String type) {
        // User id 7 shows up in the first query as !id:7, which keeps that user out of the
        // results.
        return RecommendedScreen.open("http://127.0.0.1:" + solr.getAddress().getPort() + "/", 7, type);
    }

    @Test
    public void opensTheListWithEachProfilesSubtitleInOrderAndSavesIt() throws Exception {
        // The nine profiles mix roles with and without professional_title, instName, academic and
        // experience, and their subtitles are checked in the same order below.
        docs.addAll(Arrays.asList(
                doc(1, "Teacher").put("professional_title", "Data Scientist").put("instName", "MIT"),
                doc(2, "Student").put("instName", "MIT").put("academic", "BSc"),
                doc(3, "Teacher").put("instName", "IIT"),
                doc(4, "HOD").put("instName", "IIT").put("img", "a.png").put("InstId", "9"),
                doc(5, "Student").put("academic", "BSc").put("experience", "2 years"),
                doc(6, "Teacher").put("experience", "2 years"),
                doc(7, "HOD"),
                doc(8, "Librarian").put("instName", "MIT"),
                doc(9, "Librarian")));
        Search_recommend screen = open("data science");
        // The bar is still shown because the load waits on the paused executor until the test runs
        // it.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar1).getVisibility());
        // The load's rows reach the adapter's list only on the UI thread.
        RecommendedScreen.background.runAll();
        assertEquals(0, rows(screen).size());
        settle();

        // Each search word is wrapped in wildcards, the first page asks start=0 and rows=400, and
        // startsWith ignores any parameters that follow.
        assertTrue(queries.get(0), queries.get(0).startsWith(
                "q=!id:7+AND+(name%3A(*data*%20*science*))&start=0&rows=400&wt=json"));
        assertEquals("data science", ((TextView) screen.findViewById(R.id.tool_title)).getText().toString());
        // Trailing spaces belong to the subtitles, and doc 9, a Librarian with no extra fields,
        // gets an empty subtitle.
        assertEquals(Arrays.asList("Name 1 | Data Scientist", "Name 2 | Student at MIT ",
                "Name 3 | Faculty at IIT ", "Name 4 | HOD at IIT ", "Name 5 | BSc", "Name 6 | 2 years",
                "Name 7 | Im a HOD", "Name 8 | MIT ", "Name 9 | "), rows(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
        // The default "[]" makes a missing preference parse as an empty array, so the length check
        // fails plainly instead of throwing.
        JSONArray saved = new JSONArray(AELUtil.getPreference(screen, "Full_Recommend_Array", "[]"));
        assertEquals(9, saved.length());
        assertEquals("Faculty at IIT ", saved.getJSONObject(2).getString("subtitle"));
        // Doc 4's InstId comes back saved as instId "9", while doc 5, which has neither InstId nor
        // img, gets "" and no img key.
        assertEquals("9", saved.getJSONObject(3).getString("instId"));
        assertEquals("", saved.getJSONObject(4).getString("instId"));
        assertFalse(saved.getJSONObject(4).has("img"));
    }

    @Test
    public void loadsMoreAtTheBottomUntilAnEmptyAnswerAndStartsAgainOnANewOpening() throws Exception {
        // 450 docs fill one page of 400 and leave 50 for a second page.
        for (int id = 1; id <= 450; id++) {
            docs.add(doc(id, "Student"));
        }
        Search_recommend screen = open("data");
        settle();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(400, rows(screen).size());

        // Idling only the main looper lets the scroll listener start the next load, which stays
        // queued on the paused executor.
        list.scrollToPosition(399);
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching the bottom again while that load runs asks for nothing more.
        list.scrollBy(0, 500);
        settle();
        List<String> rows = rows(screen);
        assertEquals(450, rows.size());
        assertEquals("Name 401 | Im a Student", rows.get(400));
        // All 450 rows being distinct shows that no page was appended twice.
        assertEquals(450, rows.stream().distinct().count());

        list.scrollToPosition(449);
        settle();
        list.scrollToPosition(0);
        settle();
        list.scrollToPosition(449);
        settle();
        assertEquals(450, rows(screen).size());
        // The third request, at start=800, got an empty answer, and the scrolls after it asked for
        // nothing more.
        assertEquals(3, queries.size());
        assertTrue(queries.get(1).contains("&start=400&"));
        assertTrue(queries.get(2).contains("&start=800&"));

        // A new opening starts again at offset 0, so it adds a fourth query.
        open("data");
        settle();
        assertTrue(queries.get(3).contains("&start=0&"));
    }

    @Test
    public void aDocumentLackingAFieldKeepsTheRowsBeforeIt() throws Exception {
        docs.addAll(Arrays.asList(doc(1, "Student"), doc(2, "Student"), doc(3, "Student"), doc(4, "Student")));
        // Removing email from the third doc ends the load there, and only the two rows before it
        // remain.
        docs.get(2).remove("email");
        Search_recommend screen = open("name");
        settle();
        assertEquals(Arrays.asList("Name 1 | Im a Student", "Name 2 | Im a Student"), rows(screen));
    }

    @Test
    public void aServerThatIsDownLeavesAnEmptyList() {
        // Stopping the server before the screen opens makes the load's request fail.
        solr.stop(0);
        Search_recommend screen = open("data");
        settle();
        assertEquals(0, rows(screen).size());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void backIconAndHomeCloseTheScreen() {
        Search_recommend screen = open("data");
        screen.findViewById(R.id.back_img).performClick();
        assertTrue(screen.isFinishing());

        screen = open("data");
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchIconAndSearchViewHandOffToUniversalSearch() {
        // The flag is static and outlives a test, so it is cleared before each hand-off is
        // checked.
        Commons.memberSearchClicked = false;
        Search_recommend screen = open("data");
        screen.findViewById(R.id.search_img).performClick();
        assertHandedOff(screen);

        screen = open("data");
        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.action_search).getActionView();
        assertEquals(View.GONE, search.getVisibility());
        assertTrue(search.isIconified());
        TextView text = search.findViewById(R.id.search_src_text);
        // Dividing the pixel size by scaledDensity gives sp, which should be 14 within 0.01.
        assertEquals(14f, text.getTextSize() / screen.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(0xFF007EE2, text.getCurrentTextColor());
        Commons.memberSearchClicked = false;
        // Tapping the collapsed search icon makes the same hand-off as the toolbar's search image.
        search.findViewById(R.id.search_button).performClick();
        assertHandedOff(screen);
    }

    /**
     * A hand-off starts BookstoreUniversalSearch with value "Recommended", sets the shared flag
     * and finishes this screen.
     */
    private static void assertHandedOff(Search_recommend screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookstoreUniversalSearch.class.getName(), next.getComponent().getClassName());
        assertEquals("Recommended", next.getStringExtra("value"));
        assertTrue(Commons.memberSearchClicked);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pullToRefreshStopsTheIndicatorAndLoadsNothing() throws Exception {
        Search_recommend screen = open("data");
        settle();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        // A pull ends in the layout's listener, called when its spinner's animation ends, an
        // animation that Robolectric does not draw: the test calls that listener itself.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is a private field of SwipeRefreshLayout, so reflection must make it readable
        // first.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        assertFalse(swipe.isRefreshing());
        // The only request is the first load, which shows that a refresh fetched nothing.
        assertEquals(1, queries.size());
    }

    @Test
    public void aCancelledLoadHidesTheProgressBarAndStopsTheIndicator() {
        Search_recommend screen = open("data");
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        // The task is cancelled while its work still waits on the paused executor, so it never
        // queries the server, and the cancel path must reset both the bar and the indicator.
        Search_recommend.fetchResults.cancel(true);
        settle();
        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(0, queries.size());
    }
}
