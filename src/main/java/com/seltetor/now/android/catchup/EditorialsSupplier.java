/*
 * Serves as the deferred factory for similar editorials. Each call fetches the user id and hands
 * it to an EditorialsFlatMapper built around this supplier.
 */
package com.seltetor.now.android.catchup;

import com.seltetor.now.android.repository.realm.data.EditorialGroup;

import java.util.List;

import hu.akarnokd.rxjava.interop.RxJavaInterop;
import rx.Single;
import rx.functions.Func0;

class EditorialsSupplier implements Func0<Single<List<EditorialGroup>>> {

    /**
     * Read by EditorialsFlatMapper, together with videoId.
     */
    final CatchupRepositoryImpl repository;
    final String videoId;

    EditorialsSupplier(CatchupRepositoryImpl repository, String videoId) {
        this.repository = repository;
        this.videoId = videoId;
    }

    @Override
    public Single<List<EditorialGroup>> call() {
        return RxJavaInterop.toV1Single(repository.sessionProvider.getUserIdObservable())
                .flatMap(new EditorialsFlatMapper(this));
    }
}
