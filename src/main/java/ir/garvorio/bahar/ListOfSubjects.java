/*
 * Browses a tree of subjects with a breadcrumb of up to four levels and a search box. All state
 * lives in static fields set in onCreate, so the static methods need onCreate to have run first.
 * setFirstBreadCrumb moves to a parent id: it loads that parent's children, records the id in
 * parentid, fetches the breadcrumb path and redraws it. Non-blank search text replaces the list
 * with search results, and blank text restores the children of parentid. Breadcrumb taps and the
 * back key move back up the tree.
 */
package ir.garvorio.bahar;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.adapters.RSubjectAdapter;
import ir.garvorio.bahar.classes.Subject;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;

public class ListOfSubjects extends AppCompatActivity implements View.OnClickListener {

    private static UserDb db;
    private static ContentsDb cdb;
    private static RecyclerView recyclerView;
    private static RSubjectAdapter adapter;
    private static TextView br1, br2, br3, br4;
    private static ImageView dv_1, dv_2, dv_3;
    public static EditText edSearch;

    /**
     * The path returned for the current parent; entries 0 to 3 fill br1 to br4.
     */
    public static ArrayList<Subject> BreadSubjects = new ArrayList<>();
    private static ArrayList<Subject> subjects = new ArrayList<>();
    /**
     * Current parent id; "0" is the root, which is also where the screen starts.
     */
    public static String parentid = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listofsubject);

        db = UserDb.getInstance(this);
        db.open();
        cdb = ContentsDb.getInstance(this);
        cdb.open();

        edSearch = findViewById(R.id.ed_search);
        br1 = findViewById(R.id.txt_br1);
        br2 = findViewById(R.id.txt_br2);
        br3 = findViewById(R.id.txt_br3);
        br4 = findViewById(R.id.txt_br4);
        dv_1 = findViewById(R.id.img_dv1);
        dv_2 = findViewById(R.id.img_dv2);
        dv_3 = findViewById(R.id.img_dv3);

        final ImageButton img_clearText = findViewById(R.id.btncleartext);
        recyclerView = findViewById(R.id.my_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Loads the root before the search watcher is attached.
        setFirstBreadCrumb("0");

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text is trimmed first, so text made only of spaces counts as empty and shows the
                // current parent's children.
                if (!edSearch.getText().toString().trim().equals("")) {
                    subjects = cdb.SearchForSubject(edSearch.getText().toString().trim());
                    img_clearText.setVisibility(View.VISIBLE);
                } else {
                    subjects = cdb.GetSubject(parentid);
                    img_clearText.setVisibility(View.GONE);
                }
                try {
                    adapter = new RSubjectAdapter(subjects, db);
                    recyclerView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Setting the text calls the watcher, which loads the children of parentid and hides the
        // clear button.
        edSearch.setText("");
        br1.setOnClickListener(this);
        br2.setOnClickListener(this);
        br3.setOnClickListener(this);
        br4.setOnClickListener(this);
        img_clearText.setOnClickListener(this);
    }

    public static void setFirstBreadCrumb(String pid) {
        // The children are loaded before parentid changes; the breadcrumb list is then replaced
        // with the path for pid.
        UpdateRecyclerData(pid);
        parentid = pid;
        BreadSubjects.clear();
        BreadSubjects = cdb.GetBreadCrumbSubjects(pid);
        UpdateBreadCrumb();
    }

    public static void UpdateRecyclerData(String pid) {
        subjects.clear();
        subjects = cdb.GetSubject(pid);
        adapter = new RSubjectAdapter(subjects, db);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Needs at least one breadcrumb entry. With n entries the first min(n, 4) labels show, and a
     * divider sits before each label after the first. For example, with 2 entries br1, dv_1 and
     * br2 show, while br3, br4, dv_2 and dv_3 are hidden.
     */
    public static void UpdateBreadCrumb() {
        br1.setText(BreadSubjects.get(0).getName());

        if (BreadSubjects.size() > 1) {
            br2.setVisibility(View.VISIBLE);
            dv_1.setVisibility(View.VISIBLE);
            br2.setText(BreadSubjects.get(1).getName());
        } else {
            br2.setVisibility(View.GONE);
            dv_1.setVisibility(View.GONE);
        }

        if (BreadSubjects.size() > 2) {
            br3.setVisibility(View.VISIBLE);
            dv_2.setVisibility(View.VISIBLE);
            br3.setText(BreadSubjects.get(2).getName());
        } else {
            br3.setVisibility(View.GONE);
            dv_2.setVisibility(View.GONE);
        }

        if (BreadSubjects.size() > 3) {
            br4.setVisibility(View.VISIBLE);
            dv_3.setVisibility(View.VISIBLE);
            br4.setText(BreadSubjects.get(3).getName());
        } else {
            br4.setVisibility(View.GONE);
            dv_3.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_br1) {
            // The first label always returns to the root; the next two jump to the id of their
            // entry when it exists.
            setFirstBreadCrumb("0");
        } else if (id == R.id.txt_br2) {
            if (BreadSubjects.size() > 1) {
                setFirstBreadCrumb(BreadSubjects.get(1).getId());
            }
        } else if (id == R.id.txt_br3) {
            if (BreadSubjects.size() > 2) {
                setFirstBreadCrumb(BreadSubjects.get(2).getId());
            }
        } else if (id == R.id.txt_br4) {
            // No action for the fourth breadcrumb
        } else if (id == R.id.btncleartext) {
            // Clearing the text calls the watcher, which restores the current parent's children.
            edSearch.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        // Goes to the parent id of the last breadcrumb entry: with a path of root, A, B, where B's
        // parent is A, back shows A's children. With a single entry the screen closes.
        if (BreadSubjects.size() > 1) {
            String goBackTo = BreadSubjects.get(BreadSubjects.size() - 1).getParentid();
            BreadSubjects.clear();
            setFirstBreadCrumb(goBackTo);
        } else {
            super.onBackPressed();
            finish();
        }
    }
}
