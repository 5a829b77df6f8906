/*
 * Fills MainMenu's view fields from the views with matching ids and clears them again on unbind.
 * The one-argument constructor searches the activity's decor view, while the two-argument one
 * searches whatever view it is given, so the layout must already be set when either runs.
 */
package com.belvotro.MedRecords;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainMenu_ViewBinding implements Unbinder {
  private MainMenu target;

  @UiThread
  public MainMenu_ViewBinding(MainMenu target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainMenu_ViewBinding(MainMenu target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the message names
    // the quoted field.
    target.btnFiles = Utils.findRequiredViewAsType(source, R.id.mainmenu_files, "field 'btnFiles'", Button.class);
    target.btnVisits = Utils.findRequiredViewAsType(source, R.id.mainmenu_visits, "field 'btnVisits'", Button.class);
    target.btnTodayClinic = Utils.findRequiredViewAsType(source, R.id.mainmenu_todayclinic, "field 'btnTodayClinic'", Button.class);
    target.btnSwitchDatabase = Utils.findRequiredViewAsType(source, R.id.mainmenu_switchdatabase, "field 'btnSwitchDatabase'", Button.class);
    target.btnSettings = Utils.findRequiredViewAsType(source, R.id.mainmenu_settings, "field 'btnSettings'", Button.class);
    target.btnRemoteSettings = Utils.findRequiredViewAsType(source, R.id.mainmenu_remotesettings, "field 'btnRemoteSettings'", Button.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.mainmenu_title, "field 'txtTitle'", TextView.class);
    target.txtSubTitle = Utils.findRequiredViewAsType(source, R.id.mainmenu_subtitle, "field 'txtSubTitle'", TextView.class);
    target.txtConStatus = Utils.findRequiredViewAsType(source, R.id.mainmenu_constatus, "field 'txtConStatus'", TextView.class);
    target.txtLatestNews = Utils.findRequiredViewAsType(source, R.id.textLatestNews, "field 'txtLatestNews'", TextView.class);
  }

  /**
   * Clearing target first makes a second call throw instead of running again, and nulling every
   * field drops the activity's references to its views.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainMenu target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnFiles = null;
    target.btnVisits = null;
    target.btnTodayClinic = null;
    target.btnSwitchDatabase = null;
    target.btnSettings = null;
    target.btnRemoteSettings = null;
    target.txtTitle = null;
    target.txtSubTitle = null;
    target.txtConStatus = null;
    target.txtLatestNews = null;
  }
}
