/*
 * Abstract RxJava single subscriber for create-download responses; subclasses supply the success
 * and error handling.
 */
package com.seltetor.now.android.presentation.downloads;

import com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadResponseDto;

import rx.SingleSubscriber;

abstract class CreateDownloadSubscriber extends SingleSubscriber<CreateDownloadResponseDto> {
}
