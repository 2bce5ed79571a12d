/*
 * Loads the next-episode model and the "Try This" editorial items for a video, and pushes each
 * result into LiveData for the UI. The next-episode request uses RxJava 2 through a repository
 * built in init, and its disposable goes into a CompositeDisposable. The editorial request uses
 * RxJava 1 through the catch-up repository, and its subscription goes into a
 * CompositeSubscription. onCleared releases both containers. updateFromEditorial and
 * getEditorialValue turn a chosen EditorialItem into title, subtitle and description strings.
 */
package com.seltetor.now.android.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.model.autoplaynextepisode.AutoPlayNextEpisodeModel
import com.seltetor.now.android.repositories.autoplay.nextepisode.AutoPlayNextEpisodeRepository
import com.seltetor.now.android.repositories.autoplay.nextepisode.AutoPlayNextEpisodeRepositoryImpl
import com.seltetor.now.android.repositories.autoplay.nextepisode.AutoPlayNextEpisodeService
import com.seltetor.now.android.repositories.autoplay.trythiseditorials.TryThisEditorialsRepository
import com.seltetor.now.android.repositories.autoplay.trythiseditorials.TryThisEditorialsService
import com.seltetor.now.android.repository.realm.data.EditorialGroup
import com.seltetor.now.android.repository.realm.data.EditorialItem

import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.Single

import rx.SingleSubscriber

import timber.log.Timber

class AutoPlayNextEpisodeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the RxJava 2 request from loadNextEpisode, so onCleared can dispose it and no result
     * arrives after the view model is gone.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Holds the RxJava 1 request from loadTryThis and is unsubscribed in onCleared.
     */
    private val subscriptions = rx.subscriptions.CompositeSubscription()
    private val provider = AppComponents.getInstance()

    val nextEpisodeLiveData = MutableLiveData<AutoPlayNextEpisodeModel>()

    /**
     * Starts with a fixed title and an empty list, so observers get a value before any request
     * completes. loadTryThis then replaces the title with a string resource.
     */
    val tryThisLiveData = MutableLiveData(Pair("Try This", emptyList<EditorialItem>()))

    /**
     * Set to true by loadTryThis when its request fails.
     */
    private val errorLiveData = MutableLiveData<Boolean>()

    val titleLiveData = MutableLiveData<String>()
    val subtitleLiveData = MutableLiveData<String>()
    val descriptionLiveData = MutableLiveData<String>()

    private val nextEpisodeRepository: AutoPlayNextEpisodeRepository

    init {

        // fetchNextEpisode depends on this repository, built from the login repository and a
        // Retrofit service.
        nextEpisodeRepository = AutoPlayNextEpisodeRepositoryImpl(
            provider.loginRepository,
            AppComponents.getAppManager().retrofit.create(AutoPlayNextEpisodeService::class.java)
        )

        // The instance is not kept
        TryThisEditorialsRepository(
            provider.loginRepository,
            AppComponents.getAppManager().retrofit.create(TryThisEditorialsService::class.java)
        )
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        subscriptions.unsubscribe()
    }

    fun loadTryThis(videoId: String) {
        val tryThisSubscriber = object : SingleSubscriber<List<EditorialGroup>>() {
            override fun onSuccess(editorialGroup: List<EditorialGroup>) {
                val tryThisTitle = getApplication<Application>().resources.getString(ResourceIds.auto_play_try_this)
                // Only the items of the first group are used; no group gives an empty list.
                tryThisLiveData.setValue(Pair(tryThisTitle, editorialGroup.firstOrNull()?.items ?: emptyList()))
            }

            // The RxJava 1 signature allows a null error, so the message is read with a safe call;
            // tryThisLiveData keeps its previous value.
            override fun onError(e: Throwable?) {
                Timber.d("Error occurred Try This editorial group list  %s", e?.message)
                errorLiveData.setValue(true)
            }
        }

        // Like loadNextEpisode, the returned subscription is kept, so onCleared reaches this
        // request.
        subscriptions.add(AppComponents.getInstance()
            .createCatchupRepository().getSimilarEditorials(videoId)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .subscribe(tryThisSubscriber))

    }

    /**
     * Picks the display value by item type: "Video" reads key "value" from attributes[0],
     * "Program" reads it from attributes[1], and any other type gives "". The chosen attribute
     * must exist and be a LinkedHashMap, or the index or cast throws. A missing key yields null,
     * which the string template renders as "null".
     */
    fun getEditorialValue(editorialItem: EditorialItem): String {
        return when (editorialItem.type) {
            "Video" -> {
                val value = (editorialItem.attributes[0] as LinkedHashMap<*, *>)["value"]
                "$value"
            }
            "Program" -> {
                val value = (editorialItem.attributes[1] as LinkedHashMap<*, *>)["value"]
                "$value"
            }
            else -> ""
        }
    }

    /**
     * Returns the repository's Single without subscribing and adds no subscribeOn; loadNextEpisode
     * only adds observeOn for the main thread.
     */
    fun fetchNextEpisode(id: String): Single<AutoPlayNextEpisodeModel> {
        return nextEpisodeRepository.getNextAutoPlayInfo(id)
    }

    /**
     * Observers get the model on success and null on failure, since logNextEpisodeError clears the
     * value.
     */
    fun loadNextEpisode(id: String) {
        val nextEpisodeSubscriber = object : DisposableSingleObserver<AutoPlayNextEpisodeModel>() {
            override fun onSuccess(autoPlayNextEpisodeModelResponse: AutoPlayNextEpisodeModel) {
                nextEpisodeLiveData.setValue(autoPlayNextEpisodeModelResponse)
            }

            override fun onError(throwable: Throwable) {
                logNextEpisodeError(throwable)
            }
        }

        // subscribeWith returns the observer itself, which is a Disposable, so it can be added to
        // disposables directly.
        disposables.add(fetchNextEpisode(id)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeWith(nextEpisodeSubscriber))
    }

    /**
     * Example: a message of "HTTP 404 Not Found" clears the LiveData without logging, while a null
     * message makes the check false-not-true and is logged as null.
     */
    private fun logNextEpisodeError(throwable: Throwable) {
        nextEpisodeLiveData.setValue(null)
        if (throwable.message?.contains("404") != true) {
            Timber.d(
                "Auto Play Next Episode API call fails with %s",
                throwable.message
            )
        }
    }

    /**
     * The subtitle is "" when attributes is null or empty; otherwise getEditorialValue picks it by
     * item type.
     */
    fun updateFromEditorial(editorialItem: EditorialItem) {
        titleLiveData.setValue(editorialItem.contentId.toString())
        if (editorialItem.attributes.isNullOrEmpty()) {
            subtitleLiveData.setValue("")
        } else {
            subtitleLiveData.setValue(getEditorialValue(editorialItem))
        }
        descriptionLiveData.setValue(editorialItem.heading.toString())
    }
}
