/*
 * Lists titles from the Title table under three tabs and lets the user search them by Stem within
 * the current tab. get_titles loads every row once and splits the rows into three lists by Type:
 * values up to 2 go to arrayList_khotbeh, 3 goes to arrayList_nameh, and all others go to
 * arrayList_hekmat. Tab positions 0, 1 and 2 show the hekmat, nameh and khotbeh lists.
 * tab_position and search_mode are shared by the tab listener, the search listeners and
 * onBackPressed, which use them to put the right full list back after a search. onCreate must run
 * init before setUpTabLayout and setUpSearch, because both use the views that init finds.
 */
package ir.garvorio.bahar.nahj;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.nahj.adapter.AdapterMainTitles;
import ir.garvorio.bahar.nahj.classes.Titles;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityMainPageNahj extends AppCompatActivity {

    TabLayout tablayout;
    SearchView edt_appbar_search;
    RecyclerView rv_acMainNahj_titles;
    /**
     * Starts at 2 because the khotbeh list is shown first, which matches the tab that
     * setUpTabLayout selects.
     */
    int tab_position = 2 ;
    ArrayList<Titles> arrayList_hekmat = new ArrayList<>();
    ArrayList<Titles> arrayList_khotbeh = new ArrayList<>();
    ArrayList<Titles> arrayList_nameh = new ArrayList<>();
    /**
     * True while a search may be showing filtered results; in that state Back restores the full
     * list instead of leaving the screen.
     */
    boolean search_mode = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main_page_nahj);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        init();
        setUpTabLayout();
        setUpSearch();
    }

    private void init() {

        rv_acMainNahj_titles = findViewById(R.id.rv_acMainNahj_titles);
        tablayout = findViewById(R.id.tablayout_acMainPageNahj_tabBar_typeTitle);
        edt_appbar_search = findViewById(R.id.searchView_acMainPageNahj_search);
        // Loads and shows the lists before any tab listener exists, so the first display does not
        // need a tab event.
        get_titles();
    }

    private void setUpTabLayout() {

        Typeface font = ResourcesCompat.getFont(this, R.font.vazir_bold_fd);

        // Loop through all tabs and set custom views
        for (int i = 0; i < tablayout.getTabCount(); i++) {
            TabLayout.Tab tab = tablayout.getTabAt(i);
            if (tab != null) {
                // Inflate custom layout for the tab
                View customTabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_nahj, null);
                // The cast requires the root of custom_tab_nahj to be a TextView; otherwise it
                // throws ClassCastException.
                TextView tabTextView = (TextView) customTabView;

                // Set default color and text
                tabTextView.setTextColor(Color.parseColor("#69B2BA")); // Default non-selected color
                // Copies the tab's own text into the custom view, because the custom view replaces
                // the tab's default label.
                tabTextView.setText(tab.getText());
                tabTextView.setTypeface(font); // Apply custom font
                // Set the custom view to the tab
                tab.setCustomView(customTabView);
            }
        }

        // Select the third tab by default
        TabLayout.Tab selectedTab = tablayout.getTabAt(2);
        if (selectedTab != null) {
            selectedTab.select();
            View customView = selectedTab.getCustomView();
            if (customView instanceof TextView) {
                ((TextView) customView).setTextColor(Color.parseColor("#3A959E")); // Selected color
            }
        }

        // Add listener for tab selection changes
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only positions 0 to 2 change the list; selecting any other tab keeps the list
                // already shown.
                int position = tab.getPosition();
                if (position == 0) {
                    show_titles(arrayList_hekmat);
                    tab_position = 0 ;
                }
                if (position == 1) {
                    tab_position = 1 ;
                    show_titles(arrayList_nameh);
                }
                if (position == 2) {
                    tab_position = 2 ;
                    show_titles(arrayList_khotbeh);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Do nothing
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Do nothing
            }
        });

        // A tap anywhere on the field expands it, not only a tap on its icon.
        edt_appbar_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_appbar_search.onActionViewExpanded();
            }
        });

        // This second listener handles only colors and is separate from the one that swaps lists;
        // both run on each selection.
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView instanceof TextView) {
                    ((TextView) customView).setTextColor(Color.parseColor("#3A959E")); // Set selected color
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView instanceof TextView) {
                    ((TextView) customView).setTextColor(Color.parseColor("#69B2BA")); // Set unselected color
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Do nothing
            }
        });


    }

    /**
     * Fetches every row; the callback parses the Title column as JSON and sorts the row by Type,
     * so a row with Type 2 joins arrayList_khotbeh and a row with Type 4 joins arrayList_hekmat.
     */
    private void get_titles() {
        String q = "SELECT * FROM Title";
        DatabaseHelperNahj.queryDatabase(this, q, cursor -> {
            String titleJson = cursor.getString(cursor.getColumnIndex("Title"));

            // Parse the JSON string
            JSONObject titleObject = new JSONObject(titleJson);

            // Access the fields

            int id = cursor.getInt(cursor.getColumnIndex("Id"));
            String stem = cursor.getString(cursor.getColumnIndex("Stem"));
            int type = cursor.getInt(cursor.getColumnIndex("Type"));

            Titles ts = new Titles();
            ts.setTitle(titleObject);
            ts.setId(id);
            ts.setStem(stem);
            ts.setType(type);
            if (type <= 2)
            {
                arrayList_khotbeh.add(ts);
            }
            else if (type == 3)
            {
                arrayList_nameh.add(ts);
            }
            else
            {
                arrayList_hekmat.add(ts);
            }
        });
        show_titles(arrayList_khotbeh);
    }

    /**
     * Each call builds a new adapter and layout manager for the given list, which replaces
     * whatever list was shown before.
     */
    private void show_titles(ArrayList<Titles> arrayList) {
        Log.i("nhjei","arrayList:"+arrayList);

        AdapterMainTitles adapterMainTitles = new AdapterMainTitles(arrayList,this);
        rv_acMainNahj_titles.setAdapter(adapterMainTitles);
        rv_acMainNahj_titles.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setUpSearch() {
        edt_appbar_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Set even for an empty query, which filters nothing but still makes Back reset
                // the list first.
                search_mode = true ;
                // Perform the search action
                if (!query.isEmpty()) {
                    Log.i("nhjinod",query);
                    filterData(query);
                }
                // Returning false leaves the submit to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any text typed counts as search mode, even before a submit; clearing it, as Back
                // does, doesn't turn it on again.
                if (!newText.isEmpty()) search_mode = true ;
                return false;
            }
        });

        // Close Click Listener
        edt_appbar_search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // tab_position decides which full list comes back after the search closes.
                search_mode = false ;
                if (tab_position == 2)
                {
                    show_titles(arrayList_khotbeh);
                }
                if (tab_position == 1)
                {
                    show_titles(arrayList_nameh);
                }
                if (tab_position == 0)
                {
                    show_titles(arrayList_hekmat);
                }

                return false; // Return false to perform default close behavior
            }
        });
    }

    /**
     * Maps the current tab to its Type values and matches Stem anywhere in the text; for tab 1 and
     * the query ab, the SQL becomes SELECT * FROM Title WHERE Type IN(3) AND Stem LIKE '%ab%'.
     * Results go into a fresh list, so the stored full lists stay unchanged.
     */
    private void filterData(String query) {
        String type = "";
        if (tab_position == 0)
        {
            type  = "(4,5)";
        }
        else if (tab_position == 1)
        {
            type  = "(3)";
        }
        else if (tab_position == 2)
        {
            type  = "(1,2)";
        }
        // Escape single quotes so the search text stays inside the SQL string literal
        String safeQuery = query.replace("'", "''");
        String q = "SELECT * FROM Title WHERE Type IN"+type+" AND Stem LIKE '%" + safeQuery + "%'";
        Log.i("nhjinod",q);
        ArrayList<Titles> filteredArrayList = new ArrayList<>();
        // Each row becomes a Titles object built the same way as in get_titles, but with no split
        // by Type.
        DatabaseHelperNahj.queryDatabase(this, q, cursor -> {
            Log.i("nhjinod","q:"+q);
            Log.i("nhjinod","c:"+cursor);
            String titleJson = cursor.getString(cursor.getColumnIndex("Title"));

            // Parse the JSON string
            JSONObject titleObject = new JSONObject(titleJson);

            // Access the fields

            int id = cursor.getInt(cursor.getColumnIndex("Id"));
            String stem = cursor.getString(cursor.getColumnIndex("Stem"));
            int ty = cursor.getInt(cursor.getColumnIndex("Type"));

            Log.i("nhjinod",String.valueOf(cursor));


            Titles ts = new Titles();
            ts.setTitle(titleObject);
            ts.setId(id);
            ts.setStem(stem);
            ts.setType(ty);

            filteredArrayList.add(ts);
            Log.i("nhjinod",String.valueOf(filteredArrayList));
        });
        // Shows the matches even when there are none, which leaves an empty list on screen.
        show_titles(filteredArrayList);
    }

    @Override
    public void onBackPressed() {
        // Typing or submitting turns search_mode on; closing the SearchView or this branch turns
        // it off.
        if (search_mode)
        {
            //search is enable
            search_mode = false;
            if (tab_position == 2)
            {
                show_titles(arrayList_khotbeh);
            }
            if (tab_position == 1)
            {
                show_titles(arrayList_nameh);
            }
            if (tab_position == 0)
            {
                show_titles(arrayList_hekmat);
            }
            // Clearing the query fires onQueryTextChange with an empty string, which leaves
            // search_mode false as set above.
            edt_appbar_search.setQuery("", false); // Clears the query
            edt_appbar_search.clearFocus(); // Removes focus from the SearchView
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(edt_appbar_search.getWindowToken(), 0); // Hide the keyboard
            }
        }
        else {
            //if search is not enable
            finish();
            super.onBackPressed();
        }
    }
}
