/*
 * Acts as the device side of the tests: it sets ShadowMediaPlayer's media info and delivers
 * service start requests, which Robolectric only queues. StartingContext records each intent given
 * to startService. runStartedServices drains the queue and skips intents that were never recorded,
 * such as bind intents. It runs each IntentService at once on the calling thread and gives the
 * other starts to onStartCommand of one host-bound instance per class. StoppingService drops that
 * host binding when the service calls stopSelf, so Robolectric can destroy the service once no
 * other binding holds it. The static state is reset whenever the application object changes.
 */
package com.belsanex.SurahAlBaqara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The device's part under Robolectric, for the start and the tests: decoding (media info for
 * ShadowMediaPlayer) and running the services that the app starts. Bound services are created and
 * connected by Robolectric itself (robolectric.bindRealServices in the pom), which destroys one at
 * its last unbind; as on a device, a started service lives on until it stops itself: the host holds
 * it by a binding of its own till then.
 */
final class Host {

    /** The intents passed to startService (Robolectric lists those passed to bindService too). */
    private static final Set<Intent> starts = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The host's bindings to the started services of this application, by class. */
    private static final Map<Class<?>, Started> started = new HashMap<>();
    /**
     * The application that the static maps belong to; a different one means a new test, and the
     * started map is then cleared.
     */
    private static Application application;

    private Host() {
    }

    /** Every data source decodes as a track of the given length. */
    static void decodeAs(int durationMillis) {
        // Every data source gets the same duration and no preparation delay, whatever its path.
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    /**
     * Delivers every start request the app has made, as the system would, until none is left, and
     * runs the main looper in between. An IntentService handles its intent on the spot.
     */
    static void runStartedServices() throws Exception {
        // Start ids count from 1 within one call and are not carried over between calls.
        int startId = 1;
        Intent intent;
        // Compared by identity, because Robolectric gives each test a new application, and
        // bindings kept from an older one would point at services of a finished test.
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            started.clear();
        }
        // Idling first lets the app make its start requests before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            // Each recorded intent is delivered once, since it is removed by identity. Intents
            // that Robolectric listed from bindService were never recorded and are skipped.
            if (component != null && starts.remove(intent)) {
                Class<?> type = Class.forName(component.getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    IntentService service = (IntentService) Robolectric
                            .buildService(type.asSubclass(IntentService.class), intent).create().get();
                    // onHandleIntent is protected, so it is reached by reflection. The service is
                    // destroyed right after, once its work is done.
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                    service.onDestroy();
                }
                else {
                    Started binding = started.get(type);
                    // The first start of a class binds it with BIND_AUTO_CREATE and idles so
                    // onServiceConnected can fill in the service. Later starts reuse that same
                    // instance.
                    if (binding == null) {
                        binding = new Started();
                        application.bindService(new Intent(application, type), binding, Context.BIND_AUTO_CREATE);
                        shadowOf(Looper.getMainLooper()).idle();
                        started.put(type, binding);
                    }
                    binding.service.onStartCommand(intent, 0, startId++);
                }
            }
            // Idling after each delivery lets any new start requests join the queue, so they are
            // handled within this same call.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The host's binding to a started service (the app's services bind as ServiceBinder). */
    private static final class Started implements ServiceConnection {
        Service service;

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds only for the app's own services, whose binder is a ServiceBinder.
            service = ((ServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /** ContextImpl's shadow (robolectric.properties): notes each start request. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class StartingContext extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            // Recorded by identity, so this exact Intent object can later be matched in
            // runStartedServices.
            starts.add(service);
            return super.startService(service);
        }
    }

    /** Service's shadow (robolectric.properties): a service that stops itself loses its start. */
    @Implements(Service.class)
    public static class StoppingService extends ShadowService {
        @RealObject
        private Service service;

        @Implementation
        @Override
        protected void stopSelf() {
            super.stopSelf();
            // Only the host's binding to this very instance is dropped; if an older instance of
            // the same class stops itself, the current binding stays.
            Started binding = started.get(service.getClass());
            if (binding != null && binding.service == service) {
                started.remove(service.getClass());
                application.unbindService(binding);
            }
        }
    }

    /** IntentService's shadow (robolectric.properties), so that its stopSelf reaches the one above. */
    @Implements(IntentService.class)
    public static class StoppingIntentService extends StoppingService {
    }
}
