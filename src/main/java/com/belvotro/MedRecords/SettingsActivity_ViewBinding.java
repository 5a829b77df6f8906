/*
 * Looks up the settings screen's buttons, status texts, radio groups, tab header and three box
 * layouts under a root view and stores each in the matching field of the activity, then sets those
 * fields back to null on unbind. The two-argument constructor does all the lookups, and the
 * one-argument form only supplies the window's decor view as the root. The binding holds the
 * activity until unbind runs, and unbind may run only once per binding.
 */
package com.belvotro.MedRecords;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private SettingsActivity target;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // The decor view is the root here, so the activity's content view must already be set, or the
    // required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // Each lookup needs the id to exist under source as the given type, or ButterKnife throws; the
    // quoted field name only labels that error message.
    target.purchaseAdFree = Utils.findRequiredViewAsType(source, R.id.purchaseadfree, "field 'purchaseAdFree'", Button.class);
    target.backup_login = Utils.findRequiredViewAsType(source, R.id.backup_login, "field 'backup_login'", Button.class);
    target.backup_btn = Utils.findRequiredViewAsType(source, R.id.backup_btn, "field 'backup_btn'", Button.class);
    target.restore_btn = Utils.findRequiredViewAsType(source, R.id.restore_btn, "field 'restore_btn'", Button.class);
    target.backupstatus = Utils.findRequiredViewAsType(source, R.id.backupstatus, "field 'backupstatus'", TextView.class);
    target.purchasestatus = Utils.findRequiredViewAsType(source, R.id.purchasestatus, "field 'purchasestatus'", TextView.class);
    target.purchasemessage = Utils.findRequiredViewAsType(source, R.id.purchasemessage, "field 'purchasemessage'", TextView.class);
    target.radiogroupNamestyle = Utils.findRequiredViewAsType(source, R.id.radiogroup_namestyle, "field 'radiogroupNamestyle'", RadioGroup.class);
    target.radiogroupDatestyle = Utils.findRequiredViewAsType(source, R.id.radiogroup_datestyle, "field 'radiogroupDatestyle'", RadioGroup.class);
    target.radiogroupLanguage = Utils.findRequiredViewAsType(source, R.id.radiogroup_language, "field 'radiogroupLanguage'", RadioGroup.class);
    target.radiogroupCallerID = Utils.findRequiredViewAsType(source, R.id.radiogroup_callerid, "field 'radiogroupCallerID'", RadioGroup.class);
    target.radiogroupWeight = Utils.findRequiredViewAsType(source, R.id.radiogroup_weightunit, "field 'radiogroupWeight'", RadioGroup.class);
    target.radiogroupHeight = Utils.findRequiredViewAsType(source, R.id.radiogroup_heightunit, "field 'radiogroupHeight'", RadioGroup.class);
    target.tabsHeader = Utils.findRequiredViewAsType(source, R.id.settingstabs, "field 'tabsHeader'", TabLayout.class);
    target.box_layout = Utils.findRequiredViewAsType(source, R.id.box_layout, "field 'box_layout'", LinearLayout.class);
    target.box_backups = Utils.findRequiredViewAsType(source, R.id.box_backups, "field 'box_backups'", LinearLayout.class);
    target.box_upgrades = Utils.findRequiredViewAsType(source, R.id.box_upgrades, "field 'box_upgrades'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Kept in a local so the fields can still be cleared after this.target is set to null.
    SettingsActivity target = this.target;
    // A second call finds target null and throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field drops the activity's references to the views of this layout.
    target.purchaseAdFree = null;
    target.backup_login = null;
    target.backup_btn = null;
    target.restore_btn = null;
    target.backupstatus = null;
    target.purchasestatus = null;
    target.purchasemessage = null;
    target.radiogroupNamestyle = null;
    target.radiogroupDatestyle = null;
    target.radiogroupLanguage = null;
    target.radiogroupCallerID = null;
    target.radiogroupWeight = null;
    target.radiogroupHeight = null;
    target.tabsHeader = null;
    target.box_layout = null;
    target.box_backups = null;
    target.box_upgrades = null;
  }
}
