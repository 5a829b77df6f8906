/*
 * Connects the OnlineDatabase screen to its views and later releases them. The constructor looks
 * up 24 views by id under a root view and assigns each one to the matching field of the target.
 * unbind sets every one of those fields back to null and may run only once per binding.
 */
package com.belvotro.MedRecords;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OnlineDatabase_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private OnlineDatabase target;

  @UiThread
  public OnlineDatabase_ViewBinding(OnlineDatabase target) {
    // Uses the activity's decor view as the root, so each lookup searches the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OnlineDatabase_ViewBinding(OnlineDatabase target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not the given class, and
    // the quoted field name goes into that error message.
    target.latestservicenews = Utils.findRequiredViewAsType(source, R.id.service_news, "field 'latestservicenews'", TextView.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    target.btnAsDoctor = Utils.findRequiredViewAsType(source, R.id.btn_asDoctor, "field 'btnAsDoctor'", Button.class);
    target.btnAsAssistant = Utils.findRequiredViewAsType(source, R.id.btn_asAssistant, "field 'btnAsAssistant'", Button.class);
    target.txtStatus = Utils.findRequiredViewAsType(source, R.id.text_status, "field 'txtStatus'", TextView.class);
    target.txtProfileName = Utils.findRequiredViewAsType(source, R.id.text_Profilename, "field 'txtProfileName'", EditText.class);
    target.btnSaveProfile = Utils.findRequiredViewAsType(source, R.id.btn_saveProfile, "field 'btnSaveProfile'", Button.class);
    target.txtUserEmail = Utils.findRequiredViewAsType(source, R.id.text_AllowedUser, "field 'txtUserEmail'", EditText.class);
    target.btnAllowUser = Utils.findRequiredViewAsType(source, R.id.btn_allowUserByMail, "field 'btnAllowUser'", Button.class);
    target.btnGetUserID = Utils.findRequiredViewAsType(source, R.id.btn_searchByMail, "field 'btnGetUserID'", Button.class);
    target.btnSendMessage = Utils.findRequiredViewAsType(source, R.id.btn_sendmessage, "field 'btnSendMessage'", Button.class);
    target.txtMessageReceived = Utils.findRequiredViewAsType(source, R.id.txt_messageReceived, "field 'txtMessageReceived'", TextView.class);
    target.txtMessageToSend = Utils.findRequiredViewAsType(source, R.id.txt_messageToSend, "field 'txtMessageToSend'", EditText.class);
    target.btnVisitsOnline = Utils.findRequiredViewAsType(source, R.id.btn_visits_online, "field 'btnVisitsOnline'", Button.class);
    target.btnProfilesOnline = Utils.findRequiredViewAsType(source, R.id.btn_profiles_online, "field 'btnProfilesOnline'", Button.class);
    target.btnTodayClinic = Utils.findRequiredViewAsType(source, R.id.btn_todaysclinic_online, "field 'btnTodayClinic'", Button.class);
    target.usersListview = Utils.findRequiredViewAsType(source, R.id.userslist, "field 'usersListview'", ListView.class);
    // onlineModeChoicesB (a LinearLayout) and onlineModeChoices (a TabLayout, bound further down)
    // are separate views with different ids.
    target.onlineModeChoicesB = Utils.findRequiredViewAsType(source, R.id.onlinemodechoice, "field 'onlineModeChoicesB'", LinearLayout.class);
    target.databaseLinks = Utils.findRequiredViewAsType(source, R.id.databaselinks, "field 'databaseLinks'", LinearLayout.class);
    target.btnConnect = Utils.findRequiredViewAsType(source, R.id.btn_connecttouser, "field 'btnConnect'", Button.class);
    target.btnDeleteUser = Utils.findRequiredViewAsType(source, R.id.btn_deleteuser, "field 'btnDeleteUser'", Button.class);
    target.onlineModeChoices = Utils.findRequiredViewAsType(source, R.id.onlinemodetabs, "field 'onlineModeChoices'", TabLayout.class);
    target.txtInfo = Utils.findRequiredViewAsType(source, R.id.text_info, "field 'txtInfo'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.text_email, "field 'txtEmail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and this.target is cleared before any field is reset, so a
    // second call fails at the null check instead of clearing the fields again.
    OnlineDatabase target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views, so none of them can be used
    // after unbind.
    target.latestservicenews = null;
    target.btnLogin = null;
    target.btnAsDoctor = null;
    target.btnAsAssistant = null;
    target.txtStatus = null;
    target.txtProfileName = null;
    target.btnSaveProfile = null;
    target.txtUserEmail = null;
    target.btnAllowUser = null;
    target.btnGetUserID = null;
    target.btnSendMessage = null;
    target.txtMessageReceived = null;
    target.txtMessageToSend = null;
    target.btnVisitsOnline = null;
    target.btnProfilesOnline = null;
    target.btnTodayClinic = null;
    target.usersListview = null;
    target.onlineModeChoicesB = null;
    target.databaseLinks = null;
    target.btnConnect = null;
    target.btnDeleteUser = null;
    target.onlineModeChoices = null;
    target.txtInfo = null;
    target.txtEmail = null;
  }
}
