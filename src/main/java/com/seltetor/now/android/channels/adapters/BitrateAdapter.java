/*
 * Lists the downloadable video bitrate options as radio-button rows, each showing a quality name
 * and an estimated size. The constructor sorts the given qualities by value and loads five
 * localized classification names. setSelection then gathers every period's video options from a
 * download selection, sorts them by bandwidth and refreshes the list. Rows pair the two lists by
 * position, so the i-th lowest-bandwidth option shows the i-th lowest quality's classification.
 * Radio-button clicks go to the listener given through setListener.
 */
package com.seltetor.now.android.channels.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.model.videoquality.VideoQuality;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.presentation.downloads.DownloadBitrateSelection;
import com.seltetor.now.android.utils.FileUtils;

import design.feature.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BitrateAdapter extends RecyclerView.Adapter<BitrateAdapter.BitrateViewHolder> {

    private DownloadBitrateSelection selectedBitrate;
    /**
     * Set from the selection's computeSelectedSize() in setSelection and added to every option's
     * size when a row is bound.
     */
    private long durationSeconds;
    private String lowestLabel;
    private String lowLabel;
    private String mediumLabel;
    private String highLabel;
    private String highestLabel;
    private BaseViewHolder.OnItemSelectedListener listener;
    /**
     * Filled only by setSelection, which appends to it and keeps it in ascending bandwidth order
     * so that row i lines up with videoQualities index i.
     */
    private List<DownloadBitrateSelection.BitrateOption> bitrateItems = new ArrayList<>();
    private List<VideoQuality> videoQualities;

    public BitrateAdapter(Context context, List<VideoQuality> videoQualities) {
        this.videoQualities = videoQualities;
        // Sorts the caller's list in place, ascending by getValue, so index 0 is the lowest
        // quality; onBindViewHolder relies on this order matching the bandwidth order of
        // bitrateItems.
        Collections.sort(videoQualities, (q1, q2) -> Long.compare(q1.getValue(), q2.getValue()));
        // Localized names that onBindViewHolder compares with each classification to choose a
        // fixed uppercase key.
        this.lowestLabel = context.getString(R.string.bitrate_lowest_classification);
        this.lowLabel = context.getString(R.string.bitrate_low_classification);
        this.mediumLabel = context.getString(R.string.bitrate_medium_classification);
        this.highLabel = context.getString(R.string.bitrate_high_classification);
        this.highestLabel = context.getString(R.string.bitrate_highest_classification);
    }

    @Override
    public int getItemCount() {
        return bitrateItems == null ? 0 : bitrateItems.size();
    }

    @Override
    public void onBindViewHolder(BitrateViewHolder holder, int position) {
        DownloadBitrateSelection.BitrateOption item = bitrateItems.get(position);
        holder.bitrate = item;
        // Takes the quality at the same index as the option, relying on both lists being sorted
        // ascending.
        String classification = videoQualities.get(position).getClassification();
        holder.qualityView.setText(classification);
        // The option size plus the selection's computed size is divided by 8 before formatting;
        // for example 7,900,000 + 100,000 gives 8,000,000, shown as the formatted form of
        // 1,000,000 bytes.
        holder.sizeView.setText(FileUtils.formatBytes((item.getSize() + durationSeconds) / 8));
        // Set on every bind because holders are reused; the listener field is read only when the
        // button is clicked, so a listener set after binding still receives clicks.
        holder.radioButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemSelect(holder);
            }
        });
        // Compares case-insensitively with the localized names and stores a language-independent
        // key; when none match, qualityLabel keeps whatever value the reused holder had before.
        if (classification.equalsIgnoreCase(lowestLabel)) {
            holder.qualityLabel = "LOWEST";
        } else if (classification.equalsIgnoreCase(lowLabel)) {
            holder.qualityLabel = "LOW";
        } else if (classification.equalsIgnoreCase(mediumLabel)) {
            holder.qualityLabel = "MEDIUM";
        } else if (classification.equalsIgnoreCase(highLabel)) {
            holder.qualityLabel = "HIGH";
        } else if (classification.equalsIgnoreCase(highestLabel)) {
            holder.qualityLabel = "HIGHEST";
        }
    }

    @Override
    public BitrateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.download_video_bitrate_list_row, viewGroup, false);
        // The holder receives the listener held at creation time, so setListener should run before
        // rows are created.
        return new BitrateViewHolder(v, listener);
    }

    public void setSelection(DownloadBitrateSelection selectedBitrate) {
        this.selectedBitrate = selectedBitrate;
        this.durationSeconds = selectedBitrate.computeSelectedSize();
        // Appends the video options of every period; the list is not cleared first, so each call
        // adds to the existing rows.
        for (DownloadBitrateSelection.PeriodOptions period : selectedBitrate.getPeriods()) {
            bitrateItems.addAll(period.getVideoOptions());
        }
        // Ascending bandwidth, to line up with the ascending quality order set up in the
        // constructor.
        Collections.sort(bitrateItems, (bitrate1, bitrate2) -> Long.compare(bitrate1.getBandwidth(), bitrate2.getBandwidth()));
        notifyDataSetChanged();
    }

    public void setListener(BaseViewHolder.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public class BitrateViewHolder extends BaseViewHolder<BitrateViewHolder> {
        public DownloadBitrateSelection.BitrateOption bitrate;
        TextView qualityView;
        TextView sizeView;
        RadioButton radioButton;
        public String qualityLabel;

        BitrateViewHolder(View v, OnItemSelectedListener<BitrateViewHolder> listener) {
            super(v, listener);
            // Registers the holder as the whole row's click listener; the click handling itself
            // belongs to BaseViewHolder together with the listener passed to super.
            v.setOnClickListener(this);
            sizeView = v.findViewById(R.id.download_bitrate_size);
            qualityView = v.findViewById(R.id.download_video_bitrate_quality);
            radioButton = v.findViewById(R.id.download_video_bitrate_radio);
        }

    }

    /**
     * Callback for a chosen bitrate, carrying the selection, a quality string, the video and an
     * existing flag; nothing in this adapter calls it.
     */
    public interface BitrateListener {
        void onBitrateSelected(DownloadBitrateSelection selection,
                               String quality,
                               VideoItem item,
                               Boolean existing);
    }
}
