/*
 * Declares fetching WatsonInformation for a given provider id, delivered once or as an error
 * through an RxJava Single.
 */
package com.welredor.android.database;

import com.welredor.android.event.api.model.WatsonInformation;

import io.reactivex.Single;

public interface WatsonInformationSource {

    Single<WatsonInformation> observeWatsonInformation(String providerId);

}
