/*
 * Shows a list dialog of linked decoders and reports the one tapped. newInstance copies the
 * decoder list into the fragment arguments. onAttach picks where a choice goes: a host activity
 * that implements Listener, held weakly, or else the RemoteRecordingViewModel scoped to the parent
 * fragment. onCreateDialog builds the dialog from the arguments and routes each selection along
 * that path.
 */
package com.seltetor.now.android.ui.mobile.tvguide;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse;
import com.seltetor.now.android.presentation.widgets.RemoteRecordingViewModel;

import shared.ui.core.res.AppStrings;
import shared.ui.core.res.PaletteColors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import m.a.a.a.c_2;

public class DecoderSelectionDialog extends DialogFragment {

    private static final String ARG_DECODER_LIST = "arg_decoder_list";

    private WeakReference<Listener> listenerReference;
    private RemoteRecordingViewModel remoteRecordingViewModel;

    public static DecoderSelectionDialog newInstance(List<LinkedSmartcardsResponse> decoders) {
        Bundle bundle = new Bundle();
        // putParcelableArrayList needs an ArrayList, hence the copy; a null list throws
        // NullPointerException in the ArrayList constructor.
        bundle.putParcelableArrayList(ARG_DECODER_LIST, new ArrayList<>(decoders));
        DecoderSelectionDialog decoderSelectionDialog = new DecoderSelectionDialog();
        decoderSelectionDialog.setArguments(bundle);
        return decoderSelectionDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that implements Listener takes priority, and the view model is looked up
        // only otherwise. If neither applies, both stay null and taps do nothing.
        if (activity != null) {
            if (activity instanceof Listener) {
                // The weak reference does not keep the activity alive. get() can return null,
                // which the click handler checks.
                listenerReference = new WeakReference<>((Listener) activity);
            } else {
                Fragment parent = getParentFragment();
                if (parent != null) {
                    timber.log.Timber.d("Parent is not null");
                    // ViewModelProvider(parent) returns the instance owned by the parent fragment,
                    // so the parent and this dialog share it.
                    remoteRecordingViewModel = new ViewModelProvider(parent).get(RemoteRecordingViewModel.class);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is cleared here; remoteRecordingViewModel keeps its value.
        listenerReference = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the arguments from newInstance: a missing bundle or list throws
        // NullPointerException.
        LinkedSmartcardsResponse[] decoderList = getArguments()
                .getParcelableArrayList(ARG_DECODER_LIST)
                .toArray(new LinkedSmartcardsResponse[0]);
        c_2.b_2<LinkedSmartcardsResponse> builder = new c_2.b_2<>(getActivity(), getString(AppStrings.choose_a_decoder), decoderList);
        builder.p(true);
        builder.v(PaletteColors.app_primary_color);

        c_2 dialog = builder.o();
        dialog.s((c_2.c_3<LinkedSmartcardsResponse>) (index, items, response) -> {
            // A null item is ignored. Only the view-model path calls dismiss() here.
            if (response != null) {
                if (listenerReference != null) {
                    Listener listener = listenerReference.get();
                    if (listener != null) {
                        listener.onDecoderSelected(response);
                    }
                } else if (remoteRecordingViewModel != null) {
                    remoteRecordingViewModel.loadLinkedSmartcards(response);
                    dismiss();
                }
            }
        });
        return dialog;
    }

    public interface Listener {
        void onDecoderSelected(LinkedSmartcardsResponse response);
    }

}
