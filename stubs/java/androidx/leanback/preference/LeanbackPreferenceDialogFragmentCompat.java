package androidx.leanback.preference;

import androidx.fragment.app.Fragment;
import androidx.preference.DialogPreference;

/**
 * Stand-in for androidx.leanback:leanback-preference's LeanbackPreferenceDialogFragmentCompat (the
 * library is not served here): a fragment that shows one preference's choices. Its preference is
 * the one whose key the "key" argument holds, found in the target fragment.
 */
public class LeanbackPreferenceDialogFragmentCompat extends Fragment {

    public static final String ARG_KEY = "key";

    private DialogPreference preference;

    public DialogPreference getPreference() {
        if (preference == null) {
            String key = requireArguments().getString(ARG_KEY);
            DialogPreference.TargetFragment target = (DialogPreference.TargetFragment) getTargetFragment();
            preference = target.findPreference(key);
        }
        return preference;
    }
}
