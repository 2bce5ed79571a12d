/*
 * Holds one snapshot of the EPG section list together with the selected section. Like the channel
 * state, it is built through static factories for data, loading and error.
 */
package com.seltetor.now.android.epg;

import com.seltetor.now.android.pojos.EpgSection;
import com.seltetor.now.android.result.Outcome;
import com.seltetor.now.android.utils.Pair;

import java.util.List;

public class EpgSectionsState extends Outcome {

    /**
     * first is the full section list and second is the selected section from it. The field stays
     * null in loading and error states, so callers must null-check getSections().
     */
    private Pair<List<EpgSection>, EpgSection> sectionsPair;

    public static EpgSectionsState ofSections(final List<EpgSection> sections, final EpgSection selection) {
        final EpgSectionsState sectionsState = new EpgSectionsState();
        // Both values go into one pair, so the list and the selection are always published
        // together.
        sectionsState.sectionsPair = new Pair<>(sections, selection);
        return sectionsState;
    }

    public static EpgSectionsState ofLoading() {
        final EpgSectionsState sectionsState = new EpgSectionsState();
        sectionsState.succeeded = true;
        return sectionsState;
    }

    public static EpgSectionsState ofError(final Throwable error) {
        final EpgSectionsState sectionsState = new EpgSectionsState();
        sectionsState.error = error;
        return sectionsState;
    }

    public Pair<List<EpgSection>, EpgSection> getSections() {
        return sectionsPair;
    }
}
