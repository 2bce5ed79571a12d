/*
 * Shows a guided-step message screen with a title, a description and up to two actions, each tied
 * to a Runnable. showMessage fills a MessageDialogBuilder, adds the built fragment to the given
 * container, and reports to tracking. It sends the exception when one is given, or else the
 * description text. onCreateActions turns non-empty action texts into actions with ids 1 and 2.
 * onGuidedActionClicked maps the clicked id back to its Runnable and then closes the guided steps.
 */
package com.seltetor.now.android.ui.leanback;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.seltetor.now.android.AppComponents;

import java.util.List;

public class GuidedMessageFragment extends  GuidedStepSupportFragment {

    private String title, description,firstActionText, secondActionText;
    private Runnable firstActionListener, secondActionListener;

    public GuidedMessageFragment() {

    }

    /**
     * With the empty constructor every field stays null, so onCreateActions adds no actions and the guidance
     * shows no text.
     */
    @SuppressLint("ValidFragment")
    public GuidedMessageFragment(String title, String description, String firstActionText,
                          String secondActionText, Runnable firstActionListener, Runnable secondActionListener) {

        this.title = title;
        this.description = description;
        this.firstActionText = firstActionText;
        this.secondActionText = secondActionText;
        this.firstActionListener = firstActionListener;
        this.secondActionListener = secondActionListener;

    }

    /**
     * The parameters come with the second action before the first, so callers must pair each text
     * with its own Runnable. String.valueOf turns a null description into the text "null", both on
     * screen and in the tracked message.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showMessage(
            FragmentManager fragmentManager, String title, CharSequence description,
            String secondActionText, Runnable secondActionListener, String firstActionText,
            Runnable firstActionListener, int resourceContainer, Throwable throwable) {

        MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder();
        messageDialogBuilder.setTitle(title);
        messageDialogBuilder.setDescription(String.valueOf(description));
        messageDialogBuilder.setSecondActionText(secondActionText);
        messageDialogBuilder.setFirstActionText(firstActionText);
        messageDialogBuilder.setSecondActionListener(secondActionListener);
        messageDialogBuilder.setFirstActionListener(firstActionListener);

        GuidedStepSupportFragment.add(fragmentManager, messageDialogBuilder.build(), resourceContainer);

        if (throwable != null) {
            AppComponents.getAppManager().requireTrackingManager().trackException(throwable);
        } else {
            AppComponents.getAppManager().requireTrackingManager().trackErrorMessage(String.valueOf(description), "");
        }

    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Actions with empty or null text are left out. Ids 1 and 2 mark first and second for onGuidedActionClicked.
        if(!TextUtils.isEmpty(firstActionText)) {
            GuidedAction.Builder firstAction = new GuidedAction.Builder(getActivity())
                    .id(1L);
            firstAction.title(firstActionText);
            actions.add(firstAction.build());
        }
        if(!TextUtils.isEmpty(secondActionText)) {
            GuidedAction.Builder secondAction = new GuidedAction.Builder(getActivity())
                    .id(2L);
            secondAction.title(secondActionText);
            actions.add(secondAction.build());
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // A null title or description is passed through unchanged. The breadcrumb is an empty
        // string and no icon is shown.
        return new GuidanceStylist.Guidance(title, description, "", null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Any action whose id is not 1 runs the second listener. A null listener is skipped, and
        // finishGuidedStepSupportFragments runs in every case.
        if(1 == action.getId()) {
            if (firstActionListener != null) {
                firstActionListener.run();
            }
        }else if(secondActionListener != null) {
            secondActionListener.run();
        }
        finishGuidedStepSupportFragments();
    }
}
