package androidx.leanback.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Stand-in for androidx.leanback:leanback-preference's LeanbackSettingsFragmentCompat (the library
 * is not served here): a host whose child preference fragments are shown one at a time in its
 * container, each new one stacked on the back stack. The first screen comes from
 * onPreferenceStartInitialScreen.
 */
public abstract class LeanbackSettingsFragmentCompat extends Fragment implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
        PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {

    private static final int CONTAINER_ID = View.generateViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(CONTAINER_ID);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    public abstract void onPreferenceStartInitialScreen();

    public void startPreferenceFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentById(CONTAINER_ID) != null) {
            transaction.addToBackStack(null).replace(CONTAINER_ID, fragment);
        } else {
            transaction.add(CONTAINER_ID, fragment);
        }
        transaction.commit();
    }
}
