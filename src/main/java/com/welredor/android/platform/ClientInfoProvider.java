/*
 * Supplies the session id, the client id and ClientInfo; viewId simply returns the session id.
 */
package com.welredor.android.platform;

import com.welredor.android.event.api.model.ClientInfo;

public interface ClientInfoProvider {

    String getSessionId();

    String getClientId();

    ClientInfo getClientInfo();

    default String viewId() {
        return getSessionId();
    }
}
