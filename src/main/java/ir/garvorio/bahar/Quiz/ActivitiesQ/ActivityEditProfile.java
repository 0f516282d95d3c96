/*
 * Registers a new user or edits the stored one: name, age, mahfoozat, jensiat and a state/city
 * taken from the local city database are posted as JSON, and the user the server returns replaces
 * the stored user. The boolean extra "registeroredit" picks the mode and the endpoint. In edit
 * mode the stored user fills the fields and spinners and the avatar block is shown; tapping the
 * image picks a picture, which Glide crops to a 250x250 circle and a multipart request uploads as
 * JPEG. Choosing a state rebuilds the city spinner, whose selected row supplies citycode on
 * submit. After success the screen finishes and may open the quiz start or clients screen,
 * depending on the incoming extras.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.adapters.SpinAdapterCityName;
import ir.garvorio.bahar.classes.City;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.classes.User;
import ir.garvorio.bahar.classes.UserLevel;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.GlideApp;
import ir.garvorio.bahar.helpers.InputFilterMinMax;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.VolleyMultipartRequest;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditProfile extends AppCompatActivity {

    /**
     * Read from the intent; after a successful registration, a true value routes to
     * ActivityOnlineQuizStart and forwards afterLoginLink with it.
     */
    private boolean hasAfterLoginLink;
    private String afterLoginLink;
    private Button btRegister;
    /**
     * adapterState holds the entries whose parent is 0. adapterCity is replaced on every state
     * selection, and getBody reads the chosen city id from whichever instance is current.
     */
    SpinAdapterCityName adapterState, adapterCity;
    private AppCompatEditText edMahfoozat, edAge, edName;
    private Spinner spJensiat, spState, spCity;
    SharedStorageUtils storage;
    /**
     * True edits the stored user and posts to URL_EDITUSER; false registers and posts to
     * URL_REGISTER.
     */
    private boolean isEdit;
    /**
     * In edit mode this is the stored user with city and state resolved; in register mode it is a
     * blank user with citycode 0. Its citycode decides whether the city spinner preselects a saved
     * city.
     */
    private User thisUser;
    private ContentsDb cdb;
    /**
     * Comes from the intent; it is sent as "phone" in every request body and shown in edit mode.
     */
    private String phonenumber;
    private FrameLayout lay_avatar;
    private ImageView imgAvatar;
    private TextView tvScore, tvPhoneNumber;
    /**
     * After a successful edit, true opens ActivityClients; false just finishes.
     */
    private boolean IsFromLogin;
    /**
     * Request code passed to the picker and checked again in onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private Uri mImageUri;
    /**
     * Used by the pick, crop and upload flow; getData shows its own local dialog instead.
     */
    private ProgressDialog progressDialog;
    /**
     * Public and static, so any class can write it and it outlives this instance. It is passed to
     * ActivityAvatar as "avid" and sent as avid in edit requests.
     */
    public static int tempAvatarid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        edAge = findViewById(R.id.ed_age);
        edMahfoozat = findViewById(R.id.ed_mahfoozat);
        edName = findViewById(R.id.ed_name);
        spState = findViewById(R.id.spstate);
        spCity = findViewById(R.id.spcity);
        spJensiat = findViewById(R.id.spjensiat);
        btRegister = findViewById(R.id.btn_register);
        lay_avatar = findViewById(R.id.flavatar);
        imgAvatar = findViewById(R.id.imgAvatar);
        tvPhoneNumber = findViewById(R.id.txtphonenumber);
        tvScore = findViewById(R.id.txtscore);
        edMahfoozat.setFilters(new InputFilter[]{new InputFilterMinMax("0", "30")});
        edAge.setFilters(new InputFilter[]{new InputFilterMinMax("1", "110")});
        storage = new SharedStorageUtils(getApplicationContext());
        cdb = ContentsDb.getInstance(this);
        // The database must be open before fillSpinners and the city lookups below use it.
        cdb.open();
        isEdit = getIntent().getBooleanExtra("registeroredit", false);
        hasAfterLoginLink = getIntent().getBooleanExtra("hasafterloginlink", false);
        afterLoginLink = getIntent().getStringExtra("afterLoginLink");
        phonenumber = getIntent().getStringExtra("userphonenumber");
        IsFromLogin = getIntent().getBooleanExtra("isfromlogin",false);
        // Seeded only in edit mode; register requests send "0" regardless of what it holds.
        if (isEdit) {
            tempAvatarid = storage.getUser().getAvatarid();
        }
        // Picking a new image works only in edit mode, matching the avatar block being hidden when
        // registering.
        imgAvatar.setOnClickListener(v -> {
            if (isEdit) {
                openFileChooser();
            }
        });
        findViewById(R.id.btn_avatar).setOnClickListener(v ->
                startActivity(new Intent(this, ActivityAvatar.class).putExtra("avid", tempAvatarid)));
        if (isEdit) {
            thisUser = storage.getUser();
            if (thisUser.getCitycode() != 0) {
                thisUser.setCity(cdb.GetOneCity(thisUser.getCitycode()));
                thisUser.setState(cdb.GetOneCity(thisUser.getCity().getParent()));
            }
            fillfileds(thisUser);
            lay_avatar.setVisibility(View.VISIBLE);
            tvPhoneNumber.setText(phonenumber);
            tvScore.setText("امتیاز: "+storage.getUser().getMbscore());
        } else {
            lay_avatar.setVisibility(View.GONE);
            // The phone number comes from the intent and citycode is 0, so the city spinner later
            // falls to position 0.
            thisUser = new User("", "", phonenumber,0, 0, 0, 0,0, 0, 0, 0, "", new UserLevel(),0,0,"");
        }
        // The adapters must exist before any setSelection call below.
        fillSpinners();
        if (isEdit) {
            // The stored jensiat value is used directly as a spinner index, the same index getBody
            // sends back.
            spJensiat.setSelection(thisUser.getJensiat());
            if (thisUser.getCitycode() != 0) {
                // GetPosInAdapter returns 0 when the state id is absent, leaving the placeholder
                // row selected.
                spState.setSelection(GetPosInAdapter(adapterState, thisUser.getState().getId()));
            }
        } else {
            spState.setSelection(0);
        }

        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // reload the city list for the chosen state
                adapterCity = new SpinAdapterCityName(ActivityEditProfile.this, R.layout.spin_item_smaller,
                        cdb.GetCitiesByParents(adapterState.getItem(position).getId()));
                spCity.setAdapter(adapterCity);
                // The saved city is looked up in the new list. If the user picks a different state
                // that lacks it, GetPosInAdapter returns 0, and submitting then fails validation
                // until a city is chosen.
                if (thisUser.getCitycode() != 0) {
                    spCity.setSelection(GetPosInAdapter(adapterCity, thisUser.getCity().getId()));
                } else {
                    spCity.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btRegister.setOnClickListener(v -> {
            // Position 0 of each spinner counts as no choice. Mahfoozat is not required, so an
            // empty value is posted as an empty string.
            if (edName.getText().toString().trim().equals("") ||
                    edAge.getText().toString().trim().equals("") ||
                    spState.getSelectedItemPosition() == 0 ||
                    spCity.getSelectedItemPosition() == 0 ||
                    spJensiat.getSelectedItemPosition() == 0) {
                FancyToast.makeText(this, "لطفا فیلد های خواسته شده را وارد نمایید.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
            } else {
                // Both modes send the same body built in getData's request; only the endpoint
                // differs.
                if (isEdit) {
                    getData(URLS.URL_EDITUSER);
                } else {
                    getData(URLS.URL_REGISTER);
                }
            }
        });
        // The changing time parameter makes every load a new URL, so Glide's cache cannot serve an
        // earlier picture. The id comes from the stored user in both modes.
        String imageUrl = URLS.URL_PROFILE_PREFIX + storage.getUser().getId() + ".jpg?time=" + System.currentTimeMillis();
        Log.e("imageUrl", imageUrl);
        GlideApp.with(this).load(imageUrl).placeholder(R.drawable.defaultavatar).circleCrop().error(R.drawable.defaultavatar).into(imgAvatar);
    }

    /**
     * The result comes back to onActivityResult under PICK_IMAGE_REQUEST, which starts the crop.
     */
    private void openFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog appears only when a picker returned a URI. It is dismissed when the image
        // fails to load, or in uploadImage's response or error callback.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            mImageUri = data.getData();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("درحال دریافت اطلاعات ...");
            progressDialog.show();
            cropImage();
        }
    }

    private void cropImage() {
        // The image is decoded to 250x250 with a centre crop and then cut to a circle. A ready
        // bitmap goes straight to uploadImage. A failed load closes the dialog opened in
        // onActivityResult, since no upload callback will ever run.
        GlideApp.with(this).asBitmap().load(mImageUri).apply(RequestOptions.centerCropTransform().override(250, 250)).circleCrop().into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                uploadImage(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                progressDialog.dismiss();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    private void uploadImage(final Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 90; the bytes are kept in a final array so getByteData can attach them
        // later.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        final byte[] imageByteArray = stream.toByteArray();
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, URLS.URL_IMAGEUPLOADE,
                response -> {
            // The body is parsed as JSON with a boolean "error" and a string "resp". The avatar
            // view shows the new bitmap only when error is false. The dialog is dismissed after
            // either branch and also after a parse failure.
            String resultResponse = new String(response.data);
            try {
                JSONObject result = new JSONObject(resultResponse);
                Log.e("response", "" + result.getBoolean("error"));
                Log.e("response", "" + result.getString("resp"));
                if (result.getBoolean("error")) {
                    FancyToast.makeText(ActivityEditProfile.this, "خطا در آپلود تصویر اتفاق افتاده است", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                } else {
                    imgAvatar.setImageBitmap(bitmap);
                    FancyToast.makeText(ActivityEditProfile.this, "با موفقیت انجام شد", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                }
            } catch (JSONException e) {
                FancyToast.makeText(ActivityEditProfile.this, "خطایی در آپلود تصویر اتفاق افتاده است", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            }
            progressDialog.dismiss();
        }, error -> {
                    progressDialog.dismiss();
                    FancyToast.makeText(ActivityEditProfile.this, "خطا در آپلود تصویر", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                // No text fields are sent; the request carries only the file part.
                return new HashMap<>();
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The file is named after the user id with ".jpg", the same pattern used to build
                // the avatar URL in onCreate.
                params.put("picture_file", new DataPart(storage.getUser().getId() + ".jpg", imageByteArray, "image/jpeg"));
                return params;
            }
        };
        // Each upload creates its own request queue.
        Volley.newRequestQueue(ActivityEditProfile.this).add(volleyMultipartRequest);
    }

    private void fillSpinners() {
        // Entries with parent 0 serve as states; validation treats position 0 as no choice.
        adapterState = new SpinAdapterCityName(ActivityEditProfile.this, R.layout.spin_item_smaller, cdb.GetCitiesByParents(0));
        spState.setAdapter(adapterState);
        ArrayList<City> temparray = new ArrayList<>();
        // A single placeholder row with id -1 fills the city spinner until a state selection
        // replaces the adapter.
        temparray.add(new City(-1, "انتخاب کنید", -1, 0));
        adapterCity = new SpinAdapterCityName(ActivityEditProfile.this, R.layout.spin_item_smaller, temparray);
        spCity.setAdapter(adapterCity);
        // Index 0 is the placeholder; only indexes 1 and 2 pass validation and are sent as
        // jensiat.
        String[] jensiats = new String[]{"انتخاب کنید", "مرد", "زن"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, jensiats);
        adapter.setDropDownViewResource(R.layout.spin_item_smaller);
        spJensiat.setAdapter(adapter);
    }

    private void fillfileds(User user) {
        edName.setText(user.getName());
        // Concatenating with "" passes a String; setText with a bare int would be read as a
        // resource id.
        edMahfoozat.setText("" + user.getMahfoozat());
        edAge.setText("" + user.getAge());
    }

    private void getData(String url) {
        // A local dialog, separate from the field used by the image upload, so the two flows can
        // overlap.
        final ProgressDialog progressDialog = new ProgressDialog(ActivityEditProfile.this);
        progressDialog.setMessage("درحال ارسال اطلاعات ...");
        progressDialog.show();
        try {
            // The JSON body argument is null because getBody below supplies the payload.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                    response -> {
                        try {
                            // When error is true, the server's resp text is shown as-is.
                            if (response.getBoolean("error")) {
                                FancyToast.makeText(ActivityEditProfile.this, response.getString("resp"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                            } else {
                                // On success resp is itself a JSON string, so it is parsed a
                                // second time. The last two UserLevel arguments are fixed at 0.
                                JSONObject j = new JSONObject(response.getString("resp"));
                                UserLevel userLevel = new UserLevel(j.getInt("medals"), j.getInt("sath"), j.getInt("QuizCount"), j.getInt("CorrectCount"),
                                        j.getInt("Count1Rank"), j.getInt("Count2Rank"), j.getInt("Count3Rank"), 0, 0);
                                thisUser = new User(j.getString("id"), j.getString("name"), j.getString("phone"), j.getInt("age"),
                                        j.getInt("mahfoozat"), j.getInt("citycode"), j.getInt("jensiat"), j.getInt("type"),
                                        j.getInt("mb_score"), j.getInt("avatarid"), j.getInt("completed"), j.getString("chphone"), userLevel,
                                        j.getInt("hamihefz"), j.getInt("khademolqoran"), j.getString("token"));
                                // The new user is saved before any navigation so the next screen
                                // reads the updated data.
                                storage.SaveUserData(thisUser);
                                storage.Login();
                                if (isEdit) {
                                    FancyToast.makeText(ActivityEditProfile.this, "اطلاعات شما ویرایش شد.", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                                    // The intent is built before finish(); finishing first still
                                    // lets startActivity run in the same callback.
                                    if (IsFromLogin){
                                        Intent intent = new Intent(ActivityEditProfile.this, ActivityClients.class);
                                        finish();
                                        startActivity(intent);
                                    }else {
                                        finish();
                                    }
                                } else {
                                    FancyToast.makeText(ActivityEditProfile.this, "ثبت نام انجام شد.", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                                    Intent intent;
                                    if (hasAfterLoginLink) {
                                        intent = new Intent(ActivityEditProfile.this, ActivityOnlineQuizStart.class);
                                        // These extra keys must match what ActivityOnlineQuizStart
                                        // reads, the same keys this screen receives from login.
                                        intent.putExtra("hasafterloginlink", true);
                                        intent.putExtra("afterLoginLink", afterLoginLink);
                                    } else {
                                        intent = new Intent(ActivityEditProfile.this, ActivityClients.class);
                                    }
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed success payload is only logged, with no toast; the
                            // dialog is still dismissed below.
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }, error -> {
                FancyToast.makeText(ActivityEditProfile.this, "خطایی در ثبت اطلاعات اتفاق افتاده است", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                progressDialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The token comes from storage at send time, so it reflects whatever was saved
                    // most recently.
                    params.put("Authorization", "Bearer " + storage.loadmb_qstoken());
                    return params;
                }

                @Override
                public byte[] getBody() {
                    HashMap<String, String> params = new HashMap<>();
                    // String.valueOf turns the Editable into its text, and an empty field becomes
                    // "".
                    params.put("name", String.valueOf(edName.getText()));
                    params.put("phone", phonenumber);
                    params.put("age", String.valueOf(edAge.getText()));
                    params.put("mahfoozat", String.valueOf(edMahfoozat.getText()));
                    params.put("jensiat", spJensiat.getSelectedItemPosition() + "");
                    params.put("chaphone", "");
                    // The id comes from the current city adapter. The placeholder's -1 cannot be
                    // sent, because validation rejects position 0.
                    params.put("citycode", adapterCity.getItem(spCity.getSelectedItemPosition()).getId() + "");
                    // Only edits send the avatar id picked through ActivityAvatar; registration
                    // always sends "0".
                    if (isEdit) {
                        params.put("avid", tempAvatarid+"");
                    } else {
                        params.put("avid", "0");
                    }
                    return new JSONObject(params).toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            Volley.newRequestQueue(ActivityEditProfile.this).add(jsonObjectRequest);
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by id that returns the first match. When nothing matches it returns 0: for
     * example, id 57 missing from a 12-row list selects row 0.
     */
    private int GetPosInAdapter(SpinAdapterCityName myadapter, int id) {
        int ret = 0;
        for (int i = 0; i < myadapter.getCount(); i++) {
            if (myadapter.getItem(i).getId() == id) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
