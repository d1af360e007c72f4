package com.belsanex.SurahAlBaqara;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's part under Robolectric, for the start and the tests: decoding (media info for
 * ShadowMediaPlayer) and running the services that the app starts. Bound services are created and
 * connected by Robolectric itself (robolectric.bindRealServices in the pom).
 */
final class Host {

    /** Services that stay alive between start requests, by class. */
    static final Map<Class<?>, Service> running = new HashMap<>();

    private Host() {
    }

    /** Every data source decodes as a track of the given length. */
    static void decodeAs(int durationMillis) {
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    /** Adds a service instance (e.g. one the activity is bound to) so start requests reach it. */
    static void keep(Service service) {
        running.put(service.getClass(), service);
    }

    /**
     * Delivers every start request the app has made, as the system would, until none is left, and
     * runs the main looper in between. An IntentService handles its intent on the spot.
     */
    static void runStartedServices() throws Exception {
        int startId = 1;
        Intent intent;
        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null) {
                Class<?> type = Class.forName(component.getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    IntentService service = (IntentService) Robolectric
                            .buildService(type.asSubclass(IntentService.class), intent).create().get();
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                    service.onDestroy();
                }
                else {
                    Service service = running.get(type);
                    if (service == null) {
                        service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
                        keep(service);
                    }
                    service.onStartCommand(intent, 0, startId++);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
