/*
 * An activity where a signed-in user fills out a party form and publishes it. The form has country
 * and state spinners, city, address, description, a start time and a picture, and is written field
 * by field under a new key in the Firebase Realtime Database, with the picture sent to Firebase
 * Storage. The selectedCountry and selectedState indexes are shared by both spinner listeners,
 * checkEntries, getCountry and getState; free-text dialogs fill newCountry and newState when an
 * index points at an "other" entry. At startup IabHelper setup runs an inventory query that sets
 * subscribed, which raises the guest limits written on submit. The loading flag stops every view
 * listener once an upload starts, and the form state and chosen image file are carried across
 * recreation through the saved instance Bundle.
 */
package entertainment.banana.drinkmeup;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import entertainment.banana.drinkmeup.util.IabBroadcastReceiver;
import entertainment.banana.drinkmeup.util.IabHelper;
import entertainment.banana.drinkmeup.util.IabResult;
import entertainment.banana.drinkmeup.util.Inventory;
import entertainment.banana.drinkmeup.util.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the broadcast listener so receivedBroadcast can rerun the inventory query when
 * purchases change, feeding the same listener that sets subscribed.
 */
public class CreatePartyActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {

    private DatabaseReference mDatabase;
    private FirebaseUser user;
    private String newCountry;
    private Spinner countrySpinner;
    private Spinner stateSpinner;
    private ImageView partyImageView;
    private EditText partyEditText;
    private Button partyButton;
    /**
     * Position in countries_array; 0 is USA, 1 is Germany, 15 is the entry that asks for a typed
     * country, and getCountry maps the rest.
     */
    private int selectedCountry;
    /**
     * Position in whichever state array the state spinner currently shows; reset to 0 on each
     * country change so it never indexes a list it wasn't chosen from.
     */
    private int selectedState;
    private EditText cityEditText;
    private EditText addressEditText;
    /**
     * Epoch milliseconds of the next occurrence of the picked hour and minute, computed in
     * showTimePickerDialog.
     */
    private long time;
    private String displayTime;
    private Button setTimeButton;
    private TextView showTimeText;
    private ArrayAdapter<CharSequence> adapterCountries;
    private ArrayAdapter < CharSequence > adapterStates;
    private String newState;
    /**
     * Gates both checkEntries and whether time and displayTime are saved and restored.
     */
    private boolean timeSet;
    /**
     * Only results carrying this request code are handled in onActivityResult.
     */
    private static final int PICTURE_REQUEST_CODE = 8374;
    /**
     * Uri of a temp JPEG in the cache directory, created each time the image chooser opens;
     * loadImage writes into it, and checkEntries requires it to be non-null.
     */
    private Uri mOutputFileUri;
    /**
     * Set to true when a submit starts and cleared only in the upload failure listener; while
     * true, all view listeners return at once.
     */
    private boolean loading;
    /**
     * False until an inventory query succeeds and finds a verified subscription; read only when
     * the party is written.
     */
    private boolean subscribed;
    /**
     * Set when the country changes, so the state spinner's next selection event, caused by
     * swapping its adapter, is consumed instead of opening the state dialog.
     */
    private boolean changingCountry;

    // subscription products
    private static final String SKU_MONTHLY_SUB = "monthsub";
    /**
     * Product ids looked up in the inventory; either one counts as a subscription.
     */
    private static final String SKU_YEARLY_SUB = "yearsub";

    /**
     * Set to null in onDestroy; the billing callbacks check for null, so a result arriving after
     * teardown is dropped.
     */
    private IabHelper mHelper;

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    private IabBroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_party);

        Log.d("CreatePartyActivity", "onCreate: ");

        // The literal is handed unchanged to the IabHelper constructor.
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkPJqHrgnLoJwfNfVuac2l90cNN1Rke54GgB027P1o16/iT39QHMbpF87DL6TGecT/1lIpvj2wDlJOww9fKA0NKdmLDHiLSerlymCEosSrLn4JDQ66Ab5E+gdnzvxt2ggjrRfxntw+aS8RTZX68FaQegNZ2z1Z8ej5Mw1BlAbdfufeoCM6AUKVnkHG0g870oXf6k1tfmAgoiaTmQHzGBwy8Xpk9cKkKVfDgUeqtcjWaxxLi1ZIdKU6TTWChPjZ8WyeOsXZUvRVlxiDlonvRiytvxjjxG7SgwkLbJ1DT0r8aC8lNzYruqHfArXocXhYsc6u+Q7AgJAKl2DpDcuVQ71RQIDAQAB";
        mHelper = new IabHelper(this,base64EncodedPublicKey);

        mHelper.enableDebugLogging(false);

        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                // After onDestroy has nulled mHelper, a late inventory result is ignored rather
                // than touching a destroyed activity.
                if (mHelper == null) return;

                // On failure, subscribed keeps its previous value, which is false if no query has
                // succeeded yet.
                if (result.isFailure()) {

                    Log.d("ProfileSwipeActivity", "onQueryInventoryFinished: error");
                }
                else {

                    Purchase partyMonthly = inv.getPurchase(SKU_MONTHLY_SUB);
                    Purchase partyYearly = inv.getPurchase(SKU_YEARLY_SUB);

                    // True when at least one SKU has a purchase whose payload passes
                    // verifyDeveloperPayload; for example, a monthly purchase with the wrong
                    // payload and no yearly purchase gives false.
                    subscribed = ((partyMonthly != null) && CreatePartyActivity.this.verifyDeveloperPayload(partyMonthly)
                            || (partyYearly != null && CreatePartyActivity.this.verifyDeveloperPayload(partyYearly)));
                }


            }

        };

        // Setup completes asynchronously; the receiver is registered and the first query started
        // only when it succeeds, so mBroadcastReceiver stays null otherwise.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (result.isSuccess()) {

                    if(mHelper == null) return;

                    mBroadcastReceiver = new IabBroadcastReceiver(CreatePartyActivity.this);
                    IntentFilter broadcastFilter = new
                            IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    // Unregistered in onDestroy only when it was created here.
                    registerReceiver(mBroadcastReceiver, broadcastFilter);

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    try {
                        // A query already in flight reports to the same listener, so skipping this
                        // one loses no result.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // ignored, a query is already running
                    }


                }
            }
        });

        // get views
        partyImageView = (ImageView) findViewById(R.id.party_image_view);
        partyEditText = (EditText) findViewById(R.id.party_description_edit_text);
        partyButton = (Button) findViewById(R.id.create_party_button);
        countrySpinner = (Spinner) findViewById(R.id.party_country_spinner);
        stateSpinner = (Spinner) findViewById(R.id.party_state_spinner);
        cityEditText = (EditText) findViewById(R.id.party_city_edit_text);
        addressEditText= (EditText) findViewById(R.id.party_address_edit_text);
        setTimeButton = (Button) findViewById(R.id.set_time_button);
        showTimeText = (TextView) findViewById(R.id.show_time_text);

        // restore variables if not first time launched
        if (savedInstanceState != null) {
            // Keys must match those written in onSaveInstanceState; time and displayTime are
            // present only when timeSet was true.
            timeSet = savedInstanceState.getBoolean("timeSet");
            if (timeSet) {
                time = savedInstanceState.getLong("time");
                displayTime = savedInstanceState.getString("displayTime");
                showTimeText.setText(displayTime);
            }
            newCountry = savedInstanceState.getString("newCountry");
            selectedCountry = savedInstanceState.getInt("selectedCountry");
            newState = savedInstanceState.getString("newState");
            selectedState = savedInstanceState.getInt("selectedState");
            // Restores the temp image file reference, so a camera or gallery result returning
            // after recreation can still be written by loadImage.
            mOutputFileUri = savedInstanceState.getParcelable("mOutputFileUri");
        }

        // get reference to firebase databse
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // get reference to currently logged in user
        user = FirebaseAuth.getInstance().getCurrentUser();

        // fill country spinner array with entries
        adapterCountries = ArrayAdapter.createFromResource(this, R.array.countries_array, android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapterCountries);

        // fill state spinner array with entries
        adapterStates = ArrayAdapter.createFromResource(this, R.array.states_usa, android.R.layout.simple_spinner_dropdown_item);
        // Starts with the USA list because country position 0 is USA.
        stateSpinner.setAdapter(adapterStates);

        // set up listener for country spinner
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                // Ignores selections while an upload is running.
                if (loading) return;

                // extract the current selected country from spinner
                changingCountry = true;
                selectedCountry = pos;
                // check for which country is selected, load arrays
                // for different states
                if (pos == 0) {
                    adapterStates = ArrayAdapter.createFromResource(getBaseContext(), R.array.states_usa, android.R.layout.simple_spinner_dropdown_item);
                } else if (pos == 1) {
                    adapterStates = ArrayAdapter.createFromResource(getBaseContext(), R.array.states_germany, android.R.layout.simple_spinner_dropdown_item);

                } else if (pos == 15) {

                    // the country selected is not in the list
                    // present an Alert Dialog where to put the country
                    adapterStates = ArrayAdapter.createFromResource(getBaseContext(), R.array.state_other, android.R.layout.simple_spinner_dropdown_item);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CreatePartyActivity.this);
                    final EditText editText = new EditText(CreatePartyActivity.this);
                    alertDialogBuilder.setTitle(R.string.country)
                            .setView(editText)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // get result in a string form
                                    newCountry = editText.getText().toString();
                                    // User has successfully added another country
                                    Toast.makeText(CreatePartyActivity.this, CreatePartyActivity.this.getCountry(), Toast.LENGTH_SHORT).show();
                                    // set again, so the state dialog follows the country
                                    stateSpinner.setAdapter(adapterStates);
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

                else {

                    // Every other country has only the single "other" entry, and with
                    // selectedCountry above 1 the state listener's condition always holds.
                    adapterStates = ArrayAdapter.createFromResource(getBaseContext(), R.array.state_other, android.R.layout.simple_spinner_dropdown_item);
                    // the only state is "other": let its selection open the state dialog
                    changingCountry = false;
                }
                // selectedState is reset because the old index may not exist in the new list; for
                // example, USA position 6 would not map to any case for Germany in getState.
                stateSpinner.setAdapter(adapterStates);
                selectedState = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // set up a listener for the state spinner
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                // Same upload guard as the country spinner.
                if (loading) return;

                //only if I actually tapped on a state in the list, or the country has only "other"
                if (changingCountry) changingCountry = false;
                else {

                    // set the current state index
                    selectedState = pos;

                    // check if I have added a state
                    // no, add by hand
                    if (selectedCountry == 0 && selectedState == 7 || selectedCountry == 1
                            && selectedState == 2 || selectedCountry > 1) {
                        // keep in mind, if I change the state arrays, I have to also adjust the positions
                        // here

                        // the state selected is not in the list
                        // present an Alert Dialog where to put the state
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CreatePartyActivity.this);
                        final EditText editText = new EditText(CreatePartyActivity.this);
                        alertDialogBuilder.setTitle(R.string.state)
                                .setView(editText)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // get state info in string format
                                        newState = editText.getText().toString();
                                        // User has successfully added another state
                                        Toast.makeText(CreatePartyActivity.this, CreatePartyActivity.this.getCountry() + ", "
                                                + CreatePartyActivity.this.getState(), Toast.LENGTH_SHORT).show();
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

        // set listener for the time button
        setTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // press a button to bring up the time picker dialog
                if (loading) return;
                showTimePickerDialog();
            }
        });

        // set listener for the image view
        partyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Opening the chooser replaces mOutputFileUri, so it is blocked during an upload.
                if (loading) return;

                // press the image view to bring up options for the location of the image
                // camera or gallery
                openImageIntent();
            }
        });


        // save all the data in the firebase database
        partyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // press button to save all the data
                if (loading) return;
                // checkEntries shows its own errors, so nothing is written unless every check
                // passes.
                if (!checkEntries()) {

                    return;
                }
                // Set before any write, so repeated taps can't create a second party.
                loading = true;

                // save the country, state and city in the firebase database
                // under the correct party id
                Toast.makeText(CreatePartyActivity.this, "uploading ...", Toast.LENGTH_SHORT).show();
                // push().getKey() generates a unique key locally without writing anything; every
                // field below is a separate setValue under parties/partyId.
                String partyId = mDatabase.child("parties").push().getKey();
                // Links the current user to the new party by storing its key on the user record.
                mDatabase.child("users").child(user.getUid()).child("party").setValue(partyId);
                mDatabase.child("parties").child(partyId).child("country").setValue(getCountry());
                mDatabase.child("parties").child(partyId).child("state").setValue(getState());

                // Lowercased like the strings from getCountry and getState, so all three location
                // fields are stored in lower case.
                mDatabase.child("parties").child(partyId).child("city").setValue(
                        cityEditText.getText().toString().toLowerCase());

                // Epoch milliseconds from the time picker.
                mDatabase.child("parties").child(partyId).child("time").setValue(time);
                mDatabase.child("parties").child(partyId).child("address").setValue(
                        addressEditText.getText().toString());
                mDatabase.child("parties").child(partyId).child("description").setValue(
                        partyEditText.getText().toString());
                // Defaults are 25 guys, 25 girls and 1 vip; a verified subscriber gets
                // Long.MAX_VALUE for the first two and 10 vips.
                long guys = 25;
                long girls = 25;
                long vips = 1;
                if (subscribed) {
                    guys = Long.MAX_VALUE;
                    girls = Long.MAX_VALUE;
                    vips = 10;
                }
                mDatabase.child("parties").child(partyId).child("guys").setValue(guys);
                mDatabase.child("parties").child(partyId).child("girls").setValue(girls);
                mDatabase.child("parties").child(partyId).child("vips").setValue(vips);
                mDatabase.child("parties").child(partyId).child("name").setValue(user.getDisplayName());
                mDatabase.child("parties").child(partyId).child("uid").setValue(user.getUid());
                // The accepted count starts at 0 for a new party.
                mDatabase.child("parties").child(partyId).child("accepted").setValue(0);
                // Subscribes this device to a messaging topic named after the party key.
                FirebaseMessaging.getInstance().subscribeToTopic(partyId);

                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageRef = storage.getReference();
                // The image path is derived from the party key, so it can be found from the
                // database record.
                StorageReference imageRef = storageRef.child("locations/"+partyId+".jpg");
                // Get the data from an ImageView as bytes
                partyImageView.setDrawingCacheEnabled(true);
                partyImageView.buildDrawingCache();
                Bitmap bitmap = partyImageView.getDrawingCache();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 is the maximum for JPEG compression.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] data = baos.toByteArray();

                UploadTask uploadTask = imageRef.putBytes(data);
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Handle unsuccessful uploads
                        loading = false;
                        Toast.makeText(CreatePartyActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Runs only after the image upload succeeds.
                        Intent intent = new Intent(CreatePartyActivity.this, ProfileSwipeActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    // get the current selected state
    public String getState() {

        // Maps known indexes to fixed names: USA 0 to 6 and Germany 0 to 1. Every other
        // combination, including USA 7, Germany 2 and every other country, falls through to
        // newState, which must be non-null by then; for example, country 1 and state 1 gives
        // "berlin", while country 4 and state 0 gives the typed state in lower case.
        if (selectedCountry == 0) {

            switch (selectedState) {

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
        }

        else if (selectedCountry == 1) {

            switch (selectedState) {

                case 0:
                    return "baden-wurttemberg";
                case 1:
                    return "berlin";
            }

        }

        // return the state entered by hand
        return newState.toLowerCase();
    }

    // get the selected country
    public String getCountry() {

        String country = "";

        // Position 3 has no case, so it yields "rest" through the default, as would any index
        // outside 0 to 15.
        switch (selectedCountry) {

            case 0:
                country = "usa";
                break;
            case 1:
                country = "germany";
                break;
            case 2:
                country = "switzerland";
                break;
            case 4:
                country = "austria";
                break;
            case 5:
                country = "canada";
                break;
            case 6:
                country = "mexico";
                break;
            case 7:
                country = "bahamas";
                break;
            case 8:
                country = "trinidad and tobago";
                break;
            case 9:
                country = "honduras";
                break;
            case 10:
                country = "great-britain";
                break;
            case 11:
                country = "spain";
                break;
            case 12:
                country = "portugal";
                break;
            case 13:
                country = "netherlands";
                break;
            case 14:
                country = "australia";
                break;
            // return user entered country value string
            case 15:
                // Needs newCountry to be non-null; checkEntries rejects country 15 while it is
                // null.
                country = newCountry.toLowerCase();
                break;
            default:// for countries I haven't implemented yet
                country = "rest";
        }

        return country;
    }

    /**
     * Every check runs even after one fails, so all errors show together; the result is true only
     * if none failed.
     */
    public boolean checkEntries() {

        boolean good = true;

        // check if time was set
        if (!timeSet) {
            good = false;
            showTimeText.setError(getString(R.string.set_time));
        }

        // Requires at least 3 characters of address.
        if (addressEditText.getText().toString().length() < 3) {
            good = false;
            addressEditText.setError(getString(R.string.address_error));
        }

        // check if city edit text isn't empty
        if (cityEditText.getText().toString().length() < 2) {
            good = false;
            cityEditText.setError(getString(R.string.city_error));
        }

        // check allowed state is selected for country
        if ((selectedCountry > 1 && selectedState > 0) ||
                (selectedCountry == 1 && selectedState > 2)) {

            good = false;
           Toast.makeText(this, R.string.spinner_error, Toast.LENGTH_SHORT).show();
        }

        // check that my own state was entered
        if (((selectedCountry == 0 && selectedState == 7) || (selectedCountry == 1
                && selectedState == 2) || (selectedCountry > 1)) &&
                newState == null || (selectedCountry == 15 && newCountry == null)) {

            good = false;
            Toast.makeText(this, R.string.spinner_error, Toast.LENGTH_SHORT).show();
        }

        // check that picture was chosen
        if (mOutputFileUri == null) {

            good = false;
            Toast.makeText(this, R.string.create_profile_not_done, Toast.LENGTH_SHORT).show();
        }

        // country, state and city are the keys Invite People looks profiles up by, and keys
        // can't hold . # $ [ ] or / (getCountry() and getState() can be read once the rest is good)
        if (good && (getCountry() + getState() + cityEditText.getText().toString()).matches("(?s).*[.#$\\[\\]/].*")) {

            good = false;
            Toast.makeText(this, R.string.characters_error, Toast.LENGTH_SHORT).show();
        }
        return good;
    }

    @Override
    public void receivedBroadcast() {

        // received a broadcast notification that our billing status has changed
        try {
            // The listener recomputes subscribed from the fresh inventory.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // ignored, a query is already running
        }
    }

    /** Verifies the developer payload of a purchase. */
    private boolean verifyDeveloperPayload(Purchase p) {


        // Expected payload is the current uid followed by "kk"; for uid "abc" only "abckk" is
        // accepted. Requires user to be non-null.
        String payload = p.getDeveloperPayload();
        String uid = user.getUid();
        String shouldBe = uid+"kk";

        return payload.equals(shouldBe);
    }

    // called when the user presses on the image view
    private void openImageIntent() {

        try {

            // The file is created before any source is picked so the chosen bitmap has a target;
            // on failure the chooser never opens.
            File tempImage = File.createTempFile("tmp", ".jpg",
                    getCacheDir());

            mOutputFileUri = Uri.fromFile(tempImage);

        } catch (IOException pE) {

            pE.printStackTrace();

            Toast.makeText(CreatePartyActivity.this, R.string.error,
                    Toast.LENGTH_SHORT).show();

            return;
        }

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        // No EXTRA_OUTPUT is set, so a camera app returns a small bitmap in the "data" extra,
        // which onActivityResult checks first.
        final Intent captureIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

        for(ResolveInfo res : listCam) {

            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);

            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));

            intent.setPackage(packageName);

            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        // The gallery pick returns a content Uri in the result's data.
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent,
                getString(R.string.select_source));

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(
                new Parcelable[cameraIntents.size()]));

        startActivityForResult(chooserIntent, PICTURE_REQUEST_CODE);

    }

    // load the image from an intent
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Bitmap bmp;

        // Cancelled or unrelated results leave the image view and temp file unchanged.
        if(resultCode == RESULT_OK) {
            if(requestCode == PICTURE_REQUEST_CODE) {

                // A camera result carries the bitmap itself; a gallery result carries a Uri
                // instead.
                if(data.hasExtra("data")) {

                    bmp = (Bitmap) data.getExtras().get("data");
                    loadImage(bmp);

                } else {

                    AssetFileDescriptor fd = null;
                    Uri selected = data.getData();
                    try {

                        // Opened read-only; a missing file is logged, leaving fd null.
                        fd = getContentResolver().openAssetFileDescriptor(selected, "r");
                    } catch (FileNotFoundException pE) {

                        pE.printStackTrace();
                    }

                    // the chosen file could not be opened
                    if (fd == null) return;

                    // The descriptor is decoded and then closed before the bitmap is written to
                    // the temp file.
                    bmp = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
                    try {
                        fd.close();
                    } catch (IOException pE) {
                        pE.printStackTrace();
                    }
                    loadImage(bmp);
                }
            }
        }

    }

    // called when the user presses the set time button
    public void showTimePickerDialog() {

        // Only hour and minute are picked, so time becomes the next occurrence within the coming
        // 24 hours.
        android.app.TimePickerDialog timePickerDialog = new android.app.TimePickerDialog(
                CreatePartyActivity.this,
                R.style.Theme_AppCompat_DayNight_Dialog,
                new android.app.TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // set correct time in milliseconds
                        CreatePartyActivity.this.timeSet = true;
                        // The current hour and minute are compared with the picked ones to find
                        // how far ahead the party is.
                        Calendar cal = Calendar.getInstance();
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        int min = cal.get(Calendar.MINUTE);

                        int addh = hourOfDay - hour;
                        // A past time, or the same hour with an earlier minute, moves a day ahead.
                        // For example, at 22:30 picking 21:00 gives addh 23 and addm -30, so 22 h
                        // 30 min later, which is 21:00 tomorrow; picking 22:15 gives addh 24 and
                        // addm -15; picking exactly 22:30 adds nothing.
                        if (addh < 0 || addh == 0 && minute < min) addh = 24 + addh;
                        int addm = minute - min;
                        time = System.currentTimeMillis();
                        // The current seconds carry over, and the largest offset (24 hours) still
                        // fits in int milliseconds.
                        time = time + addh*60*60*1000 + addm*60*1000;

                        // put in correct display time
                        Date d = new Date(time);
                        SimpleDateFormat sdf;

                        // check if user wants 24 hour clock
                        // create the formatter string accordingly
                        if (!android.text.format.DateFormat.is24HourFormat(
                                CreatePartyActivity.this.getApplicationContext()))
                            sdf = new SimpleDateFormat("h:mm a",
                                    Locale.getDefault());

                        else sdf = new SimpleDateFormat("HH:mm",
                                Locale.getDefault());

                        displayTime = sdf.format(d);
                        showTimeText.setText(displayTime);
                    }
                }, 21, 0,
                android.text.format.DateFormat.is24HourFormat(getApplicationContext()));

        // set title to null
        timePickerDialog.setTitle(null);
        timePickerDialog.show();
    }

    // write bitmap to output file uri, load bitmap into image view of the party
    public void loadImage(Bitmap bmp) {

        // Overwrites the temp file at mOutputFileUri with the bitmap as a maximum-quality JPEG,
        // then Glide loads that file into the view; any exception, such as a null bitmap or Uri,
        // only shows a retry toast.
        try {

            FileOutputStream out = new FileOutputStream(new File(
                    mOutputFileUri.getPath()));

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            Glide.with(this).load(mOutputFileUri).into(partyImageView);
        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(CreatePartyActivity.this, R.string.error_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    // save the state of variables and the image file reference
    @Override
    public void onSaveInstanceState(Bundle state) {

        super.onSaveInstanceState(state);

        // save the time and display time
        state.putBoolean("timeSet", timeSet);
        // time and displayTime are written only when a time was picked, matching the conditional
        // reads in onCreate.
        if (timeSet) {

            state.putString("displayTime", displayTime);
            state.putLong("time", time);
        }

        // save country/state info
        state.putString("newCountry", newCountry);
        state.putInt("selectedCountry", selectedCountry);
        state.putString("newState", newState);
        state.putInt("selectedState", selectedState);

        // save reference to the chosen image file
        state.putParcelable("mOutputFileUri", mOutputFileUri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when billing setup failed, since the receiver is created only on success.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            // Nulling mHelper makes the billing callbacks return early if they arrive after
            // destruction.
            mHelper = null;

        }
    }
}
