/*
 * Binds subject rows and routes a tap by whether the subject has children. A parent subject stays
 * on the same screen: its id goes to the static breadcrumb setter of ListOfSubjects, and the
 * shared static search field is cleared. A leaf subject replaces the current screen with its ayat
 * list. The click handler therefore reads static members of ListOfSubjects.
 */
package ir.garvorio.bahar.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.ListOfAyeOfSubject;
import ir.garvorio.bahar.ListOfSubjects;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Subject;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;

/**
 * Subjects of one level of the subject tree, or search results. A subject with children opens
 * its own level in ListOfSubjects; a subject without children opens its ayat in
 * ListOfAyeOfSubject (extra "subjectid") and closes the subject list, to which the ayat screen's
 * back button returns.
 */
public class RSubjectAdapter extends RecyclerView.Adapter<RSubjectAdapter.MyViewHolder> {
    private final ArrayList<Subject> subjects;
    private final UserDb db;

    public RSubjectAdapter(ArrayList<Subject> subjects, UserDb db) {
        this.subjects = subjects;
        this.db = db;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Subject subject = subjects.get(position);
        holder.txtTitle.setText(subject.getName());
        holder.txtValue.setText(subject.getAyecount() + " آیه");
        // The sub-subject line shows only for parents and is hidden otherwise, because recycled
        // holders keep the last row's visibility; 4 children show "4 زیرموضوع".
        if (subject.getChildcount() > 0) {
            holder.txtDesc.setVisibility(View.VISIBLE);
            holder.txtDesc.setText(subject.getChildcount() + " زیرموضوع");
        } else holder.txtDesc.setVisibility(View.GONE);
        // The date field of the shared item_info layout is never used for subjects.
        holder.txtDate.setVisibility(View.GONE);

        // Each bind replaces the row's listener, so a click acts on the subject last bound to the
        // row.
        holder.itemView.setOnClickListener(v -> {
            if (subject.getChildcount() > 0) {
                // The breadcrumb moves to this subject first. Then non-blank search text is
                // cleared, while text made only of spaces trims to empty and is left as it is.
                ListOfSubjects.setFirstBreadCrumb(subject.getId());
                // A search result's children are shown in place of the results.
                if (!ListOfSubjects.edSearch.getText().toString().trim().equals(""))
                    ListOfSubjects.edSearch.setText("");
            } else {
                // The row's context must be an Activity, or the cast fails; that Activity is the
                // screen finished after the launch.
                Activity activity = (Activity) v.getContext();
                Intent i = new Intent(activity, ListOfAyeOfSubject.class);
                i.putExtra("subjectid", subject.getId());
                activity.startActivity(i);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView txtValue;
        TextView txtDesc;
        TextView txtDate;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtValue = view.findViewById(R.id.txt_value);
            txtDesc = view.findViewById(R.id.txt_desc);
            txtDate = view.findViewById(R.id.txt_date);
        }
    }
}
