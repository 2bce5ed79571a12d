/*
 * Builds a dialog that lists the video qualities from the shared config holder and, on a tap,
 * updates which bitrate options in the download selection are selected. newInstance packs the
 * selection, video item and flag into the fragment arguments, and onCreateDialog unpacks them and
 * wires the adapter's tap listener. Only a host activity that implements the catchup view contract
 * gets the callback, and the dialog dismisses itself after every tap.
 */
package com.seltetor.now.android.ui.mobile.catchup;

import android.app.Dialog;
import android.os.Bundle;

import java.util.List;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.channels.adapters.BitrateAdapter;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.model.videoquality.VideoQuality;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.presenter.catchup.CatchupContract;
import com.seltetor.now.android.presentation.downloads.DownloadBitrateSelection;

import app.network.di.AnalyticsConfigHolder;
import com.note.stopwatch.R;

/**
 * Lets the viewer pick the download quality of a video. The chosen option is marked selected in
 * the selection and handed, with its quality label, to the host activity's
 * {@link CatchupContract.View} (the Show Page); the request flag passes through unchanged.
 */
public class BitrateDialogFragment extends DialogFragment {
    private static final String ARG_SELECTION = "bitrate_selection";
    private static final String ARG_ITEM = "video_item";
    private static final String ARG_IS_SHOW = "is_show";

    /**
     * The values go in the arguments Bundle, not in fields, because a fragment the system
     * recreates is rebuilt with its no-argument constructor and gets only its Bundle back.
     */
    public static BitrateDialogFragment newInstance(DownloadBitrateSelection selection, VideoItem item, boolean isShow) {
        BitrateDialogFragment fragment = new BitrateDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SELECTION, selection);
        args.putParcelable(ARG_ITEM, item);
        args.putBoolean(ARG_IS_SHOW, isShow);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        DownloadBitrateSelection selection = args.getParcelable(ARG_SELECTION);
        VideoItem item = args.getParcelable(ARG_ITEM);
        boolean isShow = args.getBoolean(ARG_IS_SHOW);

        // The rows come from the global quality list, not from the selection; the selection is
        // only marked and passed on when a row is tapped.
        List<VideoQuality> qualities = AnalyticsConfigHolder.getInstance().getVideoQualities();
        BitrateAdapter adapter = new BitrateAdapter(requireContext(), qualities);
        adapter.setListener(new BaseViewHolder.OnItemSelectedListener<BitrateAdapter.BitrateViewHolder>() {
            @Override
            public void onItemSelect(BitrateAdapter.BitrateViewHolder holder) {
                // Walks the video options of every period and sets the selected flag only on an
                // option that is the very object held by the tapped row. The comparison is by
                // reference, so an equal but distinct option ends up deselected.
                for (DownloadBitrateSelection.PeriodOptions period : selection.getPeriods()) {
                    for (DownloadBitrateSelection.BitrateOption option : period.getVideoOptions()) {
                        option.setSelected(option == holder.bitrate);
                    }
                }
                // If the host does not implement the contract, the options above are still updated
                // and the dialog still closes, but nothing is called on the host.
                if (getActivity() instanceof CatchupContract.View) {
                    // A quality with no fixed label (the settings' "auto") is named by its classification.
                    String label = holder.qualityLabel != null ? holder.qualityLabel : qualities.get(holder.getBindingAdapterPosition()).getClassification();
                    ((CatchupContract.View) getActivity()).onBitrateSelected(selection, label, item, isShow);
                }
                dismiss();
            }

            @Override
            public boolean onItemLongSelect(BitrateAdapter.BitrateViewHolder holder) {
                return false;
            }
        });
        // The adapter gets the same selection instance that the tap handler changes in place.
        adapter.setSelection(selection);

        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);

        // The cancel button has no listener, so cancelling changes no option and calls nothing on
        // the host.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.download_bitrate_dialog_title)
                .setView(list)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
