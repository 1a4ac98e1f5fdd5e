/*
 * Checks the background sync loop. Signing in starts BackgroundService, a minute of main-looper
 * time makes it start SyncService, and running that service uploads local edits and brings down
 * server changes. With connectivity switched off, the minute checks start nothing, and they resume
 * once the network is back. nextService takes started services in order, so each call must match
 * the next one the app started.
 */
package com.syvitix.govpartner.jobs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.Services.BackgroundService;
import com.syvitix.govpartner.Services.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Background sync: HomePage starts BackgroundService, which starts SyncService every minute while online. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    @Test
    public void theServiceUploadsChangesEveryMinute() throws Exception {
        HomePage home = AppTestSupport.signIn();
        Intent started = nextService(BackgroundService.class);
        // The service is started by hand from the intent HomePage queued, because Robolectric only
        // records service starts.
        Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
        AppTestSupport.editProfileName(home, "Meena", "Joshi");
        // Meanwhile a test of the programme-38 school is corrected on the server.
        Store store = AppTestSupport.server().store();
        store.tests.get("60007").put("total_students", "19");
        store.touch(store.tests.get("60007"));

        // Sixty seconds of looper time fire the minute check, which queues SyncService.
        // handleIntent then runs the sync on this thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Robolectric.buildIntentService(SyncService.class, nextService(SyncService.class)).create().handleIntent();
        // The sync's wake lock is released once it ends.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        assertEquals("Meena", Store.s(store.users.get("101"), "first_name"));
        assertEquals("Meena|1", ManualSyncTest.row(home, "SELECT first_name, sync FROM profile"));
        assertEquals("19", ManualSyncTest.row(home, "SELECT total_students FROM tests WHERE test_id='60007'"));
        // After the download, the saved schools timestamp equals the store's version.
        assertEquals(String.valueOf(store.version), home.getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE)
                .getString(PreferencesClass.TIMESTAMP_SCHOOLS, ""));
    }

    /** Offline minutes start no sync; the check goes on and syncs once the network is back. */
    @Test
    public void noSyncIsStartedWhileOffline() throws Exception {
        AppTestSupport.signIn();
        Robolectric.buildService(BackgroundService.class, nextService(BackgroundService.class)).create().startCommand(0, 1);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; setting null makes the device look
        // offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // Two offline minutes queue no service at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        nextService(SyncService.class);
    }

    /** The next service the app started, which must be of this class. */
    static Intent nextService(Class<?> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        // A null intent becomes a null class name, so a missing start fails the assertion instead
        // of throwing.
        assertEquals(service.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
