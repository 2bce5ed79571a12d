package com.seltetor.now.android.ui.mobile.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.l0;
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
    private EventDetailsViewModel viewModel;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private ImageView emptyIcon;

    @Override
    public View K2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_manage_reminders, container, false);
    }

    @Override
    public void f3(View view, Bundle savedInstanceState) {
        super.f3(view, savedInstanceState);

        recyclerView = view.findViewById(Ids.recycler_view_manager_reminders);
        final Drawable divider = androidx.core.content.a.f(K3(), Drawables.list_item_divider);
        recyclerView.h(new DrawableDividerItemDecoration(divider));

        emptyText = view.findViewById(Ids.manage_reminders_empty_text);
        emptyIcon = view.findViewById(Ids.manage_reminders_empty_icon);

        adapter = new ReminderAdapter(u1());
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        viewModel = new l0(J3()).a(EventDetailsViewModel.class);
        observeEventDetails();
    }

    @Override
    public void W2() {
        super.W2();
    }

    @Override
    public void b3() {
        super.b3();
        loadReminders();
    }

    private void updateEmptyState() {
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
        viewModel.getDetails().i(k2(), eventDetailsState -> {
            if (eventDetailsState.getError() != null) {
                timber.log.Timber.v("Error getting reminder details");
            } else {
                selectedEvent = eventDetailsState.getEvent();
                EpgEvent event = ItemMapper.getInstance().toRealmEvent(selectedEvent);
                Navigator navigator = AppComponents.getAppManager().createPreferences(K3());
                navigator.showReminder(event.name, event, event.eventId);
            }
        });
    }

    @Override
    public void onReminderClick(String eventId, View view) {
        viewModel.loadEvent(eventId);
    }

    @Override
    public void onItemRemove(int position) {
        removeReminderAt(position);
    }

    public void removeReminderAt(int position) {
        reminders.remove(position);
        adapter.notifyItemRemoved(position);
        updateEmptyState();
    }
}
