package com.seltetor.now.android.stats;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.seltetor.now.android.model.videoquality.VideoQuality;
import com.seltetor.now.settings.repository.AppPreferences;

import app.network.di.NetworkModule;

import java.util.List;

import timber.log.Timber;
/**
 * View model for renditions and bitrate
 */
public class VideoQualityViewModel extends ViewModel {

    private MutableLiveData<Long> bitrateLiveData = new MutableLiveData<>();

    private MutableLiveData<VideoQuality> qualityLiveData = new MutableLiveData<>();

    private final AppPreferences settingsRepository;

    /**
     * Instance field initializers run before this body, so bitrateObserver already exists when it
     * is passed to observeForever below.
     */
    public VideoQualityViewModel() {
        settingsRepository = NetworkModule.AnalyticsConfigHolder.provideSettingsRepository();
        // The starting value is the stored choice, read through getMaxBitrateSetting.
        bitrateLiveData.setValue(settingsRepository.getMaxBitrateSetting());

        getBitrateLiveData().observeForever(bitrateObserver);
    }

    /**
     * Every non-null bitrate is written back through setMaxBitrateSetting, and nulls are skipped.
     */
    private Observer<Long> bitrateObserver = new Observer<Long>() {
        @Override
        public void onChanged(Long bitrate) {
            if (bitrate != null) {
                Timber.v("bitrate onChanged: %d", bitrate);
                settingsRepository.setMaxBitrateSetting(bitrate);
            }
        }
    };

    /**
     * The observer attached in the constructor is detached only here.
     */
    @Override
    protected void onCleared() {
        getBitrateLiveData().removeObserver(bitrateObserver);
        super.onCleared();
    }

    public List<VideoQuality> getAvailableQualities() {
        return settingsRepository.getVideoQualities();
    }

    public MutableLiveData<Long> getBitrateLiveData() {
        return bitrateLiveData;
    }

    /**
     * Returns null until setQuality has been called.
     */
    public VideoQuality getQuality() {
        return qualityLiveData.getValue();
    }

    public Long getBitrate() {
        return bitrateLiveData.getValue();
    }

    public void setBitrate(Long bitrate) {
        bitrateLiveData.setValue(bitrate);
    }

    public void setQuality(VideoQuality quality) {
        qualityLiveData.setValue(quality);
    }
}
