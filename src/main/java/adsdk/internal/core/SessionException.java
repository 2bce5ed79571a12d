/*
 * Checked exception that carries an AdError in its public error field, which catchers read to
 * dispatch or report the failure, as the session response parsing does.
 */
package adsdk.internal.core;

import com.velmenix.pulse.AdError;

public class SessionException extends Exception {

    public final AdError error;

    /**
     * Uses AdError.ErrorComponent.CORE_COMPONENT as the component.
     */
    public SessionException(int code, String info) {
        this(AdError.ErrorComponent.CORE_COMPONENT, code, info);
    }

    public SessionException(String component, int code, String info) {
        this(new AdError(component, code, info));
    }

    private SessionException(AdError err) {
        // The exception message is err.getMessage().
        super(err.getMessage());
        error = err;
    }
}
