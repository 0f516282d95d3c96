/*
 * Lists reciters to download, filtered by a type chosen in a spinner. The spinner holds the type
 * list from the contents database with an extra "all" entry at position 0 with id 0, and the list
 * starts out loaded for type 0. Each spinner selection queries the reciters of the chosen type's
 * id and replaces the adapter with a new one.
 */
package ir.garvorio.bahar;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.adapters.RDLQariAdapter;
import ir.garvorio.bahar.adapters.SpinAdapQariType;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.classes.QariType;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.List;

public class ListOfQariForDL extends AppCompatActivity {

    private UserDb db;
    private ContentsDb cdb;
    private static RecyclerView recyclerView;
    private RDLQariAdapter adapter;
    private Spinner spqaritype;
    private ArrayList<Qari> qarilist = new ArrayList<>();

    private SpinAdapQariType qtadapter;
    int projectid = 0;
    ArrayList<Ayeclass> ayelist = new ArrayList<>();
    String projectOrJozTablename = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.listofqari_download);

        spqaritype = findViewById(R.id.sp_qari_type);
        db = UserDb.getInstance(this);
        db.open();

        cdb = ContentsDb.getInstance(this);
        cdb.open();

        TextView textViewOnvan = findViewById(R.id.txtOnvan);

        recyclerView = findViewById(R.id.listview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        projectid = getIntent().getIntExtra("projectid", 0);
        projectOrJozTablename = getIntent().getStringExtra("tablename");

        final List<QariType> qariTypeList = cdb.GetQariTypeList();
        // Putting the "all" entry at index 0 keeps spinner positions equal to indexes in
        // qariTypeList; its id 0 is the same type id used for the first load below.
        qariTypeList.add(0, new QariType(0, "همه صوت ها"));

        qtadapter = new SpinAdapQariType(this, R.layout.spin_item_new, qariTypeList);
        spqaritype.setAdapter(qtadapter);
        // The list is filled before the listener is attached, so it shows reciters even before any
        // selection event.
        ArrayList<Qari> myqarilist = cdb.GetQarilistByType(0);
        adapter = new RDLQariAdapter(myqarilist);
        recyclerView.setAdapter(adapter);

        spqaritype.setSelection(0);
        spqaritype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes qariTypeList directly, which is valid because the spinner
                // adapter was built from this same list.
                ArrayList<Qari> tqarilist = cdb.GetQarilistByType(qariTypeList.get(position).getId());
                // A new adapter is made for each selection instead of updating the old one's data.
                adapter = new RDLQariAdapter(tqarilist);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
