package com.note.stopwatch;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.internal.zzap;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.internal.cast.zzaj;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * A Cast device for the tests. On a phone, CastContext is backed by Google Play services' Cast
 * module (the dynamite module com.google.android.gms.cast.framework.dynamite), which Robolectric
 * has not. CastContext.getSharedInstance still runs as on a device (the manifest's options provider
 * and its CastOptions); only its binding to the module is replaced by a session manager whose
 * current session is a receiver that {@link #connect()} connects. The receiver keeps each
 * load(mediaInfo, options) and answers it with a status update, as a receiver does.
 */
@Implements(CastContext.class)
public class CastReceiverDevice {

    /** The connected receiver's session, or null. */
    public static Receiver session;
    /** What the receiver was asked to load. */
    public static final List<MediaInfo> loaded = new ArrayList<>();
    public static final List<MediaLoadOptions> loadOptions = new ArrayList<>();

    private static Manager manager;

    private CastOptions options;

    @Implementation
    protected void __constructor__(Context context, CastOptions options, List<SessionProvider> providers, zzaj router) {
        this.options = options;
        manager = new Manager(context);
    }

    @Implementation
    protected CastOptions getCastOptions() {
        return options;
    }

    /** The routes the Cast button offers: Cast devices that run the options' receiver. */
    @Implementation
    protected MediaRouteSelector getMergedSelector() {
        return new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId())).build();
    }

    @Implementation
    protected SessionManager getSessionManager() {
        return manager;
    }

    /** A receiver is picked from the Cast button: the session starts. */
    public static Receiver connect() {
        session = new Receiver();
        for (SessionManagerListener<CastSession> listener : manager == null ? new ArrayList<SessionManagerListener<CastSession>>() : new ArrayList<>(manager.listeners)) {
            listener.onSessionStarted(session, "session-1");
        }
        return session;
    }

    /** Forgets the shared CastContext and the receiver (a new process). */
    public static void reset() {
        ReflectionHelpers.setStaticField(CastContext.class, "zzc", null);
        session = null;
        manager = null;
        loaded.clear();
        loadOptions.clear();
    }

    private static class Manager extends SessionManager {
        final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();

        Manager(Context context) {
            super(null, context);
        }

        @Override
        public CastSession getCurrentCastSession() {
            return session;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends com.google.android.gms.cast.framework.Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }

        @Override
        public <T extends com.google.android.gms.cast.framework.Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class type) {
            listeners.remove(listener);
        }
    }

    /** A connected receiver's session. */
    public static class Receiver extends CastSession {
        private final MediaClient client = new MediaClient();

        Receiver() {
            super(RuntimeEnvironment.getApplication(), "cast", "session-1", new CastOptions.Builder().build(), null);
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public RemoteMediaClient getRemoteMediaClient() {
            return client;
        }
    }

    private static class MediaClient extends RemoteMediaClient {
        private final List<Listener> listeners = new ArrayList<>();

        MediaClient() {
            super(new zzap(null));
        }

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(Listener listener) {
            listeners.remove(listener);
        }

        @Override
        public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, MediaLoadOptions options) {
            loaded.add(mediaInfo);
            loadOptions.add(options);
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onStatusUpdated();
            }
            return null;
        }
    }
}
