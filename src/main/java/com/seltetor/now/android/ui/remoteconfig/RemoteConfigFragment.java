/*
 * Displays the current flags from FlagsViewModel as a list of key/value rows. onCreateView creates
 * the list and its adapter, and onActivityCreated, which runs after it, starts observing the flags
 * and submits each new map as a list of entries. The adapter therefore exists before the first
 * emission reaches submitEntries. Every resume also shows a short hint toast.
 */
package com.seltetor.now.android.ui.remoteconfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.ui.IdRes;
import com.seltetor.now.android.ui.LayoutIds;
import com.seltetor.now.android.ui.StringRes;
import com.seltetor.now.android.viewmodels.FlagsViewModel;

import java.util.ArrayList;
import java.util.Map;

public class RemoteConfigFragment extends Fragment {

    private RemoteConfigAdapter adapter;


    public static RemoteConfigFragment newInstance() {
        return new RemoteConfigFragment();
    }

    private void submitEntries(Map<String, String> entries) {
        // The entry set is copied into a new list on each emission, so rows follow the map's
        // iteration order.
        adapter.submitList(new ArrayList<>(entries.entrySet()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProvider(this) scopes the model to this fragment, so it survives configuration
        // changes but is not shared with the host activity.
        final FlagsViewModel viewModel = new ViewModelProvider(this).get(FlagsViewModel.class);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so no
        // emission reaches the adapter of a torn-down view.
        viewModel.getFlags().observe(getViewLifecycleOwner(), this::submitEntries);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(LayoutIds.remote_config_fragment, container, false);
        final RecyclerView list = root.findViewById(IdRes.remote_list);
        list.setAdapter(adapter = new RemoteConfigAdapter());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hint toast appears every time onResume() runs.
        Toast.makeText(getContext(), StringRes.remote_config_hint, Toast.LENGTH_SHORT).show();
    }
}
