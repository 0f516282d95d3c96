/*
 * Shows the boxes of one memorization project, each with its verses, and lets the user change how
 * many boxes there are. onResume loads the boxes from the user database and fills in the verses of
 * each from the contents database. It also refreshes countOfJabe and rebuilds the adapter. The
 * count dialog reads jabelis and countOfJabe, which onResume has already filled, and it calls
 * onResume again after any change. The last review settings from the intent go to the adapter, but
 * automatic is passed as true only on the first build.
 */
package ir.garvorio.bahar;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.adapters.RJabeAdapter;
import ir.garvorio.bahar.classes.Hefzhaclass;
import ir.garvorio.bahar.classes.JabehaClass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;

public class ListOfJabe extends AppCompatActivity {
	private static RecyclerView recyclerView;
	private static RJabeAdapter adapter;
	private int countOfJabe;
	private ArrayAdapter<Integer> adapterOfCount;
	/**
	 * Box rows straight from the user database; jabelis is the same set of boxes with the
	 * project's verses filled in, and it is what the adapter shows.
	 */
	private ArrayList<JabehaClass> jabelis1 = new ArrayList<>();
	private ArrayList<JabehaClass> jabelis = new ArrayList<>();
	private TextView txthefzonvan;
	private TextView txtChangeCount;

	private ContentsDb cdb;


	private UserDb db;
	private int projectid = 0;
	int jabeNumber = 0;
	int sabzOrSefid = 0;
	int cardOrPage = 0;
	boolean automatic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listofjabe);

		db = new UserDb(this);
		db.open();
		cdb = new ContentsDb(this);
		cdb.open();

		// The highest box number in the user database, which serves as the box count and is read
		// again in every onResume.
		countOfJabe = db.maxofjabeha();
		recyclerView = findViewById(R.id.my_recycler_view);
		txthefzonvan = findViewById(R.id.txthefzonvan);
		txtChangeCount = findViewById(R.id.txt_change_jabe_count);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		projectid = getIntent().getIntExtra("projectid", 0);
		jabeNumber = getIntent().getIntExtra("jabeNumberLast", 0);
		sabzOrSefid = getIntent().getIntExtra("sabzOrSefidLast", 0);
		cardOrPage = getIntent().getIntExtra("cardOrPageLast", 0);
		automatic = getIntent().getBooleanExtra("automaticLast", false);
		Hefzhaclass hefz = db.getOneHefz(projectid);
		// The title shows the project name and its verse count.
		txthefzonvan.setText(hefz.getName() + " (" + hefz.getAyecount() + " آیه )");

		txtChangeCount.setOnClickListener(v -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(ListOfJabe.this);
			View dialogView = getLayoutInflater().inflate(R.layout.dialog_change_jabe_count, null);
			Spinner spin_count = dialogView.findViewById(R.id.spin_count);

			// spinner offers box counts from 2 to 15
			final int[] tempcount = new int[1];
			final Integer[] ints = new Integer[14];
			for (int i = 0; i < ints.length; i++) {
				ints[i] = i + 2;
			}
			adapterOfCount = new ArrayAdapter<>(ListOfJabe.this, R.layout.spin_item_smaller, ints);
			spin_count.setAdapter(adapterOfCount);
			// Spinner index is count minus 2: with 5 boxes, index 3, which shows 5. A count
			// outside 2 to 15 has no matching item.
			spin_count.setSelection(countOfJabe - 2);
			spin_count.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// tempcount keeps its default of 0 until the spinner reports a selection; the
					// first report comes with the initial setSelection.
					tempcount[0] = position + 2;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			builder.setPositiveButton("تایید", (dialog, which) -> {
				int temp = tempcount[0];
				int countOfJabehaHefz = countOfJabe;
				if (temp == countOfJabehaHefz) {

					FancyToast.makeText(ListOfJabe.this, "تعداد انتخاب شده ، همان تعداد قبلی است.", FancyToast.LENGTH_SHORT, FancyToast.INFO, false).show();
				} else if (temp < countOfJabehaHefz) {
					// From the new count up to the old one, each box's verses get grade temp, and
					// box j+1 is deleted. Example: 5 boxes reduced to 3: j = 3, 4, 5 regrade the
					// verses of boxes 3, 4 and 5 and delete boxes 4, 5 and 6. jabelis is indexed
					// from 0, hence j - 1.
					int j = temp;
					while (j <= countOfJabe) {
						db.ChangeGradeOfAyeList(jabelis.get(j - 1).getAyeInJabe(), tempcount[0]);
						db.deleteOneJabe(j + 1);
						j++;
					}
					// onResume is called directly to reload the boxes, the count and the adapter
					// after the database changes.
					onResume();
				} else if (temp > countOfJabehaHefz) {
					// each new box waits twice as many days as the one before it
					int jdays = jabelis.get(countOfJabe - 1).getJdays();
					int j = countOfJabe;
					while (j + 1 <= tempcount[0]) {
						j++;
						jdays = jdays * 2;
						db.InsertNewJabe(j, jdays);

					}
					onResume();
				}

				dialog.dismiss();

			});
			builder.setNegativeButton("انصراف", (dialog, which) -> dialog.dismiss());
			// Tapping outside does not close the dialog; only its two buttons do.
			builder.setCancelable(false);
			builder.setView(dialogView);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		jabelis1.clear();

		jabelis1 = db.GetJabeha();

		// Pairs each box with the verses this project has in it; the dialog's regrade step indexes
		// this list by box position.
		jabelis = cdb.GetAyehaHaInJabe(projectid, jabelis1);

		countOfJabe = db.maxofjabeha();

		adapter = new RJabeAdapter(jabelis, this, db, cdb,
				automatic, sabzOrSefid,
				jabeNumber, cardOrPage, projectid);
		// Cleared after the first build, so later refreshes, including the ones after a count
		// change, pass false.
		automatic = false;
		recyclerView.setAdapter(adapter);
	}
}
