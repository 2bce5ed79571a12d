/*
 * Lists saved reminders and opens the TV guide item for a tapped one. Reminders are reloaded from
 * ReminderScheduler on every resume, and an empty message and icon replace the list whenever there
 * are none. A tap sets awaitingDetails and asks the activity-scoped EventDetailsViewModel to load
 * the event. The observer acts only while that flag is set: it maps the returned event and
 * navigates. Removing an item drops it from the in-memory list and updates the adapter and the
 * empty state.
 */
package com.seltetor.now.android.ui.mobile.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.download.storage.ReminderScheduler;
import com.seltetor.now.android.pojos.Reminder;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.presentation.widgets.DrawableDividerItemDecoration;
import com.seltetor.now.android.repository.realm.data.EpgEvent;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.tvguide.ReminderAdapter;
import com.seltetor.now.android.utils.ItemMapper;
import com.seltetor.now.android.utils.Navigator;
import com.seltetor.now.android.viewmodels.EventDetailsViewModel;

import java.util.List;

public class ManageRemindersFragment extends Fragment implements ReminderAdapter.OnReminderActionListener {

    ReminderAdapter adapter;
    List<Reminder> reminders;
    private EventDto selectedEvent;
    /**
     * Set by a tap and cleared by the first details update; LiveData hands its last value to a new
     * observer, so without this flag a recreated view would navigate again to a stale event.
     */
    private boolean awaitingDetails;
    private EventDetailsViewModel viewModel;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private ImageView emptyIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_manage_reminders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(Ids.recycler_view_manager_reminders);
        final Drawable divider = androidx.core.content.ContextCompat.getDrawable(requireContext(), Drawables.list_item_divider);
        recyclerView.addItemDecoration(new DrawableDividerItemDecoration(divider));

        emptyText = view.findViewById(Ids.manage_reminders_empty_text);
        emptyIcon = view.findViewById(Ids.manage_reminders_empty_icon);

        adapter = new ReminderAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        // Scoped to the activity, so the details state outlives this fragment's view.
        viewModel = new ViewModelProvider(requireActivity()).get(EventDetailsViewModel.class);
        observeEventDetails();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up reminders that were added or removed while the user
        // was away.
        loadReminders();
    }

    private void updateEmptyState() {
        // A null list from the scheduler is treated the same as an empty one.
        if (reminders == null || reminders.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void loadReminders() {
        reminders = ReminderScheduler.getAllReminders();
        refreshList();
    }

    private void refreshList() {
        updateEmptyState();
        adapter.setReminders(reminders);
    }

    private void observeEventDetails() {
        // Bound to the view lifecycle, so updates stop when the view is destroyed.
        viewModel.getDetails().observe(getViewLifecycleOwner(), eventDetailsState -> {
            if (!awaitingDetails) {
                return;
            }
            awaitingDetails = false;
            if (eventDetailsState.getError() != null) {
                // Errors are only logged; since awaitingDetails is already cleared, the user has
                // to tap again.
                timber.log.Timber.v("Error getting reminder details");
            } else {
                selectedEvent = eventDetailsState.getEvent();
                EpgEvent event = ItemMapper.getInstance().toRealmEvent(selectedEvent);
                Navigator navigator = AppComponents.getAppManager().getNavigator(requireContext());
                navigator.openTvGuideItem(event.name, event, event.eventId);
            }
        });
    }

    @Override
    public void onReminderClick(String eventId, View view) {
        awaitingDetails = true;
        viewModel.loadEvent(eventId);
    }

    @Override
    public void onItemRemove(int position) {
        removeReminderAt(position);
    }

    /**
     * position must fall within the list loaded by loadReminders, or remove throws
     * IndexOutOfBoundsException; only the in-memory list changes here.
     */
    public void removeReminderAt(int position) {
        reminders.remove(position);
        adapter.notifyItemRemoved(position);
        updateEmptyState();
    }
}
