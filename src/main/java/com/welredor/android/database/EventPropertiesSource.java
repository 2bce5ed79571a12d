/*
 * Declares one method that turns EventProperties and ClientInfo into a String-to-Object map,
 * delivered once through an RxJava Single.
 */
package com.welredor.android.database;

import com.welredor.android.EventProperties;
import com.welredor.android.event.api.model.ClientInfo;

import io.reactivex.Single;

import java.util.Map;

public interface EventPropertiesSource {

    Single<Map<String, Object>> buildEventProperties(EventProperties properties, ClientInfo info);

}
