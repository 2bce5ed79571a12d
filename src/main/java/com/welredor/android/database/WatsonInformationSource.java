package com.welredor.android.database;

import com.welredor.android.event.api.model.WatsonInformation;

import g.b.z;

/**
 * Gives WatsonInformation for one provider id; each provider is asked separately.
 */
public interface WatsonInformationSource {

    z<WatsonInformation> observeWatsonInformation(String providerId);

}
