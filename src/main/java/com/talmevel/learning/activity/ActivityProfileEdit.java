/*
 * Lets a signed-in user edit their profile, then saves it to local preferences, a Firestore
 * document and a Realtime Database chat-user node. onCreate fills the form from values cached in
 * TinyDB and wires up the spinners, gender radios, image picker and save button, all of which
 * write into the shared string fields. A save press checks the text fields in order, then takes
 * one of three routes: upload a newly cropped image first, ask about a missing picture, or save
 * straight away. saveUserInformation and setupUserInRTDB then run in turn, each starting only
 * after the previous remote write succeeds, and the activity closes once the last write succeeds.
 */
package com.talmevel.learning.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.talmevel.learning.R;
import com.talmevel.learning.app.HelperData;
import com.talmevel.learning.data.preference.AppPreference;
import com.talmevel.learning.model.ModelChatUser;
import com.talmevel.learning.utility.TinyDB;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Form state lives in plain fields that the UI listeners, the crop result and the async save
 * callbacks all read and write, so the save chain sends whatever the fields hold when each step
 * runs.
 */
public class ActivityProfileEdit extends AppCompatActivity {

    /**
     * Request code for the gallery chooser; onActivityResult compares against it to tell a picked
     * image apart from the crop result.
     */
    int xImagePick = 123;
    ImageView userImageRemove;
    /**
     * Cropped image on local storage. It is non-null only after a successful crop and until the
     * remove button clears it, and whether it is set decides if saving uploads first.
     */
    Uri userImageUri;
    CircleImageView userImageCIV;
    RadioGroup userGender;
    /**
     * Holds "male", "female" or "other"; the radio listener updates it and saveUserInformation
     * sends it unchanged.
     */
    String stringUserGender;
    TextView saveBtInfo;
    ProgressBar profileEditPb;
    TinyDB tinyDB;
    FirebaseFirestore firebaseFirestore;
    DatabaseReference databaseReference;

    /**
     * stringUserImage is the current image URL. onCreate replaces its initializer with the cached
     * value, the remove button sets it to "", and a finished upload sets it to the download URL.
     */
    String stringUserID, stringUserEmail, stringUserImage = "none", stringUserFullName, stringUserStandard, stringUserDistrict, stringCollegeCourse, stringCollegeName, stringCollegeState, stringUserMobile;
    Spinner userDistrictSp, userStandardSp, userCollegeStateSp;

    TextInputLayout userEmailLayout, userFullNameLayout, userMobileLayout, userCollegeNameLayout, userCollegeCourseLayout;
    TextInputEditText userEmailEditText, userFullNameEditText, userMobileEditText, userCollegeNameEditText, userCollegeCourseEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        tinyDB = new TinyDB(this);

        // Each default equals item 0 of the list its spinner shows, so the saved values are valid
        // entries even if the user never changes a selection.
        stringUserGender = "male";
        stringUserStandard = HelperData.getStudentStandard().get(0);
        stringUserDistrict = HelperData.getKeralaDistrictList().get(0);
        stringCollegeState = HelperData.getIndianStateList().get(0);

        firebaseFirestore = FirebaseFirestore.getInstance();
        databaseReference = FirebaseDatabase.getInstance().getReference("User");

        // The cached user ID becomes the Firestore document ID, the RTDB child key and the storage
        // file name.
        stringUserID = tinyDB.getString("userID");
        stringUserEmail = tinyDB.getString("userEmail");
        stringUserImage = tinyDB.getString("userImage");
        stringUserFullName = tinyDB.getString("userFullName");

        userDistrictSp = findViewById(R.id.profileUserDistrictSp);
        userStandardSp = findViewById(R.id.profileUserStandardSp);
        userCollegeStateSp = findViewById(R.id.profileUserCollegeStateSp);
        userCollegeNameLayout = findViewById(R.id.profileUserCollegeNameLayout);
        userCollegeCourseLayout = findViewById(R.id.profileUserCollegeCourseNameLayout);
        userCollegeNameEditText = findViewById(R.id.profileUserCollegeNameEditText);
        userCollegeCourseEditText = findViewById(R.id.profileUserCollegeCourseNameEditText);

        // Must run after the spinner lookups above, because each setup method binds an adapter to
        // a spinner field that would otherwise still be null.
        setupStandardSelector();
        setupDistrictSelector();
        setupCourseStateSelector();

        userGender = findViewById(R.id.profileGender);
        saveBtInfo = findViewById(R.id.profileBtSave);
        profileEditPb = findViewById(R.id.profileEditPb);
        userImageCIV = findViewById(R.id.profileUserImageCIV);
        userImageRemove = findViewById(R.id.profileUserImageRemove);
        userEmailLayout = findViewById(R.id.profileUserEmailLayout);
        userFullNameLayout = findViewById(R.id.profileFullNameLayout);
        userMobileLayout = findViewById(R.id.profileUserMobileLayout);

        userEmailEditText = findViewById(R.id.profileUserEmailEditText);
        userFullNameEditText = findViewById(R.id.profileFullNameEditText);
        userMobileEditText = findViewById(R.id.profileUserMobileEditText);

        // Previews the cached image URL, while the name and email fields start with their cached
        // values.
        Glide.with(this).load(stringUserImage).into(userImageCIV);
        userFullNameEditText.setText(stringUserFullName);
        userEmailEditText.setText(stringUserEmail);

        userImageCIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageFromGallery(xImagePick);
            }
        });

        userImageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both the URI and the URL makes the next save skip the upload and reach
                // the "No profile picture" dialog, since an empty string fails the length check
                // there.
                userImageUri = null;
                stringUserImage = "";
                userImageCIV.setImageDrawable(getDrawable(R.drawable.ic_user));
                userImageRemove.setVisibility(View.GONE);
            }
        });

        userGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An ID outside these three cases leaves the previous gender unchanged.
                switch (checkedId) {
                    case R.id.rbMale:
                        stringUserGender = "male";
                        break;
                    case R.id.rbFemale:
                        stringUserGender = "female";
                        break;
                    case R.id.rbOther:
                        stringUserGender = "other";
                        break;
                }
            }
        });

        saveBtInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text values are read again on every press, so edits made after a failed save are
                // picked up.
                stringUserFullName = userFullNameEditText.getText().toString();
                stringUserEmail = userEmailEditText.getText().toString();
                stringUserMobile = userMobileEditText.getText().toString();
                stringCollegeName = userCollegeNameEditText.getText().toString();
                stringCollegeCourse = userCollegeCourseEditText.getText().toString();

                if (stringUserFullName.length() < 3) {
                    setCancelEtErrorMessage("Enter your full name!", userFullNameLayout);
                } else if (stringUserEmail.length() < 10 || !Patterns.EMAIL_ADDRESS.matcher(stringUserEmail).matches()) {
                    setCancelEtErrorMessage("Enter your email address!", userEmailLayout);
                } else if (stringUserMobile.length() != 10) {
                    setCancelEtErrorMessage("Enter your mobile number!", userMobileLayout);
                } else if (stringCollegeName.length() < 10) {
                    setCancelEtErrorMessage("Enter preferred college name!", userCollegeNameLayout);
                } else if (stringCollegeCourse.length() < 2) {
                    setCancelEtErrorMessage("Enter preferred course name!", userCollegeCourseLayout);
                } else {
                    hideKeyboard();
                    profileEditPb.setVisibility(View.VISIBLE);
                    // Saving is disabled from here on. The "Pick image" choice below and the
                    // failure branches of the upload and the Firestore and RTDB writes turn it
                    // back on.
                    saveBtInfo.setEnabled(false);
                    // Moves the bar to 65 over 3.2 s while the upload or dialog runs;
                    // saveUserInformation later animates it to 100.
                    ObjectAnimator.ofInt(profileEditPb, "progress", 65).setDuration(3200).start();
                    // A cropped image is uploaded first. Otherwise a URL that is null or under 8
                    // characters, such as "" after removal, counts as no picture and opens the
                    // dialog. Any longer URL is saved as it is.
                    if (userImageUri != null) {
                        uploadProfileImage();
                    } else if (stringUserImage == null || stringUserImage.isEmpty() || stringUserImage.length() < 8) {
                        new MaterialAlertDialogBuilder(ActivityProfileEdit.this).setTitle("No profile picture!").setMessage("We need a profile picture to save your info. Do you wish to continue by using the image from your signed Google account?").setPositiveButton("Yes, continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Re-reads the cached image URL, which undoes a removal made on
                                // this screen, and saves with it.
                                stringUserImage = tinyDB.getString("userImage");
                                saveUserInformation();
                            }
                        }).setNegativeButton("Pick image", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Drops the busy state before opening the picker, so after
                                // cropping the user presses save again to take the upload route.
                                profileEditPb.setVisibility(View.GONE);
                                saveBtInfo.setEnabled(true);
                                pickImageFromGallery(xImagePick);
                            }
                        }).setCancelable(false).create().show();
                    } else {
                        saveUserInformation();
                    }
                }
            }
        });
    }

    private void setupStandardSelector() {
        // The adapter and the listener read the same list, so the selected position indexes
        // straight into it; the district and state selectors below follow the same pattern.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, HelperData.getStudentStandard());
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userStandardSp.setAdapter(arrayAdapter);

        userStandardSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real selection changes the stored standard; onNothingSelected keeps the
                // last value.
                stringUserStandard = HelperData.getStudentStandard().get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupDistrictSelector() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, HelperData.getKeralaDistrictList());
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userDistrictSp.setAdapter(arrayAdapter);

        userDistrictSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                stringUserDistrict = HelperData.getKeralaDistrictList().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupCourseStateSelector() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, HelperData.getIndianStateList());
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userCollegeStateSp.setAdapter(arrayAdapter);

        userCollegeStateSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                stringCollegeState = HelperData.getIndianStateList().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void pickImageFromGallery(int pickCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Image"), pickCode);
    }

    public void hideKeyboard() {
        // Uses the focused view's window token to close the keyboard; when nothing has focus, a
        // new unattached view stands in so the call still has a view to ask.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(ActivityProfileEdit.this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setCancelEtErrorMessage(String errorMessage, final TextInputLayout textInputLayout) {
        // Shows the error text, then 2600 ms later setErrorEnabled(false) hides it again. Each
        // call posts its own delayed runnable on a new Handler for the current thread.
        textInputLayout.setError(errorMessage);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                textInputLayout.setErrorEnabled(false);
            }
        }, 2600);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick that returns content starts a crop of it into a new cache file named with the
        // current time, so each crop writes a separate file. A pick that returns no data is
        // ignored.
        if (requestCode == xImagePick && data != null && data.getData() != null) {
            Uri mImageUri = Uri.fromFile(new File(getCacheDir(), "IMG_" + System.currentTimeMillis()));
            UCrop.Options options = new UCrop.Options();
            // Offers the single 1:1 ratio and limits the output to 300 x 300 pixels.
            options.setAspectRatioOptions(0, new AspectRatio("PROFILE", 1, 1));
            options.setCompressionQuality(100);
            options.setMaxBitmapSize(100);
            UCrop.of(data.getData(), mImageUri).withOptions(options).withMaxResultSize(300, 300).start(this);
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            userImageRemove.setVisibility(View.VISIBLE);
            userImageUri = UCrop.getOutput(data);
            // Clears the old picture first so it does not stay visible while Glide loads the new
            // file.
            userImageCIV.setImageDrawable(null);
            Glide.with(this).load(userImageUri).override(300, 300).into(userImageCIV);
        }
    }

    private void uploadProfileImage() {
        // The path User/Profile/Image/<userID>.png is fixed for each user, so every upload
        // replaces that user's previous file.
        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("User").child("Profile").child("Image").child(stringUserID + ".png");
        // continueWithTask turns the finished upload into a download-URL task. Rethrowing the
        // upload's exception makes an upload failure reach the listener below as an unsuccessful
        // task.
        ref.putFile(userImageUri).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                stringUserImage = ref.getDownloadUrl().toString();
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                // On success the download URL becomes stringUserImage and the save chain starts.
                // On failure the bar is hidden and saving is enabled again.
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    stringUserImage = downloadUri.toString();
                    saveUserInformation();
                } else {
                    profileEditPb.setVisibility(View.GONE);
                    saveBtInfo.setEnabled(true);
                    Toast.makeText(ActivityProfileEdit.this, "Something went wrong, try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void saveUserInformation() {
        // Fills the rest of the bar over 1.2 s while the remote writes run.
        ObjectAnimator.ofInt(profileEditPb, "progress", 100).setDuration(1200).start();
        // The map uses the same keys as the TinyDB writes below, plus "timestamp", whose
        // FieldValue.serverTimestamp() placeholder Firestore fills with its own time when the
        // write is applied.
        final Map<String, Object> map = new HashMap<>();
        map.put("userID", stringUserID);
        map.put("userImage", stringUserImage);
        map.put("userFullName", stringUserFullName);
        map.put("userEmail", stringUserEmail);
        map.put("userDistrict", stringUserDistrict);
        map.put("userStandard", stringUserStandard);
        map.put("userMobile", stringUserMobile);
        map.put("userPreferredCollegeState", stringCollegeState);
        map.put("userPreferredCollegeName", stringCollegeName);
        map.put("userPreferredCollegeCourse", stringCollegeCourse);
        map.put("userGender", stringUserGender);
        map.put("timestamp", FieldValue.serverTimestamp());

        // The local cache is written before the remote call and whatever its outcome, so this
        // screen reopens with these values even if the Firestore update fails.
        tinyDB.putString("userID", stringUserID);
        tinyDB.putString("userEmail", stringUserEmail);
        tinyDB.putString("userImage", stringUserImage);
        tinyDB.putString("userMobile", stringUserMobile);
        tinyDB.putString("userFullName", stringUserFullName);
        tinyDB.putString("userStandard", stringUserStandard);
        tinyDB.putString("userDistrict", stringUserDistrict);
        tinyDB.putString("userPreferredCollegeState", stringCollegeState);
        tinyDB.putString("userPreferredCollegeName", stringCollegeName);
        tinyDB.putString("userPreferredCollegeCourse", stringCollegeCourse);
        tinyDB.putString("userGender", stringUserGender);

        // AppPreference keeps its own copy of the email and name under the keys "email" and
        // "name".
        AppPreference.getInstance(this).setString("email", stringUserEmail);
        AppPreference.getInstance(this).setString("name", stringUserFullName);

        // update() changes only these fields, so the block flag and reason and any other fields
        // stay as stored.
        firebaseFirestore.collection("User").document(stringUserID).update(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    setupUserInRTDB();
                } else {
                    profileEditPb.setVisibility(View.GONE);
                    saveBtInfo.setEnabled(true);
                    Toast.makeText(ActivityProfileEdit.this, "Something went wrong, try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs only after the Firestore update succeeds. It builds the chat record from the just-saved
     * ID, image and name, with a fixed status, online set to true and typing and selected set to
     * false.
     */
    private void setupUserInRTDB() {
        ModelChatUser modelChatUser = new ModelChatUser();
        modelChatUser.setId(stringUserID);
        modelChatUser.setImage(stringUserImage);
        modelChatUser.setName(stringUserFullName);
        modelChatUser.setStatus("Learning is fun!");
        modelChatUser.setOnline(true);
        modelChatUser.setTyping(false);
        modelChatUser.setSelected(false);
        // setValue writes the whole record to User/<userID>, replacing whatever that node held
        // before.
        databaseReference.child(stringUserID).setValue(modelChatUser).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // When launched with isContinue true, the activity just closes and returns to
                    // its caller. Otherwise it opens ActivitySplash, and finishAffinity closes
                    // this activity and the ones below it in the task.
                    if (getIntent().getBooleanExtra("isContinue", false)) {
                        finish();
                    } else {
                        startActivity(new Intent(ActivityProfileEdit.this, ActivitySplash.class));
                        finishAffinity();
                    }
                } else {
                    // By this point the Firestore document is already updated. A retry runs the
                    // whole chain again, starting from the upload or the Firestore update.
                    profileEditPb.setVisibility(View.GONE);
                    saveBtInfo.setEnabled(true);
                    Toast.makeText(ActivityProfileEdit.this, "Something went wrong, try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
