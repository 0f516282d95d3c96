/*
 * Shows a vertical list of awards that the launching screen places in the static tempqlist before
 * it starts this activity, because nothing here reads awards from the intent or the database. The
 * intent extras "uidForAdd" and "isForAdd", the stored user's type and id, the stored token and
 * the open content database all go to the adapter, which handles each row.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.Quiz.AdaptersQ.AdaptROnlineAwardList;
import ir.garvorio.bahar.Quiz.Utils.Award;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityAwardList extends AppCompatActivity {

    List<Award> qlist = new ArrayList<>();
    /**
     * Must be filled before launch; qlist below refers to this same list object, not a copy.
     */
    public static List<Award> tempqlist=new ArrayList<>();
    SharedStorageUtils storage;
    ContentsDb cdb;
    RecyclerView recyclerView;
    TextView tvOnvan;
    /**
     * Static, so each launch overwrites the value left by the previous one.
     */
    public static boolean isForAdd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listof_awards);
        recyclerView = findViewById(R.id.recyclerview);
        tvOnvan=findViewById(R.id.txt_onvan);

        storage=new SharedStorageUtils(getApplicationContext());

        // getStringExtra returns null when the caller sends no "uidForAdd".
        String Uid=getIntent().getStringExtra("uidForAdd");
        isForAdd=getIntent().getBooleanExtra("isForAdd",false);

        cdb = ContentsDb.getInstance(this);
        cdb.open();


        qlist=tempqlist;
        AdaptROnlineAwardList adapter = new AdaptROnlineAwardList(qlist, ActivityAwardList.this,cdb,storage.getUser().getType(),storage.getUser().getId(),storage.loadmb_qstoken(),Uid,isForAdd);



        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }



}
