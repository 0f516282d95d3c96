/*
 * Binds a list of PayRequest entries into rows that show price, date, description, type and a
 * coloured state, and lets an admin change a request's state. Tapping a row's state icon opens a
 * dialog filled from that request. Save reads the radio buttons and calls changeRequestState,
 * which posts the change with the token and admin id given to the constructor. On a success reply
 * the adapter updates the same list object it was built with and redraws every row, so the
 * caller's list also holds the new state.
 */
package ir.garvorio.bahar.Quiz.AdaptersQ;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.ActivityProfile;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.PayRequest;
import ir.garvorio.bahar.classes.URLS;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdaptRAdminPayRequsetList extends RecyclerView.Adapter<AdaptRAdminPayRequsetList.MyViewHolder> {

    /**
     * Bearer token sent with every state-change request; it stays fixed for the adapter's
     * lifetime.
     */
    private final String usertoken;
    private final String adminId;

    public AdaptRAdminPayRequsetList(List<PayRequest> tlist, Context ct, String usertoken, String adminId) {
        this.tlist = new ArrayList<>();
        this.tlist.clear();
        // Keeps the caller's list itself rather than a copy, so the setState call in
        // changeRequestState and any change the caller makes to the list are seen on both sides.
        this.tlist = tlist;
        this.ct = ct;
        this.usertoken = usertoken;
        this.adminId = adminId;
    }

    private List<PayRequest> tlist;
    Context ct;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtPrice, txtDate, txtDesc;
        public TextView txtType, txtState;
        public ImageView imState;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtPrice = itemView.findViewById(R.id.txt_price);
            txtDate = itemView.findViewById(R.id.txt_date);
            txtDesc = itemView.findViewById(R.id.txt_desc);
            txtType = itemView.findViewById(R.id.txt_type);
            txtState = itemView.findViewById(R.id.txt_state);
            imState = itemView.findViewById(R.id.img_state);


        }
    }


    @Override
    public int getItemCount() {
        // The row count follows the shared list, which therefore must not be null.
        return tlist.size();
    }

    @Override
    public AdaptRAdminPayRequsetList.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // inflate your layout and pass it to view holder
        View view = inflater.inflate(R.layout.cu_payrequsetlist, parent, false);

        return new AdaptRAdminPayRequsetList.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdaptRAdminPayRequsetList.MyViewHolder holder, int position) {
        TextView txtPrice = holder.txtPrice, txtDate = holder.txtDate, txtDesc = holder.txtDesc, txtType = holder.txtType,
                txtState = holder.txtState;
        ImageView imState = holder.imState;


        // MessageFormat formats the numeric price with the default locale's number format, so
        // 1500000 gets grouping separators instead of showing as one plain run of digits.
        txtPrice.setText(MessageFormat.format("{0} تومان", tlist.get(position).getPrice()));
        txtDate.setText(tlist.get(position).getShdate());
        txtDesc.setText(tlist.get(position).getDesc());
        // State codes 0, 1 and 2 each get their own label and colour, but all three use the same
        // icon.
        if (tlist.get(position).getState() == 0) {
            txtState.setText("درحال بررسی");
            txtState.setTextColor(ct.getResources().getColor(R.color.color3));
            imState.setImageDrawable(ct.getResources().getDrawable(R.drawable.ic_check_circle));
        } else if (tlist.get(position).getState() == 1) {
            txtState.setText("انجام شده");
            txtState.setTextColor(ct.getResources().getColor(R.color.color7));
            imState.setImageDrawable(ct.getResources().getDrawable(R.drawable.ic_check_circle));
        } else if (tlist.get(position).getState() == 2) {
            txtState.setText("رد شده");
            txtState.setTextColor(ct.getResources().getColor(R.color.color4));
            imState.setImageDrawable(ct.getResources().getDrawable(R.drawable.ic_check_circle));
        }

        txtType.setText(tlist.get(position).getRType().getName());

        // The click captures this bind's item and position; the dialog and the later local update
        // both rely on that position still pointing at the same request.
        imState.setOnClickListener(view -> {
            ShowDialogForChangeStatus(tlist.get(position), position);
        });
    }

    /**
     * Builds a one-off dialog from the request's fields; nothing is sent until Save is pressed,
     * and cancelling the dialog leaves the request untouched.
     */
    private void ShowDialogForChangeStatus(PayRequest payRequest, int pos) {
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(ct);
        LayoutInflater inflater = (LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the AlertDialog supplies its own container once the view
        // is set.
        final View dialogview = inflater.inflate(R.layout.dialog_change_req_state, null);
        dialogbuilder.setView(dialogview);
        dialogbuilder.setCancelable(true);
        AlertDialog dialog = dialogbuilder.create();
        TextView tvName, tvPhone, tvUserDesc, tvPrice, tvNum, tvType;
        EditText edAdminDesc;
        RadioButton rbWait, rbDone, rbCancel;
        Button btnSave;

        tvName = dialogview.findViewById(R.id.tv_name);
        tvPhone = dialogview.findViewById(R.id.tv_phone);
        tvUserDesc = dialogview.findViewById(R.id.tv_userdesc);
        tvPrice = dialogview.findViewById(R.id.tv_price);
        tvNum = dialogview.findViewById(R.id.tv_number);
        tvType = dialogview.findViewById(R.id.tv_type);
        edAdminDesc = dialogview.findViewById(R.id.ed_admindesc);
        rbWait = dialogview.findViewById(R.id.rbwait);
        rbDone = dialogview.findViewById(R.id.rbdone);
        rbCancel = dialogview.findViewById(R.id.rbcancel);
        btnSave = dialogview.findViewById(R.id.btnSave);

        tvName.setText(payRequest.getUser().getName());
        tvPhone.setText(MessageFormat.format("موبایل: {0}", payRequest.getUser().getPhone()));
        tvUserDesc.setText(MessageFormat.format("توضیح: {0}", payRequest.getDesc()));
        tvPrice.setText(MessageFormat.format("مبلغ: {0}", payRequest.getPrice()));
        // The label depends on the request type: id 1 picks the first label and any other id picks
        // the second, followed by the stored number.
        tvNum.setText(MessageFormat.format("{0}{1}", payRequest.getRType().getId() == 1 ?
                "شماره کارت: " : "شماره اعتباری: ", payRequest.getShomare()));

        tvName.setOnClickListener(v -> {
            Intent intentProfile = new Intent(ct, ActivityProfile.class);
            // The profile screen receives the request owner's user id under the extra key puid.
            intentProfile.putExtra("puid", payRequest.getUser().getId());
            ct.startActivity(intentProfile);
        });

        tvNum.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager)
                    ct.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies only the raw number, without the label, so it can be pasted elsewhere.
            ClipData clip = ClipData.newPlainText(" ", payRequest.getShomare());
            clipboard.setPrimaryClip(clip);
            FancyToast.makeText(ct, "کپی شد", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
        });

        tvType.setText(payRequest.getRType().getName());

        // Preselects the radio button that matches the current state, so pressing Save with no
        // change resends the same state.
        int state = payRequest.getState();
        if (state == 0) {
            rbWait.setChecked(true);
        } else if (state == 1) {
            rbDone.setChecked(true);
        } else if (state == 2) {
            rbCancel.setChecked(true);
        }

        btnSave.setOnClickListener(view -> {
            // Starting at 0 maps the wait option, or no checked option, to state 0; done gives 1
            // and cancel gives 2, and cancel is tested last, so it wins if both were checked.
            int newState = 0;

            if (rbDone.isChecked())
                newState = 1;

            if (rbCancel.isChecked())
                newState = 2;

            changeRequestState(payRequest.getId(), newState, pos, edAdminDesc.getText().toString().trim(),
                    payRequest.getPrice(), payRequest.getUser().getId());

            // The dialog closes at once; the result is reported later by the progress dialog and
            // the toasts in changeRequestState.
            dialog.dismiss();
        });

        dialog.show();

    }

    /**
     * pos must still index the same request in tlist when the reply arrives, because only that
     * entry is updated locally.
     */
    private void changeRequestState(int prid, int state, int pos, String adminDesc, int pay, String uid) {
        ProgressDialog progressDialog = new ProgressDialog(ct);
        progressDialog.setMessage("درحال دریافت اطلاعات ...");
        progressDialog.show();
        try {
            RequestQueue queue = Volley.newRequestQueue(ct);
            // One queue per call, stopped once its request finishes, so its threads do not outlive
            // the request.
            queue.addRequestFinishedListener(request -> queue.stop());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    URLS.URL_CHANGEREQSTATE, null,
                    response -> {
                        try {
                            Log.e("response", response.toString());
                            if (response.getBoolean("error")) {
                                // A reply flagged as an error shows the server's text and leaves
                                // the local state as it was.
                                FancyToast.makeText(ct, response.getString("resp"), Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                            } else {

                                FancyToast.makeText(ct, "با موفقیت انجام شد", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                                // Updates the local entry instead of fetching the list again;
                                // inside the lambda this still refers to the adapter, so
                                // notifyDataSetChanged redraws every row with the new state.
                                tlist.get(pos).setState(state);
                                this.notifyDataSetChanged();

                            }
                            progressDialog.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        progressDialog.dismiss();
                    }, error -> {
                // A network failure only closes the progress dialog; the row keeps its old state
                // and no message appears.
                progressDialog.dismiss();
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + usertoken);
                    return params;
                }

                @Override
                public byte[] getBody() {
                    //Creating a Date object
                    Date date = new Date();

                    //this method creates an instance of Calendar representing the current day and time by default
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);

                    Map<String, String> params = new HashMap<>();
                    // Every value is sent as a string; the numeric ids, state and price become
                    // text through concatenation, so state 2 goes out as the text 2.
                    params.put("prid", "" + prid);
                    params.put("uid", "" + uid);
                    params.put("state", "" + state);
                    params.put("adminid", adminId);
                    // The admin note arrives already trimmed from the dialog; an empty note is
                    // sent as an empty string.
                    params.put("admindesc", adminDesc);
                    params.put("reqprice", pay + "");
                    Log.e("jlog", new JSONObject(params).toString());
                    return new JSONObject(params).toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }


            };

            // 20 seconds converts to 20000 ms for the socket timeout.
            int socketTimeout = (int) TimeUnit.SECONDS.toMillis(20);
            // Zero retries means Volley never resends a timed-out state change, so the backoff
            // multiplier has no effect here.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);
            queue.add(jsonObjectRequest);
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }

}
