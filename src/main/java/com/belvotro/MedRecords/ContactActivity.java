/*
 * Collects a support message from a form and adds account and purchase details read from local
 * preferences and from the owner row of the database. It posts everything as a URL-encoded form to
 * a configurable endpoint. onCreate reads the extra details once, up front, and copies them into
 * final locals that the click handlers capture. The submit handler checks the input, starts
 * PostDataTask and shows a spinner; the task encodes and posts on a background thread, and
 * onPostExecute on the UI thread dismisses the spinner and shows a toast with the outcome. A
 * second button opens an email draft instead, which carries the crash code.
 */
package com.belvotro.MedRecords;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvotro.MedRecords.data.DBProvider;
import de.cketti.mailto.EmailIntentBuilder;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ContactActivity extends AppCompatActivity {

    // Google form action uri; the system property medrecords.contact.url points it elsewhere
    public static final String URL = System.getProperty("medrecords.contact.url", "https://docs.google.com/forms/d/e/"
            +"YOUR_FORM_ID/formResponse");

    /**
     * Form field names, one per posted value; doInBackground pairs each name with its encoded
     * value.
     */
    public static final String NAME_KEY = "entry.2005620554";
    public static final String EMAIL_KEY = "entry.1045781291";
    public static final String SUBJECT_KEY = "entry.1696883250";
    public static final String MESSAGE_KEY = "entry.839337160";
    public static final String USERUID_KEY = "entry.1638093581";
    public static final String USEREMAIL_KEY = "entry.381085959";
    public static final String CRASHCODE_KEY = "entry.657382794";
    public static final String ADFREE_KEY = "entry.356777235";
    public static final String USERLEVEL_KEY = "entry.1686125337";
    public static final String ACTIVEDATES_KEY = "entry.2064037951";

    /**
     * Sent as the request content type so the server reads the body as key=value pairs joined by
     * &.
     */
    public static final MediaType FORM_DATA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private Context context;
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText subjectEditText;
    private EditText messageEditText;

    /**
     * Shared by the submit handler, which shows it, and onPostExecute, which dismisses it; it is
     * built once in onCreate, so repeated submits reuse the same dialog.
     */
    AlertDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        context = this;

        Button submitButton = findViewById(R.id.contact_form_submit);
        nameEditText = findViewById(R.id.contact_form_name);
        emailEditText = findViewById(R.id.contact_form_email);
        subjectEditText = findViewById(R.id.contact_form_subject);
        messageEditText = findViewById(R.id.contact_form_message);

        // User info sent along with the message
        String userid = "";
        String usermail = "";
        String useractivedates = "";
        SharedPreferences general = getSharedPreferences("general",MODE_PRIVATE);
        // Missing preference entries fall back to an empty crash code and to false for adfree.
        final String usercrashcode  = general.getString("crashcode","");
        final SharedPreferences purchasesstatus = getSharedPreferences("purchasesstatus",MODE_PRIVATE);
        boolean adfree = purchasesstatus.getBoolean("adfree",false);
        // The flag is posted as the text "adfree" or "with ads", not as a boolean.
        String useraddfree = (adfree)?"adfree":"with ads";
        DBProvider dbprovider = new DBProvider(this);
        // Row 1 is read as the owner's data; if the provider returns null, the three values stay
        // empty strings and are still posted. The cursor is closed here because only its strings
        // are kept.
        Cursor ownerdata = dbprovider.getUserData(1L);
        if (ownerdata != null) {
            userid = ownerdata.getString(ownerdata.getColumnIndex("useruid"));
            usermail = ownerdata.getString(ownerdata.getColumnIndex("useremail"));
            useractivedates = ownerdata.getString(ownerdata.getColumnIndex("useractivedates"));
            ownerdata.close();
        }

        Button contactbyemail = findViewById(R.id.contact_via_email);
        contactbyemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ":AF" or ":WA" suffix is read from preferences at tap time, whereas the form
                // submit uses the adfree value captured in onCreate.
                EmailIntentBuilder.from(ContactActivity.this)
                        .to("support@example.com")
                        .subject("Clinic M.D. issues")
                        .body("\n\n\n Usercode (Please don't change this for better help): "
                                +usercrashcode+((purchasesstatus.getBoolean("adfree",false)?":AF":":WA")))
                        .start();
            }
        });

        loadingDialog = new SpotsDialog.Builder().setContext(this)
                .setMessage("Sending message").build();

        // Anonymous listeners can capture only effectively final locals, and userid and the others
        // are reassigned inside the if block, so they are copied into finals here.
        final String finaluserid = userid;
        final String finalusermail = usermail;
        final String finalUseraddfree = useraddfree;
        final String finalUseractivedates = useractivedates;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only proceed if all fields are filled with text
                if (!TextUtils.isEmpty(emailEditText.getText().toString()) &&
                        !TextUtils.isEmpty(subjectEditText.getText().toString()) &&
                        !TextUtils.isEmpty(messageEditText.getText().toString())) {
                    if (Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
                        // The argument order must match the indexes doInBackground reads: 0 is the
                        // url, 1 to 4 are the typed fields and 5 to 9 are the user details.
                        new PostDataTask().execute(URL,
                                nameEditText.getText().toString(),
                                emailEditText.getText().toString(),
                                subjectEditText.getText().toString(),
                                messageEditText.getText().toString(),
                                finaluserid,
                                finalusermail,
                                usercrashcode,
                                finalUseraddfree,
                                finalUseractivedates);

                        // The dialog is shown right after execute returns, while the post runs off
                        // the UI thread.
                        loadingDialog.show();
                    } else {
                        Toast.makeText(context, "Please enter a valid email.", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(context, "All fields are mandatory.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private class PostDataTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... contactData) {

            Boolean result = true;
            String postBody="";
            String url = contactData[0];
            String name = contactData[1];
            String email = contactData[2];
            String subject = contactData[3];
            String message = contactData[4];

            String userid = contactData[5];
            String usermail = contactData[6];
            String crashcode = contactData[7];
            String addfree = contactData[8];
            String activedates = contactData[9];
            // Always empty, so the user level field is posted with no value.
            String userlevel = "";

            try {
                //all values must be URL encoded so that special characters like & are sent correctly
                    postBody = NAME_KEY +"=" + URLEncoder.encode(name, "UTF-8") +
                            "&" + EMAIL_KEY +"=" + URLEncoder.encode(email, "UTF-8") +
                            "&" + SUBJECT_KEY +"=" + URLEncoder.encode(subject, "UTF-8") +
                            "&" + MESSAGE_KEY +"=" + URLEncoder.encode(message, "UTF-8") +
                            "&" + USERUID_KEY +"=" + URLEncoder.encode(userid, "UTF-8") +
                            "&" + USEREMAIL_KEY +"=" + URLEncoder.encode(usermail, "UTF-8") +
                            "&" + CRASHCODE_KEY +"=" + URLEncoder.encode(crashcode, "UTF-8") +
                            "&" + ADFREE_KEY +"=" + URLEncoder.encode(addfree, "UTF-8") +
                            "&" + ACTIVEDATES_KEY +"=" + URLEncoder.encode(activedates, "UTF-8") +
                            "&" + USERLEVEL_KEY +"=" + URLEncoder.encode(userlevel, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run; if it did, postBody would stay empty and the empty body would
                // still be posted below.
                result=false;
            }

            try{
                //Create OkHttpClient for sending request
                OkHttpClient client = new OkHttpClient();
                //Create the request body with the help of Media Type
                RequestBody body = RequestBody.create(FORM_DATA_TYPE, postBody);
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                // Closing the response releases its connection. The status code is not inspected,
                // so any response that arrives, even one with an error status, leaves result true;
                // only an IOException sets it to false.
                client.newCall(request).execute().close();
            }
            catch(IOException exception){
                result=false;
            }
            return result;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // The isShowing check skips dismiss when the dialog is already gone.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Runs on the UI thread with the value doInBackground returned: true gives the success
            // text, and false from either catch gives the retry text.
            String toastmsg = (result)?"Message successfully sent!":"There was some error in sending message." +
                    " Please try again after some time.";
            Toast.makeText(context,toastmsg,
                    Toast.LENGTH_LONG).show();
        }
    }

}
