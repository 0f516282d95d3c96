/*
 * Shows the user's current avatar and a grid of every avatar from the content database, and lets
 * the user pick a new one through a dialog. The avatar id comes in the "avid" intent extra, and
 * its image is drawn in the header. Tapping a grid cell opens a dialog that compares the user's
 * stored score with that avatar's minimum score. A valid choice is handed back through the static
 * ActivityEditProfile.tempAvatarid rather than a result intent, and then the activity finishes.
 * Both images load from "Profiles/<fileName>.png" in the assets, and a failed load leaves the
 * image unchanged.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.Quiz.Utils.Avatar;
import ir.garvorio.bahar.adapters.AdaptRAvtars;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.RtlGridLayoutManager;
import ir.garvorio.bahar.helpers.SharedStorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ActivityAvatar extends AppCompatActivity {

    /**
     * Set together with selectedAvatar only when the user confirms an avatar whose minimum score
     * they meet.
     */
    private int selectedId;
    private Avatar selectedAvatar;
    AdaptRAvtars adapter1,adapter2,adapter3;
    private TextView tvScore1,tvScore2,tvScore3;
    private RecyclerView recycler1,recycler2,recycler3;
    private ImageView imgAvatar;
    private Button btnClose,btnSave;
    private ContentsDb cdb;
    List<Avatar> AvtarList1=new ArrayList<>();
    List<Avatar> AvtarList2=new ArrayList<>();
    List<Avatar> AvtarList3=new ArrayList<>();

    SharedStorageUtils storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);
        // The database must be open before the GetOneAvatars and GetAllAvatars calls below.
        cdb = ContentsDb.getInstance(ActivityAvatar.this);
        cdb.open();

        tvScore1 = findViewById(R.id.txtscore1);
        tvScore2=findViewById(R.id.txtscore2);
        tvScore3 = findViewById(R.id.txtscore3);
        btnClose=findViewById(R.id.btn_cancell);
        recycler1 = findViewById(R.id.recyclerview1);
        recycler2=findViewById(R.id.recyclerview2);
        recycler3 = findViewById(R.id.recyclerview3);
        imgAvatar=findViewById(R.id.imgAvatar);

        storage=new SharedStorageUtils(getApplicationContext());
        // Falls back to 0 when the caller sends no "avid" extra, and that id is still looked up.
        int avid=getIntent().getIntExtra("avid",0);
        SetCurrentAvatar(cdb.GetOneAvatars(avid));

        FillRecyclers();

        btnClose.setOnClickListener(view -> finish());



    }

    /**
     * Fills the first grid with three columns in right-to-left order, using every avatar the
     * database returns.
     */
    private void FillRecyclers() {

        RecyclerView.LayoutManager layoutManager = new RtlGridLayoutManager(ActivityAvatar.this, 3);
        recycler1.setLayoutManager(layoutManager);
        recycler1.setItemAnimator(new DefaultItemAnimator());
        AvtarList1=cdb.GetAllAvatars();
        // The click lambda indexes AvtarList1, so the position must refer to this same list that
        // the adapter is given. The score is read again at click time, so the dialog sees the
        // value stored at that moment.
        adapter1 = new AdaptRAvtars(AvtarList1, storage.getUser().getMbscore(),ActivityAvatar.this,(view, position) -> {
            ShowDialog(AvtarList1.get(position),storage.getUser().getMbscore());
        });
        recycler1.setAdapter(adapter1);
    }
    /**
     * Builds and shows a one-off dialog for av, and meScore is the user's score used for the lock
     * check.
     */
    private void ShowDialog(Avatar av, int meScore) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityAvatar.this);
        View dialogView = getLayoutInflater().inflate(R.layout.cu_dialog_avatar, null);
        ImageView imAdd=dialogView.findViewById(R.id.imageAvatar);
        TextView txtdesc=dialogView.findViewById(R.id.tv_desc);
        TextView txtminscore=dialogView.findViewById(R.id.tv_minscore);
        Button btn_choose=dialogView.findViewById(R.id.btn_choose);
        Button btn_cancel=dialogView.findViewById(R.id.btn_cancell);

            AssetManager mngr = this.getAssets();
            InputStream iss = null;
        try {
            iss = mngr.open("Profiles/"+av.getFileName()+".png");
            Drawable bmp = Drawable.createFromStream(iss, null);
            imAdd.setImageDrawable(bmp);
                // This is reached only after a successful open and decode; on IOException the
                // stream is not closed here and the image stays empty.
                iss.close();
            }  catch (IOException ignored) {
            }


        // The description and minimum-score texts are set only when present, so a free avatar
        // (minimum 0) keeps the layout's default text.
        if (av.getDesc()!=null){txtdesc.setText(av.getDesc());}
        if (av.getMinscore()>0){txtminscore.setText("امتیاز مورد نیاز: "+av.getMinscore());}
        // A locked avatar only gets a different button colour and stays clickable; the click
        // handler repeats the check.
        if (meScore<av.getMinscore())
        {btn_choose.setBackgroundColor(getResources().getColor(R.color.color2));}
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        btn_choose.setOnClickListener(v -> {

            // An equal score passes, so a score of 50 may pick an avatar whose minimum is 50, but
            // 49 only gets the warning toast.
            if(meScore<av.getMinscore()) {
                FancyToast.makeText(ActivityAvatar.this,"امتیاز شما برای انتخاب این تصویر پروفایل کافی نیست.", FancyToast.LENGTH_LONG,FancyToast.WARNING,false).show();
            }
            else {
                selectedAvatar=av;
                selectedId=selectedAvatar.getId();
                // The static field is how the edit-profile screen receives the choice once this
                // activity finishes.
                ActivityEditProfile.tempAvatarid=selectedAvatar.getId();
                SetCurrentAvatar(av);
                // The dialog is closed before finish() so it is not left attached to a finishing
                // activity.
                alertDialog.cancel();

                finish();
            }

});


        btn_cancel.setOnClickListener(v -> alertDialog.cancel());

    }
    /**
     * Draws fav's asset image into the header ImageView, using the same path rule as the dialog.
     */
    private void SetCurrentAvatar(Avatar fav) {
        AssetManager mngr = this.getAssets();
        InputStream iss = null;
        try {
            iss = mngr.open("Profiles/"+fav.getFileName()+".png");
            Drawable bmp = Drawable.createFromStream(iss, null);
            imgAvatar.setImageDrawable(bmp);
            iss.close();
        }  catch (IOException ignored) {
        }

    }
}
