package adsdk.internal.core;

import com.velmenix.pulse.j_2;

public class SessionException extends Exception {

    public final j_2 error;

    /**
     * Uses j_2.b_2.a as the component.
     */
    public SessionException(int code, String info) {
        this(j_2.b_2.a, code, info);
    }

    public SessionException(String component, int code, String info) {
        this(new j_2(component, code, info));
    }

    private SessionException(j_2 err) {
        // The exception message is err.c().
        super(err.c());
        error = err;
    }
}
