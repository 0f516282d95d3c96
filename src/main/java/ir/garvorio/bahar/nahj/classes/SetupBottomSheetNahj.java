/*
 * Shows a phrase's translations and commentary in the activity's bottom sheet and wires its two
 * tabs. bottomSheet_part caps the sheet at half the screen height, opens it half expanded after
 * 200 ms, resets the tab colours, selects tab 1 and installs listeners that refill the sheet
 * through setup_Items_bottomsheet, with tab 0 for commentary and tab 1 for translate.
 * setup_Items_bottomsheet writes the texts and makes each text open ActivityDescPartNahj with a
 * resource id and the phrase id. All views are found by id in the given activity, so its layout
 * must contain them.
 */
package ir.garvorio.bahar.nahj.classes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.nahj.ActivityDescPartNahj;

public class SetupBottomSheetNahj {



    /**
     * Changes views directly, so it must run on the main thread; id is the phrase id passed on to
     * ActivityDescPartNahj.
     */
    public static void bottomSheet_part(Activity activity, BottomSheet_Parts_Nahj bottomSheet_parts_nahj,int id) {



        FrameLayout bottomSheet = activity.findViewById(R.id.bottomSheet_acOneTitleNahj_descPart);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        TabLayout tablayout = activity.findViewById(R.id.tablayout_acOneTitleNahj_descType);
        // Collapsed with a 400 px peek first; the delayed calls below then move it to half
        // expanded.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        behavior.setPeekHeight(400);
        // Half the screen height in pixels, e.g. a 2400 px screen gives 1200.
        int maxHeight = activity.getResources().getDisplayMetrics().heightPixels / 2;
        // Posted so it runs after layout, when innerContent has a measured height: taller content
        // caps the sheet at maxHeight, shorter content lets it wrap.
        bottomSheet.post(() -> {
            ConstraintLayout innerContent = activity.findViewById(R.id.cons_acOneTitleNahj_bottomsheetTranslate);
            if (innerContent.getHeight() > maxHeight) {
                // اگر محتوای داخلی از حداکثر ارتفاع (نصف صفحه) بیشتر است
                bottomSheet.getLayoutParams().height = maxHeight;
            } else {
                // اگر محتوای داخلی کمتر از حداکثر ارتفاع است
                bottomSheet.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
            }
            bottomSheet.requestLayout();
        });
        bottomSheet.setVisibility(View.VISIBLE);



        // Only when the sheet isn't reported as expanded are the tabs reset and the texts
        // refilled; an expanded sheet keeps what it shows.
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {

        } else {




            // Delayed by 200 ms, so the sheet first shows at its collapsed peek before opening
            // half expanded.
            new Handler(Looper.getMainLooper()).postDelayed(() -> behavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED), 200);

            // Each tab's custom TextView, set once by the title screen, is coloured #9FE2E9 when
            // unselected and #58AEB7 when selected.
            for (int i = 0; i < tablayout.getTabCount(); i++) {
                TabLayout.Tab tab = tablayout.getTabAt(i);

                if (tab != null) {
                    ((TextView) tab.getCustomView()).setTextColor(Color.parseColor("#9FE2E9"));
                }
            }

            // Selected before the listeners are cleared and added, so no listener below reacts to
            // this selection.
            TabLayout.Tab tab = tablayout.getTabAt(1);
            if (tab != null) {
                tab.select();  // انتخاب تب
                View customView = tab.getCustomView();  // دسترسی به Custom View
                if (customView instanceof TextView) {
                    TextView textView = (TextView) customView;
                    textView.setTextColor(Color.parseColor("#58AEB7"));  // تغییر رنگ متن
                }
            }


            // The listeners of an earlier phrase go, or the oldest one, called last, would fill the
            // sheet with its phrase.
            tablayout.clearOnTabSelectedListeners();
            // Position 0 fills the commentary view and position 1 the translate view; any other
            // position changes nothing.
            tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    int position = tab.getPosition();
                    if (position == 0) {


                        setup_Items_bottomsheet(activity, bottomSheet_parts_nahj, "commentary",id);
                    }
                    if (position == 1) {
                        setup_Items_bottomsheet(activity, bottomSheet_parts_nahj, "translate",id);

                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Recolours on each change of selection: the newly selected tab takes the selected
            // colour and the tab left behind the unselected one.
            tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    View customView = tab.getCustomView();
                    if (customView instanceof TextView) {
                        ((TextView) customView).setTextColor(Color.parseColor("#58AEB7"));
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    View customView = tab.getCustomView();
                    if (customView instanceof TextView) {
                        ((TextView) customView).setTextColor(Color.parseColor("#9FE2E9"));
                    }

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });


            // Fills the translate texts directly, because tab 1 was selected before any listener
            // existed.
            setup_Items_bottomsheet(activity, bottomSheet_parts_nahj, "translate",id);




        }


        // Posted on every call, so on the non-expanded path this is a second request for the same
        // state.
        new Handler(Looper.getMainLooper()).postDelayed(() -> behavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED), 200);


        // When the sheet is hidden it is set GONE, and the setVisibility(VISIBLE) above shows it
        // again on the next call.
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                if (newState == BottomSheetBehavior.STATE_HIDDEN) {

                    bottomSheet.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });


    }

    /**
     * type "translate" fills both captions and texts; any other value shows only commentary_emam
     * and hides the second caption, text and divider.
     */
    private static void setup_Items_bottomsheet(Activity activity, BottomSheet_Parts_Nahj bottomSheet_parts_nahj, String type, int id) {


        TextView txt_bottomsheet_first_caption = activity.findViewById(R.id.txt_acOneTitleNahj_bottomsheetCap1);
        View view_bottomsheet_Line = activity.findViewById(R.id.view_acOneTitleNahj_bottomsheetLineItems);

        TextView txt_bottomsheet_first_text = activity.findViewById(R.id.txt_acOneTitleNahj_bottomsheetText1);

        TextView txt_bottomsheet_second_caption = activity.findViewById(R.id.txt_acOneTitleNahj_bottomsheetCap2);
        TextView txt_bottomsheet_second_text = activity.findViewById(R.id.txt_acOneTitleNahj_bottomsheetText2);


        // Restores the second block on each call, because the commentary branch hides these shared
        // views.
        txt_bottomsheet_second_text.setVisibility(View.VISIBLE);
        txt_bottomsheet_second_caption.setVisibility(View.VISIBLE);
        view_bottomsheet_Line.setVisibility(View.VISIBLE);

        if (type.equals("translate")) {
            txt_bottomsheet_first_caption.setText("ترجمه شهیدی");

            txt_bottomsheet_second_caption.setText("ترجمه دشتی");

            String translate_dashti = bottomSheet_parts_nahj.getTranslate_dashti();
            // A text counts as missing when it is null, empty or the literal string "null".
            if (translate_dashti == null || translate_dashti.equals("null") || translate_dashti.isEmpty()) {

                txt_bottomsheet_second_text.setText("ترجمه ندارد...");
            } else {

                txt_bottomsheet_second_text.setText(translate_dashti);
            }


            String translate_shahidi = bottomSheet_parts_nahj.getTranslate_shahidi();

            if (translate_shahidi == null || translate_shahidi.equals("null") || translate_shahidi.isEmpty()) {

                txt_bottomsheet_first_text.setText("ترجمه ندارد...");
            } else {

                txt_bottomsheet_first_text.setText(translate_shahidi);
            }
        } else {

            txt_bottomsheet_first_caption.setText("پیام امام علی علیه السلام");

            String commentary_emam = bottomSheet_parts_nahj.getCommentary_emam();
            if (commentary_emam == null || commentary_emam.equals("null") || commentary_emam.isEmpty()) {
                txt_bottomsheet_first_text.setText("شرح ندارد...");
            } else {

                txt_bottomsheet_first_text.setText(commentary_emam);
            }
            txt_bottomsheet_second_caption.setVisibility(View.GONE);
            txt_bottomsheet_second_text.setVisibility(View.GONE);
            view_bottomsheet_Line.setVisibility(View.GONE);
        }

        // The listener is replaced on each fill and captures type: in translate mode the first
        // text opens 2664, the id whose text get_data_parts puts in translate_shahidi, and
        // otherwise 11464, the id for commentary_emam.
        txt_bottomsheet_first_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int id_resource;
                if (type.equals("translate")) {
                    id_resource = 2664;

                }else {
                    id_resource = 11464;
                }

                activity.startActivity(new Intent(activity,ActivityDescPartNahj.class).putExtra("Resource_id", id_resource).putExtra("id", id));

            }
        });
        // In translate mode the second text opens 2665, the id whose text fills translate_dashti
        // shown here; in commentary mode this view is GONE.
        txt_bottomsheet_second_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id_resource;
                if (type.equals("translate")) {
                    id_resource = 2665;

                }else {
                    id_resource = 3488;
                }
                activity.startActivity(new Intent(activity,ActivityDescPartNahj.class).putExtra("Resource_id", id_resource).putExtra("id", id));
            }
        });


    }
}
