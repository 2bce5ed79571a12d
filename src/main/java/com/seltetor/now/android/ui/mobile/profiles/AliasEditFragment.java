/*
 * Lets the user type a profile name and returns it to the calling activity. The starting alias is
 * read from the host activity's intent. On Done the name goes back trimmed, under the same extra
 * key, with RESULT_OK; Cancel finishes without setting a result. onCreateView wires the views and
 * buttons. onActivityCreated then fills in the hint and the text, and that setText also runs the
 * text watcher, which sets the Done button's enabled state.
 */
package com.seltetor.now.android.ui.mobile.profiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.ui.SimpleTextWatcher;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.network.di.NetworkModule;

/**
 * Edit the profile name.
 *
 */
public class AliasEditFragment extends Fragment {
    private TextInputLayout aliasLayout;
    private TextInputEditText aliasEditText;

    private TextView aliasHintView;

    public static AliasEditFragment newInstance() {
        return new AliasEditFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing extra gives null, which is treated as empty: the enter-your-name hint is shown
        // and the cursor is not moved.
        String alias = requireActivity().getIntent().getStringExtra("profile.alias.edit.fragment.alias");
        boolean empty = StringUtils.isEmpty(alias);

        aliasHintView.setText(empty ? Strings.profile_hint_enter_your_name : Strings.profile_hint_edit_your_name);
        aliasEditText.setText(alias);
        if (!empty) {
            // Places the cursor after the existing name. Example: for "Ann" the selection is set
            // to 3.
            aliasEditText.setSelection(alias.length());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.fragment_alias_edit_profile, container, false);
        view.setBackground(NetworkModule.AnalyticsConfigHolder.getInstance().getBackgroundDrawable());
        final Button doneButton = view.findViewById(Ids.profile_alias_edit_done_button);
        final Button cancelButton = view.findViewById(Ids.profile_alias_edit_cancel_button);

        aliasHintView = view.findViewById(Ids.profile_alias_edit_hint_text_view);

        aliasEditText = view.findViewById(Ids.profile_alias_edit_alias_text_view);
        aliasEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Done is enabled only when the trimmed text is non-empty, and each edit clears
                // any earlier error.
                doneButton.setEnabled(!StringUtils.isEmpty(s.toString().trim()));
                aliasLayout.setError(null);
            }
        });
        // Assigned after the watcher is added. This is fine because the watcher runs only on later
        // text changes, and by then this field is set.
        aliasLayout = view.findViewById(Ids.profile_alias_edit_alias_layout);

        aliasEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        doneButton.setOnClickListener(v -> {
            // Emptiness is checked again on click; when the text is empty, an error is shown on
            // the layout instead of finishing.
            if (StringUtils.isEmpty(aliasEditText.getText())) {
                aliasLayout.setError(getString(Strings.profile_edit_empty_name_error));
            } else {
                AppComponents.getAppManager().getAnalytics().trackEvent("", "Done", "Profile Alias Edit");
                Intent data = new Intent();
                // The trimmed name goes back under the same key as the input extra. Example: "
                // Ann " is returned as "Ann".
                data.putExtra("profile.alias.edit.fragment.alias", aliasEditText.getText().toString().trim());
                requireActivity().setResult(Activity.RESULT_OK, data);
                requireActivity().finish();
            }
        });

        // Cancel sets no result, so the caller receives RESULT_CANCELED.
        cancelButton.setOnClickListener(v -> {
            AppComponents.getAppManager().getAnalytics().trackEvent("", "Cancel", "Profile Alias Edit");
            requireActivity().finish();
        });
        return view;
    }
}
