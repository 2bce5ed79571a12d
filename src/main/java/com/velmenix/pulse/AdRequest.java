/*
 * Wraps one ad request run by a RequestLauncher, together with a main-thread timeout and
 * cancellation. load stores the caller's callback, reads the static RequestObserver at that
 * moment, and starts the launcher. Each of the three outcomes (the launcher's callback, the
 * timeout runnable and cancel) dispatches a PulseEvent, hands the body or error to the caller's
 * callback, and then reports to that observer. Observer reports are skipped once the static
 * listener has been replaced. cancel uses the task and callback that load sets, so before load it
 * returns without doing anything.
 */
package com.velmenix.pulse;

import android.os.Handler;
import android.os.Looper;

import adsdk.internal.core.EventDispatcher;
import adsdk.internal.core.UrlUtils;

import java.net.URL;
import java.util.List;

/**
 * AdRequest represents an ongoing ad request, and allows
 * it to be monitored and cancelled.
 */
public class AdRequest {
    public static float defaultTimeout = 12;

    // onRequestStarted is called when a request is initialized, onRequestFinished
    // after its callback has been notified.
    public static abstract class RequestObserver {
        public abstract void onRequestStarted(RequestLauncher.ResponseInfo response);
        public abstract void onRequestFinished(RequestLauncher.ResponseInfo requestInfo);
    }
    /**
     * Static, so one observer is shared by every request; load reads it once and keeps that
     * reference.
     */
    public static RequestObserver listener = null;
    public RequestLauncher.ResponseInfo requestInfo;
    public RequestLauncher task;
    public boolean cancelled = false;
    public List<URL> urls;

    public EventDispatcher dispatcher;
    public final PulseEvent.EventSource eventCategory;
    public AdRequest(EventDispatcher dispatcher, PulseEvent.EventSource category){
        this.dispatcher = dispatcher;
        this.eventCategory = category;
    }
    public RequestLauncher.RequestCallback callback;

    /**
     * Cancels the request if it is still running, reporting the given reason
     * to the request's callback.
     */
    public void cancel(AdError reason){
        // If no task was started or the task has stopped running, the method returns without
        // reporting, so the callback is not invoked.
        if (task == null) return;
        if (!task.isRunning()) return;

        cancelled = true;
        if (task.isRunning()) task.task.cancel(true);

        RequestObserver observer = listener;
        // Observer reporting needs both a registered observer and the ResponseInfo that load
        // creates only when an observer exists.
        boolean safeToReport = (observer != null && requestInfo != null);

        if (dispatcher != null) dispatcher.dispatch(new PulseEvent(eventCategory, PulseEvent.EventType.REQUEST_CANCELED, reason, urls));

        if (safeToReport) requestInfo.error = reason;
        callback.onError(reason);
        if (observer == listener && safeToReport) observer.onRequestFinished(requestInfo);
    }

    public void load(final URL url, final float timeout, final RequestLauncher.RequestCallback resp){
        UrlUtils.log(String.format("Request: Initializing request: %s timeout=%s", url.toString(), String.valueOf(timeout) ));
        callback = resp;

        // Reports are only sent while the observer is still the registered listener
        final RequestObserver observer = listener;
        // ResponseInfo is created only when an observer is registered; without one, requestInfo is
        // null and no observer report is made.
        final RequestLauncher.ResponseInfo info = (observer != null ? (requestInfo = new RequestLauncher.ResponseInfo(url)) : (requestInfo = null));
        if (observer != null) observer.onRequestStarted(requestInfo);

        final RequestLauncher launcher;
        task = launcher = new RequestLauncher(url, timeout, new RequestLauncher.RequestCallback(){
            @Override
            public void onSuccess(String response){
                resp.onSuccess(response);
                if (listener != observer || info == null) return;
                observer.onRequestFinished(info);
            }
            @Override
            public void onError(AdError error){
                if (listener == observer && info != null) info.error = error;
                if (dispatcher != null) {
                    // Only a timeout error from the request component is dispatched as
                    // REQUEST_TIMEOUT; every other error, including timeouts from other
                    // components, is dispatched as REQUEST_FAILED.
                    if (error.getCode() == AdError.GeneralErrorCodes.TIMEOUT_ERROR && error.getComponent().equals(AdError.ErrorComponent.REQUEST_COMPONENT)) {
                        dispatcher.dispatch(new PulseEvent(eventCategory, PulseEvent.EventType.REQUEST_TIMEOUT, error, urls));
                    } else {
                        dispatcher.dispatch(new PulseEvent(eventCategory, PulseEvent.EventType.REQUEST_FAILED, error, urls));
                    }
                }
                resp.onError(error);
                if (listener == observer && info != null) observer.onRequestFinished(info);
            }
        }, requestInfo);

        Runnable timeoutRun = new Runnable(){ // Cancels the request and reports a timeout if it is still running
            @Override
            public void run(){
                if (!launcher.isRunning()) return;
                if (launcher.isRunning()) launcher.task.cancel(true);
                AdError error = new AdError(AdError.ErrorComponent.REQUEST_COMPONENT, AdError.GeneralErrorCodes.TIMEOUT_ERROR, "The request took too long to complete.");
                if (dispatcher != null) dispatcher.dispatch(new PulseEvent(eventCategory, PulseEvent.EventType.REQUEST_TIMEOUT, error, urls));
                if (listener == observer && info != null) requestInfo.error = error;
                resp.onError(error);
                if (listener == observer && info != null) observer.onRequestFinished(info);
            }
        };

        // A timeout of zero or less runs the check on the main thread right away. Otherwise the
        // timeout is converted from seconds to whole milliseconds, for example 2.5 becomes 2500
        // ms, and any fraction below a millisecond is dropped.
        if (timeout <= 0) UrlUtils.runOnMainThread(timeoutRun);
        else new Handler(Looper.getMainLooper()).postDelayed(timeoutRun, (long)(timeout * 1000));
    }
}
