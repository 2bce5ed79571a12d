package com.welredor.android.database;

import com.welredor.android.EventProperties;
import com.welredor.android.event.api.model.ClientInfo;

import g.b.z;

import java.util.Map;

/**
 * Builds the property map sent with an event from EventProperties plus ClientInfo.
 */
public interface EventPropertiesSource {

    z<Map<String, Object>> buildEventProperties(EventProperties properties, ClientInfo info);

}
