/*
 * Fills a developer statistics panel with the bitrate, channel count, resolution and frame rate
 * taken from ExoPlayer Formats, but only while developer mode is on. The constructor finds the
 * five text views inside the given root view and takes the preferences from a global holder once.
 * Each update re-reads the flag. updateVisibility shows or hides the whole panel from the same
 * flag, so a caller must call it after the flag changes to keep the panel in step.
 */
package com.seltetor.now.android.stats;

import android.view.View;
import android.widget.TextView;

import com.seltetor.now.settings.repository.AppPreferences;
import com.google.android.exoplayer2.Format;

import app.network.di.AnalyticsConfigHolder;
import shared.ui.resources.R;

import java.util.Locale;

public class PlayerStatsView {
    private TextView videoBitrateView;
    private TextView audioBitrateView;
    private TextView videoResolutionView;
    private TextView audioChannelsView;
    private TextView fpsView;

    private View view;
    private AppPreferences settingsRepository;

    public PlayerStatsView(View view) {
        this.view = view;

        audioBitrateView = view.findViewById(R.id.stats_audio_bitrate);
        videoBitrateView = view.findViewById(R.id.stats_video_bitrate);
        videoResolutionView = view.findViewById(R.id.stats_video_resolution);
        audioChannelsView = view.findViewById(R.id.stats_audio_channels);
        fpsView = view.findViewById(R.id.stats_fps);

        settingsRepository = AnalyticsConfigHolder.INSTANCE.getAppPreferences();
    }

    // Formats a value with SI (decimal) or binary unit prefixes.
    private String formatBytes(long value, boolean decimal) {
        // Values below the threshold print as plain bytes, so an unset bitrate of Format.NO_VALUE
        // (-1) shows as "-1 B". exp is the power of the threshold: decimal 2,500,000 gives exp 2,
        // prefix "M" and "2.5 MB", while binary 2048 gives exp 1, "Ki" and "2.0 KiB".
        int threshold = decimal ? 1000 : 1024;
        if (value < threshold)
            return value + " B";
        int exp = (int) (Math.log(value) / Math.log(threshold));
        String units = decimal ? "kMGTPE" : "KMGTPE";
        if (exp - 1 < units.length()) {
            String pre = units.charAt(exp - 1)
                                             + (decimal ? "" : "i");
            // Locale.US keeps "." as the decimal separator whatever the device locale.
            return String.format(Locale.US, "%.1f %sB", value / Math.pow(threshold, exp), pre);
        }
        return "" + value;
    }

    public void updateAudioStats(Format format) {
        // With developer mode off the views keep their previous text; nothing is cleared.
        if (!settingsRepository.isDeveloperMode()) {
            return;
        }
        audioBitrateView.setText(formatBytes(format.bitrate, true));
        audioChannelsView.setText(String.valueOf(format.channelCount));
    }

    public void updateVideoStats(Format format) {
        if (!settingsRepository.isDeveloperMode()) {
            return;
        }
        videoBitrateView.setText(formatBytes(format.bitrate, true));
        videoResolutionView.setText(videoResolutionView.getContext()
                                            .getString(R.string.player_stats_resolution,
                                                       format.width,
                                                       format.height));
        // frameRate is a float, so a rate of 25 shows as "25.0".
        fpsView.setText(String.valueOf(format.frameRate));
    }

    public void updateVisibility() {
        // GONE removes the panel from layout rather than only hiding it.
        view.setVisibility(settingsRepository.isDeveloperMode() ? View.VISIBLE : View.GONE);
    }
}
