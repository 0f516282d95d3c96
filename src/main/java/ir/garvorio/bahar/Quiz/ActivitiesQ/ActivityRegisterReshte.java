/*
 * Lets the user choose a field from up to three cascading spinners filled from the local
 * ContentsDb, attach a personal photo and a melli card photo, and submit a DoreRegister record to
 * the server, either as a new registration or as an edit. The record arrives through the static
 * tempdoreRegister, which must be set before this activity starts; the isEdit extra decides
 * whether the spinners and images are pre-filled from it. Picked images are loaded and scaled by
 * Glide and kept as bitmaps. On submit they are uploaded one after another by multipart requests
 * that write the generated file names back into the record. Only after the needed uploads succeed
 * does sendData post the record as JSON with a bearer token.
 */
package ir.garvorio.bahar.Quiz.ActivitiesQ;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.adapters.SpinAdapterCityName;
import ir.garvorio.bahar.classes.City;
import ir.garvorio.bahar.classes.DoreRegister;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.GlideApp;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.VolleyMultipartRequest;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegisterReshte extends AppCompatActivity  {

    /**
     * Set by the caller before launch. onCreate copies it into doreRegister, and every later read
     * and write (the reshte id, the picture names, the JSON body) goes to that same object.
     */
    public static DoreRegister tempdoreRegister;
    private TextView txtmelliphoto, txtpersonalphoto;
    private Spinner spMainReshte, spSubReshte, spSubSub;
    /**
     * These adapters are replaced whenever a higher-level spinner changes, so the submit handler
     * always reads the current lists.
     */
    SpinAdapterCityName adapterMainReshte, adaptersub, adaptersub_sub;
    private Button btSubmit;
    boolean isgranted=false;
    private Uri melliImageUri;
    /**
     * Holds "person" or "melli" after a label tap. onActivityResult and cropImage read it to
     * decide which flag, bitmap and ImageView a picked image belongs to, so a result is routed to
     * whichever label was tapped last.
     */
    private String selectedPic = "";
    /**
     * Filled only in edit mode by fillSpinners. These are the ids of the saved item's ancestors,
     * which the spinner listeners use to restore the saved selection.
     */
    int mainparid = 0, subparid = 0;
    /**
     * True when the saved reshte sits at the third spinner level, so that restoring it needs the
     * sub spinner set to its parent first.
     */
    private boolean isThreeSubs = false;



    /**
     * Request code passed to the gallery intent and matched again in onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private ContentsDb cdb;
    /**
     * Scaled bitmaps produced by cropImage. They stay null until Glide delivers an image, and
     * submit refuses a changed photo whose bitmap is still null.
     */
    Bitmap AvatarResource = null, MelliCardResource = null;
    SharedStorageUtils storage;



    /**
     * Both permissions are requested from the dialog, but permissonsubmit checks only
     * WRITE_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private DoreRegister doreRegister;
    ImageView imAvatar, imMelli;
    TextView lblPersonel, lblparent;
    private boolean isEdit;



    CheckBox chTakafol, chSpouse, chChild, chEmployee;

    /**
     * The changed flags turn true after a successful pick and false after a cancelled one.
     * Together with isEdit they decide which uploads run on submit.
     */
    boolean personalPicChanged = false, melliPicChanged = false, hasOldData;


    private TextView tvDesc;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_reshte);

        //---------------- View initialization
        txtmelliphoto = findViewById(R.id.txtmelliphoto);
        txtpersonalphoto = findViewById(R.id.txtpersonalphoto);
        spMainReshte = findViewById(R.id.spincompany);
        spSubReshte = findViewById(R.id.spinsubcompany);
        spSubSub = findViewById(R.id.spinsubsub);
        btSubmit = findViewById(R.id.btn_submit);


        // The database must be open before fillSpinners and the spinner listeners query it.
        cdb = ContentsDb.getInstance(this);
        cdb.open();
        storage = new SharedStorageUtils(getApplicationContext());


        doreRegister = tempdoreRegister;
        imAvatar = findViewById(R.id.imgAvatar);
        imMelli = findViewById(R.id.imgMelli);
        // isEdit switches labels, image preloading and selection restore. hasOldData is only read
        // from the intent here.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        hasOldData = getIntent().getBooleanExtra("hasOld", false);



        txtpersonalphoto.setOnClickListener(v ->
        {
            // pick the personal photo from the gallery
            selectedPic = "person";
            openImagePicker();
        });
        txtmelliphoto.setOnClickListener(v ->
        {
            // pick the national card photo from the gallery
            selectedPic = "melli";
            openImagePicker();

        });


// process for selecting item in main spinner --------------------------
        spMainReshte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Loads the children of the chosen main item. Setting the new adapter makes the
                // sub spinner fire its own listener, which cascades to the third level.
                ArrayList<City> subitems = cdb.GetReshtehaByParents(adapterMainReshte.getItem(i).getId());
                adaptersub = new SpinAdapterCityName(ActivityRegisterReshte.this, R.layout.spin_item_smaller, subitems);
                spSubReshte.setAdapter(adaptersub);


                Log.e("subparid", subparid + "");
                // A new registration starts at the placeholder position. In edit mode the saved id
                // is looked up, and GetPosInAdapter returns 0 when it is absent, so after the user
                // switches to another main item the sub spinner falls back to position 0.
                if (!isEdit) {
                    spSubReshte.setSelection(0);
                } else {
                    if (isThreeSubs) {
                        if (subparid != 0)
                            spSubReshte.setSelection(GetPosInAdapter(adaptersub, subparid));
                        else
                            spSubReshte.setSelection(0);
                    } else {
                        // In the two-level case the saved reshte itself is a child of the main
                        // item, so it is selected directly in the sub list.
                        if (doreRegister.getReshte() != 0)
                            spSubReshte.setSelection(GetPosInAdapter(adaptersub, doreRegister.getReshte()));
                        else
                            spSubReshte.setSelection(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


// process for selecting item in sub spinner --------------------------
        spSubReshte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // items with sort == 1 have a third level of choices
                if (adaptersub.getItem(i).getSort() == 1) {
                    // The third spinner is shown and refilled with the children of the selected
                    // sub item.
                    spSubSub.setVisibility(View.VISIBLE);
                    ArrayList<City> subitems = cdb.GetReshtehaByParents(
                            adaptersub.getItem(i).getId());
                    adaptersub_sub = new SpinAdapterCityName(ActivityRegisterReshte.this, R.layout.spin_item_smaller, subitems);
                    spSubSub.setAdapter(adaptersub_sub);

                    // Only a three-level saved item is restored here. For a two-level item the
                    // third spinner is left at its first entry.
                    if (!isEdit) {
                        spSubSub.setSelection(0);
                    } else {
                        if (isThreeSubs) {
                            if (doreRegister.getReshte() != 0)
                                spSubSub.setSelection(GetPosInAdapter(adaptersub_sub, doreRegister.getReshte()));
                            else
                                spSubSub.setSelection(0);
                        }
                    }
                } else {
                    // Hiding the spinner leaves adaptersub_sub in place, but submit reads it only
                    // when the selected sub item has sort 1.
                    spSubSub.setVisibility(View.GONE);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Called after both listeners are attached, so the initial main selection triggers the
        // cascade that fills the lower spinners.
        fillSpinners();

        //---------------- submit
        btSubmit.setOnClickListener(v -> {
            //---------------- integrity control for images

            // A picked image that has not loaded, or failed to, has no bitmap to upload.
            if ((!isEdit && (!personalPicChanged || !melliPicChanged))
                    || (personalPicChanged && AvatarResource == null) || (melliPicChanged && MelliCardResource == null))
                FancyToast.makeText(this, "لطفا تصاویر خواسته شده را به درستی انتخاب نمایید",
                        FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            else if (spMainReshte.getSelectedItemPosition() == 0 || spSubReshte.getSelectedItemPosition() == 0
                    || (adaptersub.getItem(spSubReshte.getSelectedItemPosition()).getSort() == 1 && spSubSub.getSelectedItemPosition() == 0))
            {
                // A new registration needs both photos picked, and any changed photo needs a
                // loaded bitmap. Position 0 in each spinner counts as nothing chosen, and the
                // third spinner is checked only when the selected sub item has sort 1.
                FancyToast.makeText(this, "لطفا همه موارد را به دقت انتخاب کنید",
                        FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            }
            else {
                // The deepest chosen level is stored. For example, if the selected sub item has
                // sort 1, the id of the third-spinner item is used; otherwise the sub item's own
                // id is used.
                int reshteid = adaptersub.getItem(spSubReshte.getSelectedItemPosition()).getSort() == 1
                        ? adaptersub_sub.getItem(spSubSub.getSelectedItemPosition()).getId()
                        : adaptersub.getItem(spSubReshte.getSelectedItemPosition()).getId();

                doreRegister.setReshte(reshteid);

                // Upload routing: in edit mode with only the melli photo changed, uploadImage2
                // runs directly; with no photo changed, sendData runs at once. Every other case
                // starts with the avatar.
                if(isEdit && !personalPicChanged )
                {
                    if(melliPicChanged ) // only melli changed
                        uploadImage2(MelliCardResource);
                    else  // no change in photos
                        sendData();
                }
                else
                {
                    // The avatar goes first. uploadImage's success handler then chooses between
                    // uploading the melli card and sending the data.
                    uploadImage(AvatarResource);
                }
            }
        });






    }

    private void openImagePicker() {
        // From API 33 the storage permission check is skipped and the gallery opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            openGallery();
        else {
            if (isStoragePermissionGranted())
                openGallery();
            else {
                // Shown when the check returns false, including the call that just displayed the
                // permission dialog.
                FancyToast.makeText(this.getApplicationContext(), "عدم اجازه برای دسترسی به حافظه ممکن است برخی فعالیت های برنامه را محدود سازد و ذخیره اطلاعات لازم بر روی گوشی را با مشکل روبه رو کند", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            }
        }
    }

    private void openGallery() {
        // Any image type may be picked. The chosen URI comes back in onActivityResult under
        // PICK_IMAGE_REQUEST.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    public boolean isStoragePermissionGranted() {
        // Reset so that the value returned after showing the dialog is false.
        isgranted=false;
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRegisterReshte.this);
        builder.setCancelable(false);
        builder.setMessage("برای انتخاب تصویر باید اجازه دسترسی به تصاویر را صادر نمایید");
        builder.setNegativeButton("انصراف", (dialog, which) -> {
            isgranted=false;
            dialog.dismiss();
        });
        builder.setPositiveButton("تایید", (dialog, which) -> {
            // The grant result is not awaited here. The next tap on a photo label runs the check
            // again through permissonsubmit.
            ActivityCompat.requestPermissions(ActivityRegisterReshte.this, PERMISSIONS_STORAGE, 1);
            dialog.dismiss();
        });
        if (permissonsubmit()) {
            return true;
        } else {
            AlertDialog alert = builder.create();
            alert.show();
            // The dialog is non-blocking, so this returns before either button is pressed and
            // yields the false set at the start.
            return isgranted;
        }


    }

    /**
     * Below API 23 the permission counts as granted at install and true is returned without a
     * check.
     */
    private boolean permissonsubmit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("ContentValues", "Permission is granted");
                return true;
            }
            Log.v("ContentValues", "Permission is revoked");
            return false;
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("ContentValues", "Permission is granted");
            return true;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All four conditions must hold, so a cancelled picker or an empty result falls to the
        // else branch.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            if(selectedPic.equals("person"))
                personalPicChanged=true;
            else if(selectedPic.equals("melli"))
                melliPicChanged=true;


            // The bitmap arrives asynchronously. Until Glide calls back, the changed flag is true
            // while the bitmap field may still be null, which the submit check catches.
            cropImage(data.getData());
        }
        else
        {

            // On cancel the flag is cleared and the default image restored. A bitmap kept from an
            // earlier pick is not uploaded because the flag is now false.
            if(selectedPic.equals("person")) {
                personalPicChanged=false;
                imAvatar.setImageResource(R.drawable.defaultavatar);
            }
            else if(selectedPic.equals("melli")) {
                melliPicChanged=false;
                imMelli.setImageResource(R.drawable.ic_baseline_folder_shared_24);
            }
        }


    }

    /**
     * Loads the picked URI as a bitmap through Glide and scales it to at most 500 px wide, keeping
     * the aspect ratio. The result is stored in the field chosen by selectedPic.
     */
    private void cropImage(Uri uri) {
        GlideApp.with(this)
                .asBitmap()
                .load(uri)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Resize the bitmap
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        int maxWidth = 500;
                        int newWidth = Math.min(width, maxWidth);
                        // Example: a 2000x1500 image gives newWidth 500 and newHeight
                        // 1500*500/2000 = 375. A 400x300 image keeps its size. The integer
                        // division truncates any fraction.
                        int newHeight = (newWidth != width) ? (height * newWidth) / width : height;
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(resource, newWidth, newHeight, true);

                        // Display the resized bitmap in the ImageView
                        if(selectedPic.equals("person")) {
                            imAvatar.setImageBitmap(scaledBitmap);
                            AvatarResource = scaledBitmap;
                        }
                        else if(selectedPic.equals("melli")) {
                            imMelli.setImageBitmap(scaledBitmap);
                            MelliCardResource = scaledBitmap;
                        }

                    }

                    // Nothing is released here, so the bitmap fields keep their references.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }
    /**
     * Uploads the avatar as JPEG and, on a server reply without error, continues the chain with
     * either sendData or uploadImage2. A failed or unparsable reply only shows a toast, and the
     * chain stops.
     */
    private void uploadImage(Bitmap bitmap) {

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("درحال دریافت اطلاعات ...");
        progressDialog.show();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 90 applies to the bitmap already scaled to 500 px wide at most.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

        final byte[] byteArr = stream.toByteArray();

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, URLS.URL_REGISTERIMAGEUPLOADE,
                response ->
                {
                    String resultResponse = new String(response.data);
                    JSONObject result = null;
                    try {
                        result = new JSONObject(resultResponse);
                        // The server reply must hold a boolean "error". If it is missing,
                        // getBoolean throws a JSONException and the catch branch shows the failure
                        // toast.
                        boolean error = result.getBoolean("error");
                        if (error) {
                            FancyToast.makeText(ActivityRegisterReshte.this, "خطا در آپلود تصویر اتفاق افتاده است", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();

                        } else {
                            // In edit mode the melli card is uploaded only if it was re-picked.
                            // For a new registration it is always uploaded next.
                            if(isEdit && !melliPicChanged ) // single post (no changes in melli card)
                                sendData();
                            else // full post (with new or modified melli card)
                                uploadImage2(MelliCardResource);
                        }
                    } catch (JSONException e) {
                        FancyToast.makeText(this, "خطایی در آپلود تصویر اتفاق افتاده است", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    }

                    // Dismissed on both the success and the exception path. The next request in
                    // the chain shows its own dialog.
                    progressDialog.dismiss();


                },
                error -> {
                    progressDialog.dismiss();

                    FancyToast.makeText(ActivityRegisterReshte.this, "خطا در آپلود تصویر", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();

                }) {

            /*
             * No extra parameters are sent with the image
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            /*
             * Here we are passing image by renaming it with a random name
             * */
            @Override
            protected Map<String, DataPart> getByteData() {


                Map<String, DataPart> params = new HashMap<>();
                Random generator = new Random();
                // nextInt(90000) yields 0 to 89999, so the code is always a five-digit number from
                // 10000 to 99999.
                int code = 10000 + generator.nextInt(90000);
                String imagename = "p_" +  storage.loadbaharPhone() + "_" + code + ".jpg";
                // The record's picture name is set while the request body is built, before the
                // server answers, and sendData later serializes it.
                doreRegister.setPicUrl(imagename);
                params.put("picture_file", new DataPart(imagename, byteArr, "image/jpeg"));

                return params;
            }
        };

        //adding the request to volley
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Each upload uses its own queue, which is stopped once its single request finishes.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(volleyMultipartRequest);
    }
    /**
     * Uploads the melli card image under the same form field and URL as the avatar, told apart
     * only by the "c_" file name prefix. Success leads straight to sendData.
     */
    private void uploadImage2(Bitmap bitmap) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        final byte[] byteArr = stream.toByteArray();

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("درحال دریافت اطلاعات ...");
        progressDialog.show();
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, URLS.URL_REGISTERIMAGEUPLOADE,
                response ->
                {
                    String resultResponse = new String(response.data);
                    JSONObject result = null;
                    try {
                        result = new JSONObject(resultResponse);
                        boolean error = result.getBoolean("error");
                        if (error) {
                            FancyToast.makeText(ActivityRegisterReshte.this, "خطا در آپلود تصویر کارت ملی اتفاق افتاده است", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                        } else {

                            sendData();
                        }
                    } catch (JSONException e) {
                        FancyToast.makeText(this, "خطایی در آپلود تصویر کارت ملی اتفاق افتاده است", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    }

                    progressDialog.dismiss();


                },
                error -> {
                    progressDialog.dismiss();
                    FancyToast.makeText(ActivityRegisterReshte.this, "خطا در آپلود تصویر کارت ملی", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();

                }) {

            /*
             * No extra parameters are sent with the image
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                return params;
            }

            /*
             * Here we are passing image by renaming it with a random name
             * */
            @Override
            protected Map<String, DataPart> getByteData() {


                Map<String, DataPart> params = new HashMap<>();
                Random generator = new Random();
                int code = 10000 + generator.nextInt(90000);
                String imagename = "c_" + storage.loadbaharPhone() + "_" + code + ".jpg";
                // As with the avatar, the card name is written into the record when the body is
                // built.
                doreRegister.setCardUrl(imagename);
                params.put("picture_file", new DataPart(imagename, byteArr, "image/jpeg"));

                return params;
            }
        };

        //adding the request to volley
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(volleyMultipartRequest);
    }


    private void fillSpinners()
    {
        //Main Spinner
        // Parent id 0 loads the top-level items.
        ArrayList<City> mainItems = cdb.GetReshtehaByParents(0);

        // Position 0 of this list counts as unselected in the submit check.
        adapterMainReshte = new SpinAdapterCityName(this, R.layout.spin_item_smaller, mainItems);
        spMainReshte.setAdapter(adapterMainReshte);


        //Sub Spinner
        ArrayList<City> subItems = new ArrayList<>();
        // The placeholder has id -1, so the sub spinner shows it until the main listener replaces
        // the adapter.
        subItems.add(new City(-1, "انتخاب کنید", -1, 0));
        adaptersub = new SpinAdapterCityName(this, R.layout.spin_item_smaller, subItems);
        spSubReshte.setAdapter(adaptersub);


       if (isEdit) {
            txtpersonalphoto.setText("ویرایش تصویر پرسنلی");
            txtmelliphoto.setText("ویرایش تصویر کارت ملی");


            // The saved item's parent decides the depth. When that parent id exceeds 4, the code
            // treats the saved item as third-level.
            mainparid = cdb.GetParentIdOfReshte(doreRegister.getReshte());
            if (mainparid > 4) {
                isThreeSubs = true;
                // For a three-level item the sub spinner must show the parent, and the main
                // spinner the grandparent. For example, saved reshte 37 with parent 12 and
                // grandparent 2 gives subparid 12 and mainparid 2.
                subparid = cdb.GetParentIdOfReshte(doreRegister.getReshte());
                mainparid = cdb.GetParentIdOfReshte(subparid);
            } else {
                // For a two-level item subparid equals the reshte id itself, and the main listener
                // selects that id in the sub list.
                subparid = doreRegister.getReshte();
                isThreeSubs = false;
            }
            // Selecting the saved main item fires the main listener, which then restores the sub
            // and third spinners.
            spMainReshte.setSelection(GetPosInAdapter(adapterMainReshte, mainparid));

            // Saved file names are appended to the register prefix. Glide falls back to the
            // default images if either load fails.
            String imageUrl=URLS.URL_REGISTER_PREFIX + doreRegister.getPicUrl();
            String melliimageUrl=URLS.URL_REGISTER_PREFIX + doreRegister.getCardUrl();
            Log.e("imageUrl",imageUrl);
            GlideApp.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.defaultavatar)
                    .error(R.drawable.defaultavatar)
                    .into(imAvatar);
            GlideApp.with(this)
                    .load(melliimageUrl)
                    .placeholder(R.drawable.ic_baseline_folder_shared_24)
                    .error(R.drawable.ic_baseline_folder_shared_24)
                    .into(imMelli);


        } else {
            spMainReshte.setSelection(0);

        }

    }



    /**
     * Posts the whole record as JSON to the register endpoint. It runs only after all required
     * uploads succeed, so the picture and card names are already in doreRegister.
     */
    private void sendData() {

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("درحال ارسال اطلاعات ...");
        progressDialog.show();

        try {
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, URLS.URL_RegisterDore, null,
                    jobj -> {

                        try {
                            Log.e("********", jobj.getString("resp") + "resp");
                            // On success the list of registrations is opened and this activity
                            // finishes. Otherwise the server's "resp" text is shown as the error.
                            if (!jobj.getBoolean("error")) {

                                FancyToast.makeText(this.getApplicationContext(), "با موفقیت ثبت شد.", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                                Intent i = new Intent(ActivityRegisterReshte.this, ListOfRegisterInDore.class);
                                startActivity(i);
                                finish();
                            } else {

                                String msgjobj = jobj.getString("resp");
                                FancyToast.makeText(ActivityRegisterReshte.this, msgjobj, FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();

                    }, error -> {
                // A network or HTTP error only closes the dialog, with no message to the user.
                progressDialog.dismiss();

            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    // The stored token is sent as a bearer token.
                    headers.put("Authorization","Bearer "+storage.loadmb_qstoken());
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    JSONObject jsonObject = null;
                    Gson gson = new Gson();
                    String stringJson;

                    try {
                        //Creating a json object from the model object

                        stringJson = gson.toJson(doreRegister);
                        Log.e("jlog",stringJson);
                        // The Gson output is parsed back into a JSONObject before its bytes are
                        // returned. If that parse fails, the two-byte array below is sent instead.
                        jsonObject = new JSONObject(stringJson);
                        //returning the json bytes
                        return jsonObject.toString().getBytes();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return new byte[2];
                }

                @Override
                public String getBodyContentType() {
                    // Declares the body as JSON, matching the bytes built by getBody.
                    return "application/json";
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            // As with the uploads, a one-off queue is stopped after this request finishes.
            requestQueue.add(req);
        } catch (JsonIOException e) {

            e.printStackTrace();
        }

    }

    /**
     * Scans the adapter for the first item with the given id and returns its position, or 0 when
     * none matches, which is the same position the submit check treats as unselected.
     */
    private int GetPosInAdapter(SpinAdapterCityName sp, int catid) {
        int posi = 0;
        for (int ik = 0; ik < sp.getCount(); ik++) {
            if (sp.getItem(ik).getId() == catid) {
                posi = ik;
                break;
            }

        }
        return posi;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



}
