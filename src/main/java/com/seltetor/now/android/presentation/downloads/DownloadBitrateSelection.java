/*
 * Turns a DASH manifest into per-period lists of audio and video bitrate choices that a user can
 * mark as selected, then sums the chosen sizes and collects their representation keys for
 * download. fromManifest works out each period's duration and hands it to PeriodOptions, which
 * builds BitrateOption entries per adaptation set, sorted by bandwidth, and trims them to one
 * audio pick plus the video picks nearest the configured qualities. Selection state lives in each
 * option's selected flag, which computeSelectedSize and getSelectedKeys read. Only totalSize
 * survives parceling.
 */
package com.seltetor.now.android.presentation.downloads;

import android.os.Parcel;
import android.os.Parcelable;

import app.network.di.AnalyticsConfigHolder;
import com.seltetor.now.android.model.videoquality.VideoQuality;
import com.seltetor.now.android.repository.realm.data.DownloadRepresentationKey;
import com.seltetor.now.android.utils.ListUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;

import org.threeten.bp.Duration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadBitrateSelection implements Parcelable {

    /**
     * Set from outside through setTotalSize; nothing here derives it from the periods, and it is
     * the only field written to a Parcel.
     */
    long totalSize;
    List<PeriodOptions> periods = new ArrayList<>();

    public DownloadBitrateSelection() {

    }

    /**
     * Restores only totalSize, so periods stay an empty list after unparceling, and selected size
     * and keys come out as zero and empty.
     */
    protected DownloadBitrateSelection(Parcel in) {
        totalSize = in.readLong();
    }

    public static DownloadBitrateSelection fromManifest(DashManifest manifest) {
        DownloadBitrateSelection selection = new DownloadBitrateSelection();
        for (int index = 0, count = manifest.getPeriodCount(); index < count; index++) {
            Period period = manifest.getPeriod(index);
            // calculate time
            long periodMs = index + 1 == count ? manifest.durationMs - period.startMs : manifest.getPeriod(index + 1).startMs - period.startMs;
            Duration duration = Duration.ofMillis(periodMs);
            PeriodOptions periodOptions = PeriodOptions.createForPeriod(period, duration, index);
            selection.periods.add(periodOptions);
        }

        return selection;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public List<PeriodOptions> getPeriods() {
        return periods;
    }

    /**
     * Sums the precomputed size of every selected option across all periods, audio and video
     * alike; the result is 0 when nothing is selected.
     */
    public long computeSelectedSize() {
        long size = 0L;
        for (PeriodOptions periodOptions : periods) {
            for (BitrateOption option : periodOptions.audioOptions) {
                if (option.selected) {
                    size += option.size;
                }
            }
            for (BitrateOption option : periodOptions.videoOptions) {
                if (option.selected) {
                    size += option.size;
                }
            }
        }
        return size;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keys come out period by period, with audio before video within each, in the order of the
     * option lists.
     */
    public ArrayList<DownloadRepresentationKey> getSelectedKeys() {
        ArrayList<DownloadRepresentationKey> keys = new ArrayList<>();
        for (PeriodOptions periodOptions : periods) {
            for (BitrateOption option : periodOptions.audioOptions) {
                if (option.selected) {
                    keys.add(option.representationKey);
                }
            }

            for (BitrateOption option : periodOptions.videoOptions) {
                if (option.selected) {
                    keys.add(option.representationKey);
                }
            }
        }
        return keys;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(totalSize);
    }

    public static final Creator<DownloadBitrateSelection> CREATOR = new Creator<DownloadBitrateSelection>() {
        @Override
        public DownloadBitrateSelection createFromParcel(Parcel in) {
            return new DownloadBitrateSelection(in);
        }

        @Override
        public DownloadBitrateSelection[] newArray(int size) {
            return new DownloadBitrateSelection[size];
        }
    };

    public static class PeriodOptions {
        List<BitrateOption> audioOptions = new ArrayList<>();
        List<BitrateOption> videoOptions = new ArrayList<>();

        private static PeriodOptions createForPeriod(Period period, Duration duration, int periodIndex) {
            PeriodOptions options = new PeriodOptions();

            String periodId = period.id;
            // setIndex counts every adaptation set, including the skipped non-audio, non-video
            // ones, so each key keeps the set's position in the manifest.
            for (int setIndex = 0; setIndex < period.adaptationSets.size(); setIndex++) {
                AdaptationSet set = period.adaptationSets.get(setIndex);
                if (set.type != C.TRACK_TYPE_AUDIO && set.type != C.TRACK_TYPE_VIDEO) {
                    // we are only interested in audio and video
                    continue;
                }

                List<BitrateOption> allOptions = new ArrayList<>();

                for (int representationIndex = 0; representationIndex < set.representations.size(); representationIndex++) {
                    Representation representation = set.representations.get(representationIndex);

                    BitrateOption bitrateOption = new BitrateOption();
                    bitrateOption.bandwidth = representation.format.bitrate;
                    bitrateOption.selected = false;
                    // Size is bitrate times whole seconds, because getSeconds drops the fraction:
                    // 2000000 over a 60.9 s period gives 120000000.
                    bitrateOption.size = bitrateOption.bandwidth * duration.getSeconds();
                    bitrateOption.representationKey = new DownloadRepresentationKey(periodIndex, setIndex, representationIndex,
                            set.type, representation.format.bitrate);

                    allOptions.add(bitrateOption);
                }

                // Ascending bandwidth order means ties in pickClosestBitrates go to the lower
                // bandwidth, because only a strictly smaller difference replaces the current best.
                Collections.sort(allOptions, new Comparator<BitrateOption>() {
                    @Override
                    public int compare(BitrateOption o1, BitrateOption o2) {
                        return Long.compare(o1.bandwidth, o2.bandwidth);
                    }
                });

                // each audio set keeps a single sampled option, video keeps the options closest to the configured qualities
                if (set.type == C.TRACK_TYPE_AUDIO) {
                    options.audioOptions.addAll(ListUtils.sampleEvenly(allOptions, 1));
                } else {
                    // Assigned rather than appended, so with several video sets the list holds the
                    // picks of the last one processed.
                    options.videoOptions = pickClosestBitrates(allOptions);
                }

            }
            return options;
        }

        /**
         * Returns at most one option per configured quality, in the order of the qualities, not
         * bandwidth. allOptions is modified in place.
         */
        private static List<BitrateOption> pickClosestBitrates(List<BitrateOption> allOptions) {
            // For each configured quality, a linear scan finds the option with the smallest
            // absolute bandwidth difference.
            List<VideoQuality> videoQualities = AnalyticsConfigHolder.getInstance().getVideoQualities();

            List<BitrateOption> closestOptions = new ArrayList<>();

            for (VideoQuality videoQuality : videoQualities) {
                long mediaBandwidth = videoQuality.getValue();

                long closestDifference = Long.MAX_VALUE;
                // MIN_VALUE marks that no option was seen, which happens once allOptions is empty;
                // that quality then adds nothing.
                int closestIndex = Integer.MIN_VALUE;
                for (int i = 0; i < allOptions.size(); i++) {
                    long difference = Math.abs(allOptions.get(i).bandwidth - mediaBandwidth);

                    if (difference < closestDifference) {
                        closestDifference = difference;
                        closestIndex = i;
                    }
                }

                if (closestIndex != Integer.MIN_VALUE) {
                    closestOptions.add(allOptions.get(closestIndex));
                    // Removing the pick stops two qualities claiming the same option. With options
                    // 500000, 1000000 and 3000000 and qualities 1200000 then 1100000, the first
                    // quality takes 1000000 and the second falls back to 500000.
                    allOptions.remove(closestIndex);
                }
            }

            return closestOptions;
        }

        public List<BitrateOption> getAudioOptions() {
            return audioOptions;
        }

        public List<BitrateOption> getVideoOptions() {
            return videoOptions;
        }
    }

    /**
     * One downloadable representation: its key, bitrate, estimated size and whether the user chose
     * it. selected starts false, and only setSelected changes it.
     */
    public static class BitrateOption {
        DownloadRepresentationKey representationKey;
        long bandwidth;
        long size;
        boolean selected;

        public long getBandwidth() {
            return bandwidth;
        }

        public long getSize() {
            return size;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
