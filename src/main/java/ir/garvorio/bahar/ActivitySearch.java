/*
 * Searches verses as the user types and lists the results in a RecyclerView. onCreate opens a
 * ContentsDb and runs a first search: either the text passed in by another activity or a fixed
 * default query. A TextWatcher then reruns the search on every edit, rebuilds the adapter and
 * updates the result count and clear button. The database opened in onCreate is closed in
 * onDestroy.
 */
package ir.garvorio.bahar;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.adapters.RAyeOfSearch;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.helpers.ContentsDb;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivitySearch extends AppCompatActivity {
    /**
     * The results, views and adapter of this screen; each onCreate sets them.
     */
    private List<Ayeclass> ayatOfSearch = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    public EditText edSearch;
    private TextView tvResultCount;
    private ContentsDb cdb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quransearch);

        ImageButton img_clearText = findViewById(R.id.btncleartext);

        edSearch = findViewById(R.id.ed_search);
        tvResultCount = findViewById(R.id.resultCount);

        cdb = new ContentsDb(this);
        cdb.open();

        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // When "isfromanotheractivity" is true, the passed "textforsearch" value is both shown and
        // searched. Otherwise the field is cleared and the default query is used.
        String text = getIntent().getStringExtra("textforsearch");
        boolean isFromAnotherActivity = getIntent().getBooleanExtra("isfromanotheractivity", false);
        if (isFromAnotherActivity) {
            // The text is set before the TextWatcher is attached, so this does not start a second
            // search.
            edSearch.setText(text);
            // This path searches the text as passed, untrimmed, unlike the typing path.
            ayatOfSearch = cdb.SearchForAyat(text);
            tvResultCount.setVisibility(View.VISIBLE);
            tvResultCount.setText(MessageFormat.format("{0} نتیجه", ayatOfSearch.size()));
            img_clearText.setVisibility(View.VISIBLE);
        } else {
            edSearch.setText("");
            // This is the same fixed default query the watcher uses when the field becomes empty.
            ayatOfSearch = cdb.SearchForAyat("به صورت پیش فرض");
        }
        adapter = new RAyeOfSearch(ayatOfSearch, this);
        recyclerView.setAdapter(adapter);

        // Emptying the field fires onTextChanged, which then hides the count and this button and
        // reloads the default list.
        img_clearText.setOnClickListener(v -> edSearch.setText(""));
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                {
                    // The text is trimmed, so whitespace alone, such as "   ", counts as empty.
                    if (edSearch.getText().toString().trim().equals("")) {
                        //text ro khali kard hast
                        tvResultCount.setVisibility(View.GONE);
                        img_clearText.setVisibility(View.GONE);
                        ayatOfSearch = cdb.SearchForAyat("به صورت پیش فرض");

                    } else {
                        // The query runs on the UI thread on every keystroke. For example, " abc "
                        // is searched as "abc".
                        ayatOfSearch = cdb.SearchForAyat(edSearch.getText().toString().trim());
                        tvResultCount.setVisibility(View.VISIBLE);
                        img_clearText.setVisibility(View.VISIBLE);
                        tvResultCount.setText(MessageFormat.format("{0} نتیجه", ayatOfSearch.size()));
                    }

                    // Each edit builds a fresh adapter over the new list instead of updating the
                    // old one. If this throws, the trace is printed and the previous adapter stays
                    // on screen.
                    try {
                        adapter = new RAyeOfSearch(ayatOfSearch, ActivitySearch.this);
                        recyclerView.setAdapter(adapter);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This closes the database opened in onCreate.
        cdb.close();
    }


}
