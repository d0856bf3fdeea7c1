/*
 * Collects a party profile (gender, age, country, state, city, description and a photo) and writes
 * it to Firebase. The two spinners work as a small state machine: picking a country swaps the
 * state list and resets selectedState, and the shared changingCountry flag lets the state listener
 * skip the selection that the swap fires. Entries that take free text open dialogs that fill
 * newCountry or newState. getCountry() and getState() turn the indices and typed text into
 * lowercase path keys, which are read only after checkEntries() passes. On submit the profile
 * fields are written, and the picture the image view shows is uploaded to Storage before
 * PregameFinder opens.
 */
package entertainment.banana.drinkmeup;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static entertainment.banana.drinkmeup.Database.AGE;
import static entertainment.banana.drinkmeup.Database.DESCRIPTION;
import static entertainment.banana.drinkmeup.Database.LOOKING;
import static entertainment.banana.drinkmeup.Database.MALE;
import static entertainment.banana.drinkmeup.Database.NAME;
import static entertainment.banana.drinkmeup.Database.PARTYGOERS;
import static entertainment.banana.drinkmeup.Database.TIME;
import static entertainment.banana.drinkmeup.Database.USERS;

public class CreateProfileActivity extends AppCompatActivity {

    private DatabaseReference mDatabase;
    private FirebaseStorage storage;
    private FirebaseUser user;
    /**
     * Set by the country listener and cleared by the next state selection event, so the automatic
     * selection after an adapter swap doesn't count as a user pick.
     */
    private boolean changingCountry;
    private ArrayAdapter<CharSequence> adapterCountries, adapterStates;
    /**
     * Spinner positions: selectedCountry indexes countries_array and selectedState indexes the
     * state list currently shown; getCountry() and getState() map them to key names.
     */
    private int selectedCountry, selectedState;
    /**
     * Text typed into the dialogs; each stays null until its dialog's Ok is pressed, and
     * checkEntries() rejects a null one whenever the current selection needs it.
     */
    private String newState, newCountry;
    private ImageView profileImageView;
    private EditText profileEditText, cityEditText;
    private Button profileButton;
    private CheckBox maleBox, femaleBox;
    private Spinner countrySpinner, stateSpinner;
    /**
     * Uri of the cache temp file made by openImageIntent(); loadImage() overwrites that file with
     * the picked bitmap, and it is saved across restarts.
     */
    private Uri mOutputFileUri;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 32;
    /**
     * Tags the chooser result so onActivityResult() can tell it apart.
     */
    private static final int PICTURE_REQUEST_CODE = 4953;
    private NumberPicker numberPicker;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);

        profileImageView = (ImageView) findViewById(R.id.profile_image_view);
        profileEditText = (EditText) findViewById(R.id.description_edit_text);
        profileButton = (Button) findViewById(R.id.create_profile_button);
        maleBox = (CheckBox) findViewById(R.id.male_box);
        femaleBox = (CheckBox) findViewById(R.id.female_box);
        countrySpinner = (Spinner) findViewById(R.id.country_spinner);
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        cityEditText = (EditText) findViewById(R.id.city_edit_text);
        numberPicker = (NumberPicker) findViewById(R.id.age_number_picker);
        relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout_create_profile);

        // Ages run from 18 to 99; the default of 21 below applies only on a fresh start.
        numberPicker.setMinValue(18);
        numberPicker.setMaxValue(99);

        int number = 21;
        // Reads back the keys onSaveInstanceState() wrote, so a restart keeps the free-text
        // values, both positions, the temp file uri and the age.
        if(savedInstanceState != null){
            newCountry = savedInstanceState.getString("newCountry");
            selectedCountry = savedInstanceState.getInt("selectedCountry");
            newState = savedInstanceState.getString("newState");
            selectedState = savedInstanceState.getInt("selectedState");
            mOutputFileUri = savedInstanceState.getParcelable("mOutputFileUri");
            number = savedInstanceState.getInt("number");
        }

        numberPicker.setValue(number);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Read once here; the submit handler calls getUid() and getDisplayName() on it, so a
        // signed-in user is required.
        user = FirebaseAuth.getInstance().getCurrentUser();
        storage = FirebaseStorage.getInstance();

        // Starts with the USA list, matching position 0 of the country spinner.
        adapterCountries = ArrayAdapter.createFromResource(this, R.array.countries_array, android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapterCountries);
        adapterStates = ArrayAdapter.createFromResource(this, R.array.states_usa, android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(adapterStates);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Marks that the state spinner is about to be reset, so its next selection event
                // is ignored instead of opening the free-text state dialog, unless the new list
                // only holds "other".
                changingCountry = true;
                selectedCountry = pos;
                // Positions 0 and 1 have their own state lists, 15 is the free-text country entry,
                // and every other country gets the state_other list.
                if(pos == 0)
                    adapterStates = ArrayAdapter.createFromResource(getBaseContext(), R.array.states_usa, android.R.layout.simple_spinner_dropdown_item);
                else if(pos == 1)
                    adapterStates = ArrayAdapter.createFromResource(getBaseContext(), R.array.states_germany, android.R.layout.simple_spinner_dropdown_item);
                else if(pos == 15) {
                    // Free-text country: the name comes from the dialog, and getCountry() returns
                    // it lowercased once Ok has stored it.
                    adapterStates = ArrayAdapter.createFromResource(getBaseContext(), R.array.state_other, android.R.layout.simple_spinner_dropdown_item);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CreateProfileActivity.this);
                    final EditText editText = new EditText(CreateProfileActivity.this);
                    alertDialogBuilder.setTitle(R.string.country).setView(editText)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Stored as typed; getCountry() lowercases it when it is read.
                                    newCountry = editText.getText().toString();
                                    Toast.makeText(CreateProfileActivity.this, getCountry(), Toast.LENGTH_SHORT).show();
                                    // Set again, so the state dialog follows the country.
                                    stateSpinner.setAdapter(adapterStates);
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else {
                    // For example, position 5 gives getCountry() "canada", and its state then
                    // comes from the state dialog as typed text.
                    adapterStates = ArrayAdapter.createFromResource(getBaseContext(), R.array.state_other, android.R.layout.simple_spinner_dropdown_item);
                    changingCountry = false;
                }
                // Replacing the adapter fires the state listener once, which the changingCountry
                // flag swallows when set.
                stateSpinner.setAdapter(adapterStates);
                // Matches the first entry that the new adapter shows, so getState() and
                // checkEntries() judge the new list rather than a stale index.
                selectedState = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Skips the one selection event caused by a country change with a state list;
                // a user pick, or the "other" of any other country, reaches the dialog below.
                if(changingCountry)
                    changingCountry = false;
                else {
                    selectedState = pos;
                    // Opens the free-text state dialog for USA index 7 and German index 2, the
                    // positions getState() has no name for, and for every country past index 1,
                    // whose only list is state_other.
                    if (((selectedCountry == 0) && (selectedState == 7)) || ((selectedCountry == 1) && (selectedState == 2)) || (selectedCountry > 1)) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CreateProfileActivity.this);
                        final EditText editText = new EditText(CreateProfileActivity.this);
                        alertDialogBuilder.setTitle(R.string.state).setView(editText)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Stored as typed; getState() lowercases it when it is
                                        // read.
                                        newState = editText.getText().toString();
                                        Toast.makeText(CreateProfileActivity.this, getCountry() + ", " + getState(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImageIntent();
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written unless every rule passes, because getCountry() and getState()
                // dereference newCountry and newState when those are needed.
                if (checkEntries()){
                    Toast.makeText(CreateProfileActivity.this, "uploading ...", Toast.LENGTH_SHORT).show();
                    // One timestamp is used for the LOOKING marker, the profile's TIME and the
                    // image name, so all three hold the same value.
                    long timestamp = System.currentTimeMillis();
                    mDatabase.child(USERS).child(user.getUid()).child(LOOKING).setValue(timestamp);
                    // The profile lives under partygoers/country/state/city/uid with the city
                    // lowercased; for example country 0, state 1 and city "Miami" give
                    // partygoers/usa/florida/miami/<uid>. Each field is its own setValue call.
                    mDatabase.child(PARTYGOERS).child(getCountry()).child(getState()).child(cityEditText.getText().toString().toLowerCase()).child(user.getUid()).child(NAME).setValue(user.getDisplayName());
                    mDatabase.child(PARTYGOERS).child(getCountry()).child(getState()).child(cityEditText.getText().toString().toLowerCase()).child(user.getUid()).child(DESCRIPTION).setValue(profileEditText.getText().toString());
                    // Stores true for male; checkEntries() ensures exactly one of the two boxes is
                    // ticked.
                    mDatabase.child(PARTYGOERS).child(getCountry()).child(getState()).child(cityEditText.getText().toString().toLowerCase()).child(user.getUid()).child(MALE).setValue(getGender());
                    mDatabase.child(PARTYGOERS).child(getCountry()).child(getState()).child(cityEditText.getText().toString().toLowerCase()).child(user.getUid()).child(TIME).setValue(timestamp);
                    mDatabase.child(PARTYGOERS).child(getCountry()).child(getState()).child(cityEditText.getText().toString().toLowerCase()).child(user.getUid()).child(AGE).setValue(numberPicker.getValue());

                    StorageReference storageRef = storage.getReference();
                    // The file name is the timestamp followed by the uid, as in
                    // users/<timestamp><uid>.jpg.
                    StorageReference imageRef = storageRef.child("users/" + timestamp + user.getUid()+".jpg");

                    // Uploads what the image view currently renders, read through its drawing
                    // cache and compressed as JPEG at quality 100, rather than the bytes of the
                    // temp file.
                    profileImageView.setDrawingCacheEnabled(true);
                    profileImageView.buildDrawingCache();
                    Bitmap bitmap = profileImageView.getDrawingCache();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] data = baos.toByteArray();

                    // The database writes above don't wait for this upload. Only a successful
                    // upload moves on to PregameFinder; a failure just shows an error toast.
                    UploadTask uploadTask = imageRef.putBytes(data);
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Toast.makeText(CreateProfileActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Intent intent = new Intent(getBaseContext(), PregameFinder.class);
                            startActivity(intent);
                        }
                    });

                }
            }
        });
    }

    /**
     * True means male; the gender rule in checkEntries() makes false mean female.
     */
    public boolean getGender(){
        return maleBox.isChecked();
    }

    /**
     * Maps the country position to its database key. Any position without a case returns "rest",
     * and 15 returns the typed name lowercased, so newCountry must be set.
     */
    public String getCountry(){
        switch (selectedCountry){
            case 0:
                return "usa";
            case 1:
                return "germany";
            case 2:
                return "switzerland";
            case 4:
                return "austria";
            case 5:
                return "canada";
            case 6:
                return "mexico";
            case 7:
                return "bahamas";
            case 8:
                return "trinidad and tobago";
            case 9:
                return "honduras";
            case 10:
                return "great-britain";
            case 11:
                return "spain";
            case 12:
                return "portugal";
            case 13:
                return "netherlands";
            case 14:
                return "australia";
            case 15:
                return newCountry.toLowerCase();
            default:
                return "rest";
        }
    }

    /**
     * Named states exist only for USA indices 0 to 6 and German indices 0 to 1. Every other
     * combination falls through to the lowercased newState, which must then be non-null. For
     * example, country 1 with state 1 gives "berlin", while country 5 uses the typed state.
     */
    public String getState(){
        if (selectedCountry == 0){
            switch (selectedState){
                case 0:
                    return "georgia";
                case 1:
                    return "florida";
                case 2:
                    return "new york";
                case 3:
                    return "colorado";
                case 4:
                    return "nevada";
                case 5:
                    return "california";
                case 6:
                    return "texas";
            }
        } else if (selectedCountry == 1){
            switch (selectedState){
                case 0:
                    return "baden-wurttemberg";
                case 1:
                    return "berlin";
            }
        }
        return newState.toLowerCase();
    }

    /**
     * Runs every rule without stopping at the first failure, so each bad field gets its error mark
     * or toast in one pass; it returns true only if none failed.
     */
    public boolean checkEntries(){
        boolean good = true;
        // Exactly one gender box must be ticked; both ticked or neither ticked fails.
        if((maleBox.isChecked() && femaleBox.isChecked()) || (!maleBox.isChecked() && !femaleBox.isChecked())){
            good = false;
            maleBox.setError(getString(R.string.gender_error));
            femaleBox.setError(getString(R.string.gender_error));
        }
        // The city needs at least two characters.
        if (cityEditText.getText().toString().length() < 2){
            good = false;
            cityEditText.setError(getString(R.string.city_error));
        }

        // Rejects state indices beyond what a list holds: countries past index 1 have only index
        // 0, and Germany goes up to index 2.
        if (((selectedCountry > 1) && (selectedState > 0)) || ((selectedCountry == 1) && (selectedState > 2))){
            good = false;
            Toast.makeText(this, R.string.spinner_error, Toast.LENGTH_SHORT).show();
        }
        // Because && binds tighter than ||, this reads as (the state needs typed text and newState
        // is null) or (country 15 and newCountry is null). Either case would make getState() or
        // getCountry() dereference null.
        if (((selectedCountry == 0 && selectedState == 7) || (selectedCountry == 1 && selectedState == 2) || (selectedCountry > 1)) && newState == null || (selectedCountry == 15) && newCountry == null){
            good = false;
            Toast.makeText(this, R.string.spinner_error, Toast.LENGTH_SHORT).show();
        }
        // mOutputFileUri is set as soon as the picker opens, so this fails only until
        // openImageIntent() has run.
        if(mOutputFileUri == null){
            good = false;
            Toast.makeText(this, R.string.create_profile_not_done, Toast.LENGTH_SHORT).show();
        }
        // Country, state and city become database keys, which can't hold . # $ [ ] or /; once
        // the rest is good, getCountry() and getState() can be read.
        if (good && (getCountry() + getState() + cityEditText.getText().toString()).matches("(?s).*[.#$\\[\\]/].*")){
            good = false;
            Toast.makeText(this, R.string.characters_error, Toast.LENGTH_SHORT).show();
        }
        return good;
    }

    /**
     * Builds a chooser with the gallery pick action plus one explicit capture intent per camera
     * app found, all under PICTURE_REQUEST_CODE. The temp file comes first and its uri is kept for
     * loadImage(); if creating it fails, the picker isn't opened.
     */
    private void openImageIntent() {

// Determine Uri of camera image to  save.
        File tempFile;
        try {
            tempFile = File.createTempFile("tmp", ".jpg", getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        mOutputFileUri = Uri.fromFile(tempFile);

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Each camera activity gets its own copy of the capture intent, bound to its component, so
        // it shows up as a separate chooser entry.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            cameraIntents.add(intent);
        }

// Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);

// Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.select_source));

// Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        startActivityForResult(chooserIntent, PICTURE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and other request codes are ignored, which leaves the current picture
        // in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICTURE_REQUEST_CODE) {
                // The camera returns a thumbnail bitmap, the gallery a content uri
                if (data.hasExtra("data")) {
                    Bitmap bmp = (Bitmap) data.getExtras().get("data");
                    loadImage(bmp);
                } else {
                    AssetFileDescriptor fd = null;
                    // The uri is opened read-only; a FileNotFoundException leaves fd null and the
                    // result is dropped.
                    Uri selected = data.getData();
                    try {
                        fd = getContentResolver().openAssetFileDescriptor(selected, "r");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (fd == null) return;
                    Bitmap bmp = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
                    // Closed after decoding; a failure to close is only logged.
                    try {
                        fd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    loadImage(bmp);
                }
            }
        }
    }

    /**
     * Saves the bitmap as a JPEG into the temp file, replacing its contents, then has Glide show
     * that file in the image view. Any exception skips the display and shows a retry toast.
     */
    public void loadImage(Bitmap bmp) {
        //Load Image into picture bitmap ...
        try {
            FileOutputStream out = new FileOutputStream(new File(mOutputFileUri.getPath()));
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Glide.with(this).load(mOutputFileUri).into(profileImageView);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("newCountry", newCountry);
        savedInstanceState.putInt("selectedCountry", selectedCountry);
        savedInstanceState.putString("newState", newState);
        savedInstanceState.putInt("selectedState", selectedState);
        savedInstanceState.putParcelable("mOutputFileUri", mOutputFileUri);
        savedInstanceState.putInt("number", numberPicker.getValue());
    }


}
