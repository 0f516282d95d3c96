/*
 * Shows one text block for a part chosen by the "id" extra, and picks the title and the field to
 * show by the "Resource_id" extra. The part's data comes from AdapterTitleParts.get_data_parts.
 * Each of three known Resource_id values shows one field, or a placeholder when that field is
 * null, the text "null" or empty. For 3488 both views are hidden, and any other value leaves the
 * layout's own title and text in place.
 */
package ir.garvorio.bahar.nahj;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.button.MaterialButton;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.nahj.adapter.AdapterTitleParts;
import ir.garvorio.bahar.nahj.classes.BottomSheet_Parts_Nahj;

public class ActivityDescPartNahj extends AppCompatActivity {
    int phrase_id ;
    int Resource_id ;
    TextView txt_acDescPartNahj_title ;
    TextView txt_acDescPartNahj_text ;
    MaterialButton btn_acDescPartNahj_back ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_desc_part_nahj);
        // Pads the root view by the system bar insets, because EdgeToEdge lets content draw under
        // the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        init();
    }

    private void init() {
        // Both extras default to 0, which matches no branch below, so the views then keep their
        // layout text.
        Resource_id = getIntent().getIntExtra("Resource_id",0);
        phrase_id = getIntent().getIntExtra("id",0);
        txt_acDescPartNahj_text = findViewById(R.id.txt_acDescPartNahj_text);
        btn_acDescPartNahj_back = findViewById(R.id.btn_acDescPartNahj_back);
        txt_acDescPartNahj_title = findViewById(R.id.txt_acDescPartNahj_title);
        btn_acDescPartNahj_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() closes this screen and returns to whichever screen started it.
                finish();
            }
        });


        // Fetched for every Resource_id, including 3488, where none of its fields is shown.
        BottomSheet_Parts_Nahj bottomSheet_parts_nahj = AdapterTitleParts.get_data_parts(phrase_id,this);

        if (Resource_id == 3488)
        {
            txt_acDescPartNahj_title.setVisibility(View.GONE);
            txt_acDescPartNahj_text.setVisibility(View.GONE);

        }
        else  if (Resource_id == 11464)
        {
            txt_acDescPartNahj_title.setText("پیام امام علی علیه السلام");


            String commentary_emam = bottomSheet_parts_nahj.getCommentary_emam();
            // The literal string "null" also counts as missing, so a stored value of "null" shows
            // the placeholder instead of the word.
            if (commentary_emam == null || commentary_emam.equals("null") || commentary_emam.isEmpty())
            {
                txt_acDescPartNahj_text.setText("شرح ندارد...");
            }
            else
            {
                txt_acDescPartNahj_text.setText(commentary_emam);
            }
        }
        else if (Resource_id == 2665)
        {
            // Follows the same pattern as the branch above, but reads the field returned by
            // getTranslate_dashti and uses its own placeholder.
            txt_acDescPartNahj_title.setText("ترجمه دشتی");

            String translate_dashti = bottomSheet_parts_nahj.getTranslate_dashti();
            if (translate_dashti == null || translate_dashti.equals("null") || translate_dashti.isEmpty())
            {
                txt_acDescPartNahj_text.setText("ترجمه ندارد...");
            }
            else
            {
                txt_acDescPartNahj_text.setText(translate_dashti);
            }
        }
        else if (Resource_id == 2664)
        {
            // Applies the same three checks as the previous branch, this time to
            // getTranslate_shahidi.
            txt_acDescPartNahj_title.setText("ترجمه شهیدی");


            String translate_shahidi = bottomSheet_parts_nahj.getTranslate_shahidi();
            if (translate_shahidi == null || translate_shahidi.equals("null") || translate_shahidi.isEmpty())
            {
                txt_acDescPartNahj_text.setText("ترجمه ندارد...");
            }
            else
            {
                txt_acDescPartNahj_text.setText(translate_shahidi);
            }
        }

    }
}
