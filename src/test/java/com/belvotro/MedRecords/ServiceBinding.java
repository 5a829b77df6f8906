/*
 * install builds and creates the real MedRecordsOnlineService under Robolectric and registers the
 * binder from its onBind with the shadow application for that service's component. After that,
 * binding to that component receives this service's binder. It must run before the activity that
 * binds is built, and it returns the service instance.
 */
package com.belvotro.MedRecords;

import android.app.Application;
import android.content.ComponentName;

import com.belvotro.MedRecords.background.MedRecordsOnlineService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The system side of bindService under Robolectric: the screens get the real service's binder. */
public final class ServiceBinding {

    public static MedRecordsOnlineService install() {
        Application app = RuntimeEnvironment.getApplication();
        MedRecordsOnlineService service = Robolectric.buildService(MedRecordsOnlineService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MedRecordsOnlineService.class), service.onBind(null));
        return service;
    }
}
