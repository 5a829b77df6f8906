/*
 * Activity that lets a signed-in user act as a doctor or as an assistant, shows the matching list
 * of linked emails, and drives a background service to link accounts, go online and connect.
 * onCreate starts the service, onStart binds it, and mConnection stores the service, registers
 * this activity for callbacks and lays out the screen by login state and selected tab. The service
 * then reports back through updateConnectionStatus, setReceivedMessage, updateuserslist and
 * initiatelogin. The isDoctor flag and the two email lists are shared by the tab handler, the
 * button listeners and these callbacks. Every listener that calls firebaseService relies on the
 * binding having completed first.
 */
package com.belvotro.MedRecords;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.firebase.ui.auth.AuthUI;
import com.belvotro.MedRecords.background.FirebaseServiceCallbacks;
import com.belvotro.MedRecords.background.MedRecordsOnlineService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class OnlineDatabase extends AppCompatActivity implements FirebaseServiceCallbacks {


    /**
     * Doctor emails reported by the service. initiateAsAssistant, the assistant button and
     * updateuserslist replace the whole list, and btnConnect indexes it by the checked list row.
     */
    ArrayList<String> doctorsEmails=new ArrayList<>();
    /**
     * This user's assistant emails. The delete button, the go-online dialog and the replace dialog
     * only use index 0, while assistantsclicklistener indexes by the checked row.
     */
    ArrayList<String> assistantsEmails=new ArrayList<>();
    /**
     * Assigned only in onServiceConnected, so it stays null until the first binding completes.
     */
    MedRecordsOnlineService firebaseService;
    /**
     * Set true in onServiceConnected and false in onStop or onServiceDisconnected. onStop checks
     * it so unbindService runs only after a successful bind.
     */
    boolean mBound = false;
    /**
     * Starts false, so the first connection with tab 0 selected runs initiateAsDoctor. It decides
     * which list updateuserslist shows and which branch btnConnect takes.
     */
    boolean isDoctor = false;
    /**
     * Header views built once in onCreate, so the same instances can be removed before the other
     * one is added.
     */
    TextView texttitleA, texttitleD;
    AdapterView.OnItemClickListener assistantsclicklistener, doctorsclicklistener;
    ArrayAdapter<String> adapter;
    Intent firebaseService_intent;
    /**
     * Request code sent with the sign-in intent and matched again in onActivityResult.
     */
    public static final int RC_SIGN_IN = 1;

    @BindView(R.id.service_news)
    TextView latestservicenews;


    @BindView(R.id.onlinemodechoice)
    LinearLayout onlineModeChoicesB;


    @BindView(R.id.databaselinks)
    LinearLayout databaseLinks;

    @BindView(R.id.onlinemodetabs)
    TabLayout onlineModeChoices;

    @BindView(R.id.btn_login)
    Button btnLogin;

    @BindView(R.id.btn_connecttouser)
    Button btnConnect;

    @BindView(R.id.btn_deleteuser)
    Button btnDeleteUser;

    @BindView(R.id.btn_visits_online)
    Button btnVisitsOnline;

    @BindView(R.id.btn_profiles_online)
    Button btnProfilesOnline;

    @BindView(R.id.btn_todaysclinic_online)
    Button btnTodayClinic;

    @BindView(R.id.btn_saveProfile)
    Button btnSaveProfile;

    @BindView(R.id.btn_sendmessage)
    Button btnSendMessage;

    @BindView(R.id.btn_asDoctor)
    Button btnAsDoctor;

    @BindView(R.id.btn_asAssistant)
    Button btnAsAssistant;

    @BindView(R.id.btn_searchByMail)
    Button btnGetUserID;

    @BindView(R.id.btn_allowUserByMail)
    Button btnAllowUser;

    @BindView(R.id.text_Profilename)
    EditText txtProfileName;
    @BindView(R.id.text_info)
    TextView txtInfo;

    @BindView(R.id.text_AllowedUser)
    EditText txtUserEmail;

    @BindView(R.id.text_email)
    TextView txtEmail;
    @BindView(R.id.text_status)
    TextView txtStatus;

    @BindView(R.id.txt_messageToSend)
    EditText txtMessageToSend;

    @BindView(R.id.txt_messageReceived)
    TextView txtMessageReceived;

    @BindView(R.id.userslist)
    ListView usersListview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout and getString calls use the stored
        // locale.
        updatelanguage();
        setContentView(R.layout.activity_online_database);
        // Fills the @BindView fields; every view field is null before this call.
        ButterKnife.bind(this);
        // Single choice mode makes getCheckedItemPosition report the tapped row, which the connect
        // and remove dialogs read.
        usersListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        texttitleA =new TextView(this);
        texttitleA.setText(getString(R.string.assistants));
        texttitleD =new TextView(this);
        texttitleD.setText(getString(R.string.title_allowed_doctors));

        firebaseService_intent= new Intent(this,MedRecordsOnlineService.class);
        // Starting the service as well as binding to it keeps it running after onStop unbinds.
        startService(firebaseService_intent);
        setListeners();
        SharedPreferences sharedPreference = this.getSharedPreferences("configs",MODE_PRIVATE);
        // Shows the news text saved in the "configs" preferences, or nothing when none is stored.
        latestservicenews.setText(sharedPreference.getString("servicenews",""));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The binder arrives later through mConnection, so firebaseService is still unset right
        // after this call.
        bindService(firebaseService_intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        // Casts the binder, keeps the service, registers this activity for callbacks, then applies
        // the same login-dependent layout that updateConnectionStatus applies.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            MedRecordsOnlineService.LocalBinder binder = (MedRecordsOnlineService.LocalBinder) service;
            firebaseService = binder.getService();
            mBound = true;
            txtStatus.setText(firebaseService.getCurrentStatus());
            // From here on the service can call back into this activity.
            firebaseService.setCallbacks(OnlineDatabase.this); // register

            if(firebaseService.isLoggedin()) {
                btnLogin.setVisibility(View.GONE);
                   txtEmail.setText("Your Email: "+firebaseService.getMyEmail());
                onlineModeChoices.setVisibility(View.VISIBLE);
                usersListview.setVisibility(View.VISIBLE);

                // The role is switched only when the selected tab disagrees with isDoctor. Tab 0
                // with isDoctor false sets up the doctor view, and tab 1 with isDoctor true sets
                // up the assistant view; otherwise the current view stays.
                if ((onlineModeChoices.getSelectedTabPosition() == 0) && (!isDoctor))
                    initiateAsDoctor();
                    else

                    if ((onlineModeChoices.getSelectedTabPosition() == 1) && (isDoctor))
                        initiateAsAssistant();

            } else {
                // Logged out: of these controls only the login button stays visible; the tabs,
                // list, links and connect or allow controls are hidden.
                btnLogin.setVisibility(View.VISIBLE);
                onlineModeChoices.setVisibility(View.GONE);
                usersListview.setVisibility(View.GONE);
                databaseLinks.setVisibility(View.GONE);
                btnConnect.setVisibility(View.GONE);
                txtUserEmail.setVisibility(View.GONE);
                btnAllowUser.setVisibility(View.GONE);

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this when the service is lost unexpectedly, not after unbindService;
            // clearing the flag stops onStop from unbinding again.
            mBound = false;
        }
    };

    /**
     * The boolean argument is not read; the layout depends on firebaseService.isLoggedin instead,
     * and the status text is refreshed on both branches.
     */
    @Override
    public void updateConnectionStatus(boolean serviceisconnected) {

        if(firebaseService.isLoggedin()) {
            btnLogin.setVisibility(View.GONE);
            txtEmail.setText(getString(R.string.my_email) + ": " + firebaseService.getMyEmail());
            onlineModeChoices.setVisibility(View.VISIBLE);
            usersListview.setVisibility(View.VISIBLE);

            // Same tab-versus-role test as in onServiceConnected, so repeated callbacks do not
            // rebuild an already matching view.
            if ((onlineModeChoices.getSelectedTabPosition() == 0) && (!isDoctor))
                initiateAsDoctor();
                else

                if ((onlineModeChoices.getSelectedTabPosition() == 1) && (isDoctor))
                    initiateAsAssistant();

        } else {
            btnLogin.setVisibility(View.VISIBLE);
            onlineModeChoices.setVisibility(View.GONE);
            usersListview.setVisibility(View.GONE);
            databaseLinks.setVisibility(View.GONE);
            btnConnect.setVisibility(View.GONE);
            txtUserEmail.setVisibility(View.GONE);
            btnAllowUser.setVisibility(View.GONE);
            usersListview.setVisibility(View.GONE);

        }

        txtStatus.setText(firebaseService.getCurrentStatus());



    }

    /**
     * Sets isDoctor, fetches a fresh assistant list for the list view, and sets the connect label
     * from the doctor's server state.
     */
    private void initiateAsDoctor() {
        isDoctor=true;
        txtInfo.setText(getString(R.string.hint_asdoctor));
        btnAllowUser.setEnabled(false);
        btnConnect.setVisibility(View.VISIBLE);
        btnConnect.setEnabled(true);
        // The label offers the opposite of the current state, and btnConnect's listener tests the
        // same isMyServerOnline flag to decide what a tap does.
        if (firebaseService.isMyServerOnline())
            btnConnect.setText(getString(R.string.order_go_offline));
        else
            btnConnect.setText(getString(R.string.order_go_online));
        txtUserEmail.setVisibility(View.VISIBLE);
        btnAllowUser.setVisibility(View.VISIBLE);
        // A new adapter replaces whatever list the view held before.
        assistantsEmails = firebaseService.getAssistantsEmails();
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_activated_1, assistantsEmails);
        usersListview.setAdapter(adapter);
        // Both headers are removed before texttitleA is added, so repeated role switches leave
        // exactly one header.
        usersListview.removeHeaderView(texttitleD);
        usersListview.removeHeaderView(texttitleA);
        // The header is not selectable and sits at list position 0, so data rows start at
        // getHeaderViewsCount().
        usersListview.addHeaderView(texttitleA, null, false);
        // With no assistants, connecting is disabled and a placeholder text is set as the list's
        // empty view.
        if (assistantsEmails.size()==0) {
            btnConnect.setEnabled(false);
            TextView emptytext = new TextView(this);
            emptytext.setText(getString(R.string.hint_no_assistants));
            usersListview.setEmptyView(emptytext);
        }
        else {
            // The delete button always targets the first assistant, not a checked row.
            btnDeleteUser.setVisibility(View.VISIBLE);
            btnDeleteUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OnlineDatabase.this);

                    builder.setTitle(getString(R.string.confirm_delete));
                    builder.setMessage(getString(R.string.confirmq_remove)+ " "+ assistantsEmails.get(0)+"?").setCancelable(false).setPositiveButton(getString(R.string.confirmy_remove), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The dialog is not cancelable, so only Yes or No closes it; Yes asks
                            // the service to drop that first assistant.
                            firebaseService.removeuserasassistant(assistantsEmails.get(0));
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
                }
            });
        }


    }

    /**
     * Sets the assistant role. Connect stays disabled until a doctor row is tapped, because
     * doctorsclicklistener is attached here.
     */
    private void initiateAsAssistant() {
        isDoctor=false;
        txtInfo.setText(getString(R.string.hint_asassistant));
        btnConnect.setEnabled(false);
        btnConnect.setVisibility(View.VISIBLE);
        btnConnect.setText(getString(R.string.order_access_database));
        // INVISIBLE keeps the button's layout space, unlike GONE used for the email field and
        // allow button.
        btnDeleteUser.setVisibility(View.INVISIBLE);
        txtUserEmail.setVisibility(View.GONE);
        btnAllowUser.setVisibility(View.GONE);
        doctorsEmails=firebaseService.getDoctorsEmails();
        ArrayAdapter adapter =new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, doctorsEmails);
        usersListview.setAdapter(adapter);
        usersListview.removeHeaderView(texttitleA);
        usersListview.removeHeaderView(texttitleD);
        // With this header added, the first doctor email sits at list position 1.
        usersListview.addHeaderView(texttitleD, null, false);
        // Tapping any doctor row enables Connect, and that row becomes the checked position that
        // btnConnect reads.
        usersListview.setOnItemClickListener(doctorsclicklistener);

    }

    /**
     * Called by the service to start FirebaseUI sign-in with Google as the only provider and Smart
     * Lock off; the result comes back to onActivityResult under RC_SIGN_IN.
     */
    @Override
    public void initiatelogin() {
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setIsSmartLockEnabled(false)
                        .setAvailableProviders(Arrays.asList(
                                new AuthUI.IdpConfig.GoogleBuilder().build()))
                        .build(),
                RC_SIGN_IN);

    }

    /**
     * Only two exact strings are acted on. "Connected" opens MainMenu with local=false, and only
     * in the assistant role. "Connected as server" relabels Connect to go offline.
     */
    @Override
    public void setReceivedMessage(String message, long id) {
        if ("Connected".equals(message)) //a user logged in
        { if (!isDoctor) {//switch to menu interface
            Intent menuintent = new Intent(OnlineDatabase.this, MainMenu.class);
            menuintent.putExtra("local", false);
            startActivity(menuintent);
            // finish removes this screen from the back stack, so Back from the menu does not
            // return here.
            finish();
        }

        }
        else
        if ("Connected as server".equals(message))
        {
            btnConnect.setText(getString(R.string.order_go_offline));
        }
        // Runs for every message, even after finish() has been called above.
        txtStatus.setText(firebaseService.getCurrentStatus());
    }

    /**
     * Short toast on this activity, usable as a callback target from the service.
     */
    public void showToast(String message) {
        Toast.makeText(OnlineDatabase.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called once from onCreate, before the service is bound, so listeners that use
     * firebaseService only work after binding.
     */
    private void setListeners() {

        onlineModeChoices.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Unlike the service callbacks, a tab change always rebuilds the view for tab 0 or
                // tab 1, whatever isDoctor holds.
                if (onlineModeChoices.getSelectedTabPosition() == 0)
                    initiateAsDoctor();
                    else

                    if (onlineModeChoices.getSelectedTabPosition() == 1)
                        initiateAsAssistant();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });

        // Attached to the list in the assistant role by initiateAsAssistant and by the assistant
        // button.
        doctorsclicklistener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long id) {
                btnConnect.setEnabled(true);
            }
        };

        // Attached only by the btnAsDoctor handler; tapping an assistant row asks whether to
        // remove that assistant.
        assistantsclicklistener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OnlineDatabase.this);

                builder.setTitle(getString(R.string.confirm_delete));
                // The checked position counts header rows, so the header count is subtracted to
                // index the list. For example, with one header, tapping the first email gives
                // position 1, and 1 - 1 = 0.
                builder.setMessage(getString(R.string.confirmq_remove)+" "+assistantsEmails.get(usersListview.getCheckedItemPosition()-usersListview.getHeaderViewsCount())+"?").setCancelable(false).setPositiveButton(getString(R.string.confirmy_remove), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The index is computed again when Yes is pressed, from the checked
                        // position at that moment.
                        firebaseService.removeuserasassistant(assistantsEmails.get(usersListview.getCheckedItemPosition()-usersListview.getHeaderViewsCount()));
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
            }
        };
        // Alternate switch to the doctor role. Unlike initiateAsDoctor, it hides databaseLinks,
        // leaves the headers and connect label unchanged, and attaches assistantsclicklistener.
        btnAsDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDoctor=true;
                btnAllowUser.setEnabled(false); //wait for email to be inserted
                databaseLinks.setVisibility(View.GONE);
                btnConnect.setVisibility(View.VISIBLE);
                btnConnect.setEnabled(true);
                txtUserEmail.setVisibility(View.VISIBLE);
                btnAllowUser.setVisibility(View.VISIBLE);
                assistantsEmails = firebaseService.getAssistantsEmails();
                ArrayAdapter adapter = new ArrayAdapter(OnlineDatabase.this, android.R.layout.simple_list_item_activated_1, assistantsEmails);
                usersListview.setAdapter(adapter);
                usersListview.setOnItemClickListener(assistantsclicklistener);
            }
        });

        // Alternate switch to the assistant role. It shows databaseLinks and disables Connect
        // until a doctor row is tapped.
        btnAsAssistant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDoctor=false;
                btnConnect.setEnabled(false);
                databaseLinks.setVisibility(View.VISIBLE);
                btnConnect.setVisibility(View.VISIBLE);
                txtUserEmail.setVisibility(View.GONE);
                btnAllowUser.setVisibility(View.GONE);
                doctorsEmails=firebaseService.getDoctorsEmails();
                ArrayAdapter adapter =new ArrayAdapter(OnlineDatabase.this, android.R.layout.simple_list_item_activated_1, doctorsEmails);
                usersListview.setAdapter(adapter);
                usersListview.setOnItemClickListener(doctorsclicklistener);
            }

        });


        // Login is handed to the service; this screen shows nothing until a callback arrives.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firebaseService.startfirebase();


            }
        });


        // Assistant role: confirm, then connect to the checked doctor. Doctor role: toggle this
        // user's server between online and offline.
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isDoctor) { //connect as assistant
                    AlertDialog.Builder builder = new AlertDialog.Builder(OnlineDatabase.this);

                    builder.setTitle(getString(R.string.confirm));
                    // The doctor index is the checked row minus the headers. Connect is only
                    // enabled after a row tap, so a row is checked.
                    builder.setMessage(getString(R.string.confirmq_connect_to)+" "+ doctorsEmails.get(usersListview.getCheckedItemPosition()-usersListview.getHeaderViewsCount())).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            firebaseService.connecttoserver(doctorsEmails.get(usersListview.getCheckedItemPosition()-usersListview.getHeaderViewsCount()));
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
                }
                else { //connect as doctor (as server)
                    // Going offline needs no confirmation; the status and label are updated at
                    // once instead of waiting for a callback.
                    if (firebaseService.isMyServerOnline()) {
                        firebaseService.disconnectclient();
                        txtStatus.setText(firebaseService.getCurrentStatus());
                        btnConnect.setText(getString(R.string.order_go_online));

                    }
                        else {

                            // Going online pairs with the first assistant only. With an empty list
                            // the tap does nothing, and initiateAsDoctor also disables the button
                            // in that case.
                            if (assistantsEmails.size() > 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(OnlineDatabase.this);

                                builder.setTitle(getString(R.string.confirm));
                                builder.setMessage(getString(R.string.confirmq_connect_to) + " " + assistantsEmails.get(0)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        firebaseService.connecttoclient(assistantsEmails.get(0));
                                    }
                                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
                            }
                        }
                }


            }
        });

        // The visits, today's clinic and profiles buttons each open their screen with local=false
        // and keep this activity on the back stack.
        btnVisitsOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent menuintent=new Intent(OnlineDatabase.this, Visits_Activity.class);
                menuintent.putExtra("local",false);
                startActivity(menuintent);
            }
        });

        btnTodayClinic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent menuintent=new Intent(OnlineDatabase.this, TodayClinic.class);
                menuintent.putExtra("local",false);
                startActivity(menuintent);
            }
        });

        btnProfilesOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent menuintent=new Intent(OnlineDatabase.this, FilesCatalogActivity.class);
                menuintent.putExtra("local",false);
                startActivity(menuintent);
            }
        });



       btnSendMessage.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 // The text goes as a toast message to the other
                                                 // party, once a session has one.
                                                 String text = txtMessageToSend.getText().toString();
                                                 // Blank text or no online session makes the tap do
                                                 // nothing. The same string is passed as both the
                                                 // first and second argument.
                                                 if (!TextUtils.isEmpty(text) && (firebaseService.isMyServerOnline() || firebaseService.isServerOnline())) {
                                                     firebaseService.sendToast(text, text, Toast.LENGTH_SHORT);
                                                 }
                                             }
                                         });
        btnGetUserID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the typed email; any answer comes from the service, not from this call.
                firebaseService.getuseruidbyemail(txtUserEmail.getText().toString());
            }
        });



        btnAllowUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If an assistant already exists, the dialog asks to replace
                // assistantsEmails.get(0) with the typed email; otherwise it asks to add it. Both
                // Yes handlers make the same allowuserasassistant call.
                if (assistantsEmails.size()>0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OnlineDatabase.this);
                    builder.setTitle(getString(R.string.confirm));
                    builder.setMessage(getString(R.string.confirmq_replace_assist1) + " " +  assistantsEmails.get(0) + " " +
                            getString(R.string.confirmq_replace_assist2)+" " + txtUserEmail.getText().toString() + " ?").setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The email is read from the field when Yes is pressed, not when the
                            // dialog opened.
                            firebaseService.allowuserasassistant(txtUserEmail.getText().toString());
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OnlineDatabase.this);
                    builder.setTitle(getString(R.string.confirm));
                    builder.setMessage(getString(R.string.confirmq_add_assist1)+" " +txtUserEmail.getText().toString() + " "+getString(R.string.confirmq_add_assist2)).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            firebaseService.allowuserasassistant(txtUserEmail.getText().toString());
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
                }
            }
        });
        // Keeps the allow button enabled only while the email field holds text.
        txtUserEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Checked on every edit, so deleting the last character disables the button again.
                btnAllowUser.setEnabled(((txtUserEmail.getText().toString()!="")
                        && !(TextUtils.isEmpty(txtUserEmail.getText().toString()))));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        }

    /**
     * Cursor results are not used on this screen.
     */
    @Override
    public void onReceivedCursor(Cursor cursor, int window, long id) {

    }

    /**
     * Only RC_SIGN_IN results are handled. RESULT_OK and RESULT_CANCELED each show a toast, and
     * other result codes show nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == RC_SIGN_IN) {
            if(resultCode == RESULT_OK) {
                Toast.makeText(this, getString(R.string.warn_loggedin), Toast.LENGTH_SHORT).show();
            } else if(resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.warn_login_cancelled), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both lists are stored, but only the one for the current role is shown. The assistant branch
     * disables connect, since the new adapter clears the checked doctor.
     */
    @Override
    public void updateuserslist(ArrayList<String> doctorsEmails, ArrayList<String> assistantsEmails) {
        // The service's lists replace the stored ones, even if the role view is not rebuilt.
        this.doctorsEmails=doctorsEmails;
        this.assistantsEmails=assistantsEmails;

        if (isDoctor) {
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_activated_1, assistantsEmails);
            usersListview.setAdapter(adapter);
            // An empty assistant list also hides the delete button, which would otherwise target
            // index 0 of an empty list.
            if (this.assistantsEmails.size()==0) {
                btnConnect.setEnabled(false);
                btnDeleteUser.setVisibility(View.GONE);
                TextView emptytext = new TextView(this);
                emptytext.setText(getString(R.string.hint_no_assistants));
                usersListview.setEmptyView(emptytext);
            }
            else {
                btnConnect.setEnabled(true);
                // The delete button is shown again only if initiateAsDoctor attached its listener
                // earlier, which happens when the list was non-empty then.
                if (btnDeleteUser.hasOnClickListeners()) btnDeleteUser.setVisibility(View.VISIBLE);
            }


        }
        else {
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_activated_1, doctorsEmails);
            usersListview.setAdapter(adapter);
            btnConnect.setEnabled(false);
            return;
        }

    }
    /**
     * Reads the stored language and direction. "auto" leaves the system locale and direction as
     * they are; any other value is lowercased, used as the locale, applied with the stored layout
     * direction, and pushed into the resources.
     */
    private void updatelanguage() {
        SharedPreferences settings = getSharedPreferences("savedsettings", MODE_PRIVATE);
        String chosenlanguage =settings.getString("applanguage", "auto");
        // Defaults to LAYOUT_DIRECTION_UNDEFINED when no direction is stored.
        int chosendirection=settings.getInt("appdirection", View.LAYOUT_DIRECTION_UNDEFINED);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();

        if (!"auto".equals(chosenlanguage)) {
            conf.setLocale(new Locale(chosenlanguage.toLowerCase())); // API 17+ only.
            forceDirection(chosendirection);
            // Updating the resources makes later getString calls and layout inflation in this
            // activity use the chosen locale.
            res.updateConfiguration(conf, dm);
        }

    }
    @TargetApi(17)
    private void forceDirection(int dir) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(dir);
        }
    }

}
