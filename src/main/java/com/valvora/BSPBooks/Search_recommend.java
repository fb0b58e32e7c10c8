/*
 * Shows a scrolling list of people whose name matches the "type" string from the launching intent,
 * loaded page by page from a Solr select endpoint. onCreate builds the wildcard query term, resets
 * the paging state and starts the first FetchResults task. CustomScrollListener starts another
 * task when the list reaches its bottom, after moving the static page offset forward by page_size.
 * FetchResults parses documents on a background thread, picks one subtitle line per person, then
 * on the UI thread appends them to the list the adapter shares and saves the whole list as JSON in
 * a preference.
 */
package com.valvora.BSPBooks;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.valvora.BSPBooks.adapter.StudentsFragmentAdapter;
import com.valvora.BSPBooks.bean.SearchStudentsMessageBean;
import com.valvora.BSPBooks.util.AELUtil;
import com.valvora.BSPBooks.util.Common;
import com.valvora.BSPBooks.util.Commons;
import com.valvora.BSPBooks.util.HttpHandler;
import com.valvora.BSPBooks.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the pull-to-refresh listener and the click listener for the toolbar's back and
 * search images, which initView registers.
 */
public class Search_recommend extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private StudentsFragmentAdapter studentsFragmentAdapter;
    private String value = "";
    private boolean cancel_status = true;
    private String userId = "", final_url, half_url;
    private String color_code = "";
    /**
     * The adapter is built on this same list object, so rows appear by adding to it and calling
     * notifyDataSetChanged; FetchResults.onPostExecute is where rows are added.
     */
    private ArrayList<SearchStudentsMessageBean> searchStudentsMessageBeanArrayList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchStudentsMessageBean searchStudentsMessageBean;
    TextView titleTxt;
    ImageView backImg, searchImg;
    private SearchView searchView;
    private boolean searchtextchanged;
    private String instId, classId;
    private String jsonString;
    private Handler handler;
    private boolean internetfound;
    private String RoleString = "";
    private String summary, professional_title,academic_s,experience_s;
    private Handler invite_sync_handler;
    private boolean instNameAvailable = false;
    private Bundle bundle;
    private String json_val = "";
    private String recommend_array_val = "";
    private String SummaryString = "";
    private String loc_val = "";

    private String inst_id = "";
    /**
     * Holds the most recently started fetch; the scroll listener reads its status to avoid
     * starting a second fetch while one is still running.
     */
    public static FetchResults fetchResults;

    private String NoofResultsFound;
    /**
     * Static, so it outlives one instance of the screen; onCreate resets it. It is set when a page
     * comes back with no documents and cleared again by scrolling up.
     */
    private static boolean reachedtotheend;
    /**
     * Solr start offset of the next fetch: 0 for the first page, then 400, 800 and so on, as it
     * grows by page_size.
     */
    private static int page;
    private static int page_size = 400;
    private boolean pagenationactivated;
    public static String astrick = "*";
    /**
     * Static, so if a later launch has no "type" extra, it keeps the value from the previous
     * launch.
     */
    public static String type = "";
    public static String type_val = "";
    private String extractedFolder = "";
    private String path, reponse_output;
    Gson gson;
    File recommend;
    File file1 = new File("");
    private FetchResults Syncinvite = null;
    String PARAM = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fullconnectionslist);

        Intent i = getIntent();
        gson = new Gson();
        // The "type" extra is both the toolbar title and the text searched for in the name field.
        if (i.hasExtra("type")) {

            type = i.getStringExtra("type");

        }
        if (i.hasExtra("VALUE")) {

            PARAM = i.getStringExtra("VALUE");

        }


        // Wraps each word in Solr wildcards and URL-encodes the spaces, e.g. "data science"
        // becomes "data*%20*science" and then "*data*%20*science*".
        type_val = astrick.concat(type.replaceAll(" ", "*%20*")).concat(astrick);

        // The paging fields are static, so they must be reset here or a new screen would start
        // from the last screen's offset or end flag.
        reachedtotheend = false;
        page = 0;
        pagenationactivated = false;
        if (!searchStudentsMessageBeanArrayList.isEmpty()) {
            searchStudentsMessageBeanArrayList.clear();
        }
        // Only the storage path is built here; the file is not read or written in this class.
        recommend = new File(AELUtil.getStoragePathRecommend(getApplicationContext()));

        loc_val = AELUtil.getPreference(getApplicationContext(), "user_city", "");
        inst_id = AELUtil.getPreference(getApplicationContext(), "InstId", "");

        // initView must run before the adapter is attached below, because it creates
        // studentsFragmentAdapter and the progress bar that the fetch uses.
        initView();


        basicLoad();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(studentsFragmentAdapter);

        // The first fetch is stored in fetchResults, so that the first bottom scroll sees its
        // status.
        recyclerView.addOnScrollListener(new CustomScrollListener());
        (fetchResults = new Search_recommend.FetchResults()).execute();

    }


    private void initView() {
        progressBar = findViewById(R.id.progressBar1);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.app_colour);
        swipeRefreshLayout.setOnRefreshListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        backImg = findViewById(R.id.back_img);
        searchImg = findViewById(R.id.search_img);
        titleTxt = findViewById(R.id.tool_title);
        titleTxt.setText(type);
        backImg.setOnClickListener(this);
        searchImg.setOnClickListener(this);
        // Passes the shared result list itself, so later additions to it are what the adapter
        // shows.
        studentsFragmentAdapter = new StudentsFragmentAdapter(searchStudentsMessageBeanArrayList, this, Commons.Search_type);
    }

    private void basicLoad() {

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });

    }


    @Override
    public void onClick(View view) {
        // Back closes the screen; search replaces it with the universal search screen.
        switch (view.getId()) {


            case R.id.back_img:
                onBackPressed();
                break;


            case R.id.search_img:
                Intent in = new Intent(this, BookstoreUniversalSearch.class);
                in.putExtra("value", "Recommended");
                // Sets a shared flag before leaving, presumably for the search screen to read;
                // finish() removes this screen so back does not return to it.
                Commons.memberSearchClicked = true;
                startActivity(in);
                finish();
                break;

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /**
     * Sets up a search view that stays hidden; if its icon is tapped, it opens the universal
     * search just as search_img does.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Associate searchable configuration with the SearchView
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        TextView searchTextView = searchView.findViewById(R.id.search_src_text);
        searchView.setVisibility(View.GONE);

        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchTextView.setTextColor(Color.parseColor("#007ee2"));


        // Keeps the search view collapsed when the menu is built.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        }
        Log.d("isIconified", "" + searchView.isIconified());

        searchTextView.setHintTextColor(Color.parseColor("#007ee2"));
        searchTextView.setPadding(0, 0, 0, 0);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(Search_recommend.this, BookstoreUniversalSearch.class);
                in.putExtra("value", "Recommended");
                Commons.memberSearchClicked = true;
                startActivity(in);
                finish();

            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Returning false keeps SearchView's own close behaviour.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Pull-to-refresh starts no fetch here; it only turns the refresh indicator off.
     */
    @Override
    public void onRefresh() {

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();




    }

    private ProgressBar progressBar;

    /**
     * Sorts each scroll into one of four cases. The top test comes first, so a list too short to
     * scroll either way counts as at the top, not the bottom, and does not load another page.
     */
    class CustomScrollListener extends RecyclerView.OnScrollListener {
        public CustomScrollListener() {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            try {
                if (!recyclerView.canScrollVertically(-1)) {
                    onScrolledToTop();
                } else if (!recyclerView.canScrollVertically(1)) {
                    onScrolledToBottom();
                } else if (dy < 0) {
                    onScrolledUp();
                } else if (dy > 0) {
                    onScrolledDown();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Scrolling up clears the end flag, so a later bottom scroll may fetch again.
         */
        public void onScrolledUp() {
            Log.d("onScrolledUp", "onScrolledUp");
            reachedtotheend = false;
        }

        public void onScrolledDown() {
        }

        public void onScrolledToTop() {
        }

        /**
         * Runs on each scroll event that lands at the bottom; the status test on fetchResults
         * keeps these events from piling up overlapping fetches.
         */
        public void onScrolledToBottom() {
            if (Common.isOnline(getApplicationContext())) {
                internetfound = true;
            } else {
                internetfound = false;
            }
            // Nothing is asked for, and the offset stays, while offline or while a fetch still runs.
            if (!internetfound || fetchResults.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }

            Log.d("onScrolledToBottom", "onScrolledToBottom");
            // Each bottom scroll moves the start offset past the rows already asked for.
            page = page + page_size;
            // Without a search text change the next fetch appends to the existing rows instead of
            // clearing them first.
            searchtextchanged = false;

            // When the end was already reached the offset above still grows, but no fetch starts.
            if (!reachedtotheend) {

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                pagenationactivated = true;
                (fetchResults = new Search_recommend.FetchResults()).execute();

            }

        }
    }

    /* FETCH RECOMMEND SEARCH SYNC TYPE */
    public class FetchResults extends AsyncTask<Void, Void, Void> {
        /**
         * The parsed top-level reply, kept in a field of the task.
         */
        JSONObject jsonObject;
        Integer status = 0;
        // This fetch's rows, added to the adapter's list on the UI thread in onPostExecute.
        ArrayList<SearchStudentsMessageBean> results = new ArrayList<>();

        @Override
        public void onCancelled() {
            // Clears the shared cancel_status flag and stops both progress indicators, since
            // onPostExecute does not run for a cancelled task.
            if (cancel_status) {
                cancel_status = false;
            }
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {

            // Shows the spinner on the UI thread before the network call starts.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Reads the numeric UserId preference, default 0, and turns it into text for the
                // query's exclusion clause.
                userId = String.valueOf(AELUtil.getPreference(getApplicationContext(),
                        "UserId", 0));


                // Base URL of the search server, from preferences; an empty value leaves only the
                // relative path.
                String solr_path = AELUtil.getPreference(getApplicationContext(), "SolrPath", "");

                // The query leaves out the user's own id and matches the name against type_val,
                // from row page for page_size rows. Example: page 400 gives start=400&rows=400.
                final_url = solr_path + "solr/collection5/select?q=!id:" + userId + "+AND+(name%3A(" + type_val + "))&start=" + page + "&rows=" + page_size + "&wt=json&indent=true";

                HttpHandler sh = new HttpHandler();
                String jsonStr = sh.makeServiceCall(final_url);
                // Any missing key read with getString throws, which ends parsing in the catch
                // below. Documents already read stay in results.
                jsonObject = new JSONObject(jsonStr);

                // The "response" member is read back as a string and parsed again into an object,
                // then "docs" gets the same treatment.
                reponse_output = jsonObject.getString("response");

                JSONObject response_json = new JSONObject(reponse_output);

                NoofResultsFound = response_json.getString("numFound");

                JSONArray docs = new JSONArray(response_json.getString("docs"));

                // Only here are earlier rows dropped, and only when a text change was flagged; a
                // bottom-scroll fetch has set this flag to false.
                if (searchtextchanged) {
                    if (!searchStudentsMessageBeanArrayList.isEmpty()) {
                        searchStudentsMessageBeanArrayList.clear();
                    }
                }
                // An empty page marks the end of the results instead of adding rows.
                if (docs.length() > 0) {

                    // Parses the page only while the offset does not pass the total; e.g. with
                    // numFound 500, start 400 is parsed, and start 800 is not.
                    if (page <= Integer.parseInt(NoofResultsFound)) {

                        // Declared once for the whole page; every one of these is reassigned from
                        // each document before use.
                        String mobileNumber = "",
                                name, id, created_date, email, profileUrl = "", admin_Id = "";

                        for (int i = 0; i < docs.length(); i++) {
                            // Each document starts from its own empty values, so a document without
                            // img, InstId, instName or a known role shows none of another's.
                            String profileImgUrl = null, instId = "", instName = "", setting_pfl = null;
                            RoleString = "";
                            SummaryString = "";
                            JSONObject docs_json = docs.getJSONObject(i);
                            JSONArray setting_profile = new JSONArray(docs_json.getString("setting_profile"));
                            // Only the last entry of setting_profile is kept; null when it is empty.
                            for (int settpfl_count = 0; settpfl_count < setting_profile.length(); settpfl_count++) {
                                setting_pfl = setting_profile.getString(settpfl_count);
                            }

                            // Every getString call on a key without a has() test here requires
                            // that key; a missing one ends parsing of the page.
                            color_code = docs_json.getString("color_code");
                            admin_Id = docs_json.getString("regNo");

                            summary = docs_json.getString("summary");

                            profileUrl = docs_json.getString("profileUrl");
                            if (docs_json.has("img")) {

                                profileImgUrl = docs_json.getString("img");
                            }

                            mobileNumber = docs_json.getString("mobile");
                            String role = docs_json.getString("Role");
                            // RoleString and SummaryString are set only for Student, Teacher or HOD.
                            if (role.length() > 0) {
                                if (role.equals("Student")) {
                                    RoleString = "Student at ";
                                    SummaryString = "Im a Student";
                                } else if (role.equals("Teacher")) {
                                    RoleString = "Faculty at ";
                                    SummaryString = "Im a Faculty";
                                } else if (role.equals("HOD")) {
                                    RoleString = "HOD at ";
                                    SummaryString = "Im a HOD";
                                }
                            }

                            if (docs_json.has("InstId")) {
                                instId = docs_json.getString("InstId");
                            }
                            name = docs_json.getString("name");

                            id = docs_json.getString("id");

                            created_date = docs_json.getString("created_date");


                            if (docs_json.has("instName")) {
                                instName = docs_json.getString("instName");
                            }


                            // Whether the institution name is present decides, further down, if
                            // the role-and-institution line is used.
                            if (instName.length() > 0) {
                                instNameAvailable = true;
                            } else {
                                instNameAvailable = false;
                            }

                            professional_title = docs_json.getString("professional_title");

                            email = docs_json.getString("email");

                            // academic and experience are optional and fall back to empty text, so
                            // the length tests below can use them.
                            if (docs_json.has("academic")) {
                                academic_s = docs_json.getString("academic");
                            } else {
                                academic_s = "";
                            }

                            if (docs_json.has("experience")) {
                                experience_s = docs_json.getString("experience");
                            } else {
                                experience_s = "";
                            }


                            // Chooses the subtitle in order: professional_title, then RoleString
                            // plus instName, then academic, then experience, then SummaryString.
                            // E.g. empty title, instName "City College", role "Teacher" gives
                            // "Faculty at City College ".
                            if (professional_title.length() > 0) {


                                searchStudentsMessageBean = new SearchStudentsMessageBean(setting_pfl, admin_Id, profileImgUrl, instId, mobileNumber, name,
                                        "", id, created_date, instName, email, false, professional_title, profileUrl, color_code);



                            } else {
                                if (instNameAvailable) {

                                    // With a role other than the three known ones, RoleString is
                                    // empty, so the line is just the institution name and a space.
                                    searchStudentsMessageBean = new SearchStudentsMessageBean(setting_pfl, admin_Id,
                                            profileImgUrl, instId, mobileNumber, name,
                                            "", id, created_date, instName, email, false, RoleString + instName + " ", profileUrl, color_code);

                                } else {
                                    if (academic_s.length() > 0) {


                                        searchStudentsMessageBean = new SearchStudentsMessageBean(setting_pfl, admin_Id,
                                                profileImgUrl, instId, mobileNumber, name,
                                                "", id, created_date, instName, email, false, academic_s, profileUrl, color_code);
                                    } else {

                                        if (experience_s.length() > 0) {


                                            searchStudentsMessageBean = new SearchStudentsMessageBean(setting_pfl, admin_Id,
                                                    profileImgUrl, instId, mobileNumber, name,
                                                    "", id, created_date, instName, email, false, experience_s, profileUrl, color_code);
                                        } else {
                                            // The last fallback is SummaryString, which is empty
                                            // text when the role is not Student, Teacher or HOD.
                                            searchStudentsMessageBean = new SearchStudentsMessageBean(setting_pfl, admin_Id,
                                                    profileImgUrl, instId, mobileNumber, name,
                                                    "", id, created_date, instName, email, false, SummaryString, profileUrl, color_code);
                                        }


                                    }

                                }
                            }

                            // Rows are collected in the task's own list; the shared list is only
                            // changed on the UI thread.
                            results.add(searchStudentsMessageBean);

                        }

                    }
                } else {
                    Log.d("endofthepagereached", "endofthepagereached");
                    // Static flag read by onPostExecute and by the scroll listener, which skips
                    // later fetches until a scroll up clears it.
                    reachedtotheend = true;
                }


            } catch (final Exception e) {
                // Network and JSON errors are only printed; the task still finishes normally, so
                // onPostExecute adds whatever rows were parsed.
                try {
                    e.printStackTrace();
                } catch (final Exception w) {
                    w.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Stops the pull-to-refresh indicator whether or not any rows came back.
            swipeRefreshLayout.setRefreshing(false);

            // Appends on the UI thread, after any earlier pages, so page order is kept.
            searchStudentsMessageBeanArrayList.addAll(results);
            studentsFragmentAdapter.notifyDataSetChanged();
            // On the end page only the spinner is hidden; the saved list is left as it was.
            if (reachedtotheend) {
                progressBar.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);
                studentsFragmentAdapter.notifyDataSetChanged();
                // Saves every row loaded so far, not just this page, under "Full_Recommend_Array",
                // replacing the previous saved value.
                String full_array_json = gson.toJson(searchStudentsMessageBeanArrayList);
                AELUtil.setPreference(getApplicationContext(), "Full_Recommend_Array", full_array_json);
            }

        }


    }
}
