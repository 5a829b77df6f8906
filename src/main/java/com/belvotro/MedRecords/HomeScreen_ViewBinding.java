/*
 * Wires the five HomeScreen button fields to their views and later clears them. The constructor
 * looks up each id in a source view and casts it to Button. unbind nulls the same fields, so the
 * activity no longer holds those views through them.
 */
package com.belvotro.MedRecords;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeScreen_ViewBinding implements Unbinder {
  private HomeScreen target;

  @UiThread
  public HomeScreen_ViewBinding(HomeScreen target) {
    // With no source view given, the lookup searches the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeScreen_ViewBinding(HomeScreen target, View source) {
    this.target = target;

    target.btnMainMenu = Utils.findRequiredViewAsType(source, R.id.button1, "field 'btnMainMenu'", Button.class);
    target.btnTodayClinic = Utils.findRequiredViewAsType(source, R.id.btn_service, "field 'btnTodayClinic'", Button.class);
    target.btnVisits = Utils.findRequiredViewAsType(source, R.id.onlinecat, "field 'btnVisits'", Button.class);
    target.btnOnlineDatabase = Utils.findRequiredViewAsType(source, R.id.onlinefirebase, "field 'btnOnlineDatabase'", Button.class);
    target.btnFilterDialog = Utils.findRequiredViewAsType(source, R.id.btnOpenPatients, "field 'btnFilterDialog'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeScreen target = this.target;
    // Calling unbind a second time throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnMainMenu = null;
    target.btnTodayClinic = null;
    target.btnVisits = null;
    target.btnOnlineDatabase = null;
    target.btnFilterDialog = null;
  }
}
