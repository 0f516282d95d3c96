/*
 * Shows a list of verses and has two buttons, memorize and review, that start those screens for
 * the same project and box and then close this one. The list comes from one of two places. If
 * jabeorlist is 0, it is loaded from the contents database, either for the whole project or, when
 * jabeid is not 0, for one box of it. Otherwise it is the static list that another screen placed
 * in listforshowfromanother.
 */
package ir.garvorio.bahar;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.adapters.AdaptRAyeOfJabe;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.List;

public class ListOfAyeOfJabe extends AppCompatActivity {
	private static RecyclerView recyclerView;
	private List<Ayeclass> ayeofjabe=new ArrayList<>();
	/**
	 * Set by another screen before it starts this one with jabeorlist 1; it is read here without
	 * being copied.
	 */
	public static List<Ayeclass> listforshowfromanother=new ArrayList<>();
	private ContentsDb cdb;
	private int projectid=0;
	private int jabeid=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listofayeofjabe);
		UserDb db = new UserDb(this);
		db.open();
		// The contents database comes from its getInstance accessor here, while the user database
		// is a new object that is opened but not used again in this class.
		cdb=ContentsDb.getInstance(this);
		cdb.open();
		Button btnmoroorall=findViewById(R.id.btnmoroorall);
		Button btnhefzall=findViewById(R.id.btnhefzall);

		recyclerView = findViewById(R.id.my_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		projectid=getIntent().getIntExtra("projectid", 0);
		jabeid=getIntent().getIntExtra("jabeid", 0);
		int jabeorlist =getIntent().getIntExtra("jabeorlist", 0);
		ayeofjabe.clear();

		if (jabeorlist==0) {
			// A jabeid of 0, the default when the extra is missing, means the whole project rather
			// than one box.
			if (jabeid == 0) {
				ayeofjabe=cdb.GetAyatList("GetAyehaByPid",new String[]{projectid+""},false);
			} else {
				ayeofjabe=cdb.GetAyatList("GetAyehaByPidAndJid",new String[]{projectid+"",jabeid+""},false);
			}

		} else {
			// This takes the caller's list object itself, so the adapter shows and works on the
			// same list the caller holds.
			ayeofjabe=listforshowfromanother;
		}
		RecyclerView.Adapter adapter = new AdaptRAyeOfJabe(ayeofjabe,this);

		recyclerView.setAdapter(adapter);

		btnhefzall.setOnClickListener(view -> {
			Intent i = new Intent(ListOfAyeOfJabe.this, ActivityHifz.class);
			i.putExtra("projectid",projectid);
			// When the list came from another screen, jabeid is usually 0 here, so the next screen
			// gets the whole project.
			i.putExtra("jabeid",jabeid);

			startActivity(i);
			finish();
		});
		btnmoroorall.setOnClickListener(view -> {
			Intent i = new Intent(ListOfAyeOfJabe.this, ActivityMoroor.class);

			i.putExtra("projectid",projectid);
			i.putExtra("jabeid",jabeid);

			startActivity(i);
			finish();
		});

	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
