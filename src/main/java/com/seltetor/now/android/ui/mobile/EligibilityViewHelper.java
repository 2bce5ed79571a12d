/*
 * A single static call toggles the eligibility screen, and its boolean result tells the caller
 * which route was taken.
 */
package com.seltetor.now.android.ui.mobile;

import android.view.View;
import android.view.ViewStub;

/**
 * Shows or hides the eligibility layout, inflating its stub when needed.
 */

public class EligibilityViewHelper {
    /**
     * Returns true for a null rootView (nothing happens) or when eligibility_layout was found and
     * set. Returns false after the stub route, even when no stub exists. A hide request still
     * inflates the stub, and the later setVisibility on the stub applies to the inflated view.
     */
    public static boolean setEligibilityVisible(View rootView, boolean visible) {
        if(rootView == null)
            return true;
        View eligibilityRoot = rootView.findViewById(Ids.eligibility_layout);
        if(eligibilityRoot != null) {
            eligibilityRoot.setVisibility((visible) ? View.VISIBLE : View.GONE);
            return true;
        }
        else {
            //assume that eligibility view is stub;
            ViewStub eligibilityStub = (ViewStub) rootView.findViewById(Ids.no_data_screen_stub);
            if(eligibilityStub != null) {
                eligibilityStub.inflate();
                eligibilityStub.setVisibility((visible) ? View.VISIBLE : View.GONE);
            }
            return false;
        }
    }
}
