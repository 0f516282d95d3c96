/*
 * Shows the results of a finished review session: counts passed in the intent fill four text
 * fields and a pie chart of unreviewed, memorized and weak verses. Then it walks the static verse
 * list that the caller filled. Verses whose new state is 0 go into a weak list, with their text
 * and sura name loaded from the contents database. Each of three buttons hands that weak list to
 * the next screen through a static field: card review, page review (grouped by page), or a plain
 * list. If there are no weak verses, all three buttons are hidden.
 */
package ir.garvorio.bahar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EndMoroorDetails extends AppCompatActivity {
	SharedStorageUtils storage;
	/**
	 * Filled by the caller before it starts this screen; onCreate reads it but never clears it.
	 */
	public static List<Ayeclass> ayelist = new ArrayList<>();

	/**
	 * Only the verses with new state 0, in list order; the three button handlers pass this same
	 * list object on.
	 */
	ArrayList<Ayeclass> zaeeflist = new ArrayList<>();

	private int projectid=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endmoroordetails);

		LinearLayout layCardMoroor = findViewById(R.id.layCardMoroor);
		LinearLayout layPageMoroor = findViewById(R.id.layPageMoroor);
		LinearLayout layShow = findViewById(R.id.layShow);
		TextView txtmoroor = findViewById(R.id.txtmoroor);
		TextView txtkol = findViewById(R.id.txtkol);
		TextView txtzaeefam = findViewById(R.id.txtzaeefam);
		TextView txthefzshode = findViewById(R.id.txthefzshode);

		// The user database is opened and closed at once by try-with-resources, so nothing below
		// uses it.
		try (UserDb db = new UserDb(this)) {
			db.open();
		}
		ContentsDb cdb = new ContentsDb(this);
		cdb.open();
		storage = new SharedStorageUtils(getApplicationContext());

		// Each count falls back to 0 when its extra is missing.
		int kol = getIntent().getIntExtra("kol", 0);
		int moroor = getIntent().getIntExtra("moroor", 0);
		int hefz = getIntent().getIntExtra("hefz", 0);
		int zaeefam = getIntent().getIntExtra("zaeef", 0);
		projectid = getIntent().getIntExtra("projectid", 0);

		// onBackPressed only requests the close; the rest of onCreate still runs in this call.
		if (moroor==0){
			this.onBackPressed();
		}

		// This local copy of the static reference points at the same list, so changes made through
		// it reach the static list.
		List<Ayeclass> ayelist = EndMoroorDetails.ayelist;

		txtzaeefam.setText(zaeefam+"");
		txthefzshode.setText(hefz+"");
		txtkol.setText(kol+"");
		txtmoroor.setText(moroor+"");

		List<Integer> colors = new ArrayList<>();
		PieChart chart = findViewById(R.id.piechart);
		List<PieEntry> entries = new ArrayList<>();
		// Example: kol 10, hefz 4 and zaeef 3 leave 3 unreviewed; a result of 0 or below adds no
		// slice.
		int moroornashode=kol-zaeefam-hefz;
		if (moroornashode>0){
			// Slices with a count of 0 are skipped, and each color is added right after its entry,
			// so the colors list lines up with the entries by index.
			entries.add(new PieEntry(moroornashode,"مرور نشده",2));
			colors.add(Color.parseColor("#f4d03f"));
		}
		if (hefz>0){
			entries.add(new PieEntry(hefz,"حفظ",0));
			colors.add(Color.parseColor("#25c49b"));
		}
		if (zaeefam>0){
			entries.add(new PieEntry(zaeefam, "ضعیف",1));
			colors.add(Color.parseColor("#C70039"));
		}

		PieDataSet dataset = new PieDataSet(entries, "");
		PieData data = new PieData(dataset);
		chart.setData(data);

		dataset.setColors(colors);
		dataset.setValueTextSize(18);
		dataset.setLabel("نمودار وضعیت حفظ");
		chart.setEntryLabelTextSize(15);
		chart.setCenterText("وضعیت مرور (درصد)");

		dataset.setSliceSpace(4f);
		// With this set, the chart shows each slice as a share of the total instead of its raw
		// count.
		chart.setUsePercentValues(true);
		chart.animateXY(5000, 5000);
		chart.setHoleRadius(60);
		chart.getDescription().setEnabled(false);


		// A verse with new state 0 counts as weak. Its new box number is moved into jid and reset
		// to 0, and its text and sura name are loaded. These objects are shared with the static
		// list, so the changes show there too, and a recreated screen finds the number already
		// moved.
		for (int i = 0; i < ayelist.size(); i++) {
			if (ayelist.get(i).getNewState() == 0) {
				if (ayelist.get(i).getNewJnumber() != 0) {
					ayelist.get(i).setJid(ayelist.get(i).getNewJnumber());
					ayelist.get(i).setNewJnumber(0);
				}
				String[] ayeandsname=cdb.GetAyeAndSnameByAyeID(ayelist.get(i).getAyeid());
				String aye=ayeandsname[0];
				String sname=ayeandsname[1];
				ayelist.get(i).setAye(aye);
				ayelist.get(i).setSname(sname);
				zaeeflist.add(ayelist.get(i));
			}
		}
		// The contents database is closed once the weak verses have their text, so the click
		// handlers below do not read from it.
		cdb.close();
		// With no weak verses there is nothing to review or show, so the three buttons are hidden.
		if (zaeeflist.size()<1){
			layCardMoroor.setVisibility(View.GONE);
			layShow.setVisibility(View.GONE);
			layPageMoroor.setVisibility(View.GONE);
		}

		layCardMoroor.setOnClickListener(v -> {
			// The stored last-review project and verse ids are set to 0 before a new review
			// starts.
			storage.storePIDLastmoroor(0);
			storage.storeAYEIDLastmoroor(0);
			Intent i = new Intent(EndMoroorDetails.this, ActivityMoroor.class);
			// The list is passed by reference through a static field rather than as an intent
			// extra; jabeorlist 1 tells the next screen to use it.
			ActivityMoroor.ayelistfromanothe=zaeeflist;
			i.putExtra("jabeorlist", 1);
			i.putExtra("projectid", projectid);
			finish();
			startActivity(i);
		});

		layPageMoroor.setOnClickListener(v -> {
			storage.storePIDLastmoroor(0);
			storage.storeAYEIDLastmoroor(0);
			Intent i = new Intent(EndMoroorDetails.this, ActivityMoroor.class);

			// group the weak verses by page, keeping their order within each page
			Map<Integer,ArrayList<Ayeclass>> tempmap=new TreeMap<>();
			// positioninpage starts again at 0 each time a page not yet in the map is met.
			// indexinlist is the verse's place in zaeeflist. Example: pages 3, 3, 4 give positions
			// 0, 1, 0 and indices 0, 1, 2.
			int positioninpage=0;
			int indexinlist=0;
			for (int j = 0; j <zaeeflist.size() ; j++) {
				Ayeclass ayeloop=zaeeflist.get(j);
				if (tempmap.get(ayeloop.getPage())==null){
					tempmap.put(ayeloop.getPage(),new ArrayList<>());
					positioninpage=0;
				}
				ayeloop.setPositionInPage(positioninpage);
				ayeloop.setIndexinlist(indexinlist);
				tempmap.get(ayeloop.getPage()).add(ayeloop);
				positioninpage++;
				indexinlist++;

			}

			// The map is a TreeMap, so this page list is in ascending page order.
			ArrayList<Integer> temppagelist=new ArrayList<Integer>( tempmap.keySet() );


			i = new Intent(EndMoroorDetails.this, ActivityMoroorSafhe.class);

			i.putExtra("projectid", projectid);
			i.putExtra("jabeorlist", 1);
			i.putExtra("jabeid", 0);

			// All three static fields must be set before the page screen starts, because it reads
			// them in place of intent data.
			ActivityMoroorSafhe.listforhefzfromanother=zaeeflist;
			ActivityMoroorSafhe.tempmap=tempmap;
			ActivityMoroorSafhe.temppagelist=temppagelist;

			startActivity(i);
			finish();
		});

		layShow.setOnClickListener(v -> {
					// Unlike the other two buttons, this one does not call finish, so going back
					// returns here.
					Intent i = new Intent(EndMoroorDetails.this, ListOfAyeOfJabe.class);
					ListOfAyeOfJabe.listforshowfromanother =zaeeflist;
					i.putExtra("jabeorlist", 1);
					i.putExtra("projectid", projectid);
					startActivity(i);
				}
		);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
