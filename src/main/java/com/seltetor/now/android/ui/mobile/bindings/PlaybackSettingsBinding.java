/*
 * Binds the playback settings screen under a ConstraintLayout root. bind requires four views, the
 * cancel and OK buttons, a ViewPager2 and a TabLayout, and fails with the resource name of the
 * first one missing. Of these, the two buttons are exposed as fields along with the root. inflate
 * builds the fragment_playback_settings layout, attaches it when asked and binds it.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.google.android.material.tabs.TabLayout;

public final class PlaybackSettingsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button okButton;

  private PlaybackSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancelButton,
      @NonNull Button okButton, @NonNull ViewPager2 viewPager, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaybackSettingsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each lookup writes id before its check, so on failure id names the view just searched for.
    // The checks run in the order cancel, OK, pager, tabs.
    missingId: {
      id = Ids.playbackSettingsCancelButton;
      Button cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = Ids.playbackSettingsOkButton;
      Button okButton = rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      id = Ids.playbackSettingsViewPager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      id = Ids.tabLayout;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      // Reached only when all four views exist; the cast throws ClassCastException unless the root
      // is a ConstraintLayout.
      return new PlaybackSettingsBinding((ConstraintLayout) rootView, cancelButton, okButton,
          viewPager, tabLayout);
    }
    // getResourceName gives the package:type/name form, or throws Resources.NotFoundException for
    // an id with no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PlaybackSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root, so the bind below works on it; attaching
    // afterwards requires parent to be non-null.
    View root = inflater.inflate(LayoutIds.fragment_playback_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
