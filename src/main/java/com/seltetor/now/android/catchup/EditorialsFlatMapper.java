/*
 * Turns a user id into the similar-editorials request for the supplier's video id. The response is
 * mapped into a list of EditorialGroup with CatalogueRepositoryImpl.EditorialListMapper.
 */
package com.seltetor.now.android.catchup;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.datasource.CatalogueRepositoryImpl;
import com.seltetor.now.android.auth.AuthConfig;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;
import com.seltetor.now.android.repository.remote.CatalogueRestService;

import java.util.List;

import rx.Single;
import rx.functions.Func1;
import app.network.di.NetworkModule;

class EditorialsFlatMapper implements Func1<String, Single<? extends List<EditorialGroup>>> {

    /**
     * Supplies the video id, plus the repository whose service and region are used.
     */
    final EditorialsSupplier supplier;

    EditorialsFlatMapper(EditorialsSupplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public Single<? extends List<EditorialGroup>> call(String userId) {
        // Client id, API version, device type and region are all read at call time, so a retry
        // uses the current values.
        AuthConfig config = AppComponents.getFeatureConfig();
        final String token = NetworkModule.INSTANCE.getSession().getApiVersion();

        // The service comes from the repository held by the supplier rather than being passed in.
        CatalogueRestService service = supplier.repository.catalogueService;

        // Arguments in order: user id, API version, client id, device type, video id and region.
        return service.getEditorialForItem(userId,
                token,
                config.getMobileClientId(),
                NetworkModule.INSTANCE.getDevice().getDeviceType(),
                supplier.videoId,
                supplier.repository.getRegion())
                .map(new CatalogueRepositoryImpl.EditorialListMapper());
    }
}
