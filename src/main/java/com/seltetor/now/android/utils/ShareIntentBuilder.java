/*
 * Builds and launches a plain-text share chooser for a Share. The constructor loads two message
 * arrays and picks a message index from the start time and duration, so share can be called any
 * time after that. share picks the channel array when a non-zero channel number exists and the
 * no-channel array otherwise. It fills the chosen template with the title, channel details and a
 * date text, appends the link, and reports the outcome to the listener.
 */
package com.seltetor.now.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.seltetor.now.android.pojos.Share;

import app.resources.generated.values.AppStrings;
import app.resources.generated.values.ArrayRes;

import logging.api.AppLog;

import org.threeten.bp.temporal.ChronoUnit;

public class ShareIntentBuilder {
  public interface ShareListener {
    void onShareFinished(boolean success);
  }

  private int messageIndex;

  private String[] channelMessages;
  private String[] noChannelMessages;

  private Share share;
  private Context context;
  private ShareListener listener;

  public ShareIntentBuilder(Context context, Share share, ShareListener listener) {
    this.share = share;
    this.context = context;
    loadMessages(context);
    this.listener = listener;

    chooseMessageIndex();
  }

  private void loadMessages(Context context) {
    channelMessages = context.getResources().getStringArray(ArrayRes.share_messages_with_channels_array);
    noChannelMessages = context.getResources().getStringArray(ArrayRes.share_messages_no_channel);
  }

  private void chooseMessageIndex() {
    org.threeten.bp.ZonedDateTime now = org.threeten.bp.ZonedDateTime.now();
    org.threeten.bp.ZonedDateTime tomorrow = now.plusDays(1).truncatedTo(ChronoUnit.DAYS);

    org.threeten.bp.ZonedDateTime startsAt = share.getStartsAt();
    org.threeten.bp.ZonedDateTime startsAtDate = startsAt.truncatedTo(ChronoUnit.DAYS);

    int startingHour = startsAt.getHour();

    // True when startsAt plus the duration in minutes is already in the past.
    boolean isLive = startsAt.plusMinutes(share.getDuration()).isBefore(now);

    // True while the current time falls strictly between the start and the end.
    boolean doNotShareLivulate = startsAt.isBefore(now) && startsAt.plusMinutes(share.getDuration()).isAfter(now);
    // ZonedDateTime.equals also compares zones, so this and isTomorrow match only when startsAt
    // carries the same zone as now.
    boolean isToday = now.truncatedTo(ChronoUnit.DAYS).equals(startsAtDate);

    boolean isTomorrow = tomorrow.equals(startsAtDate);

    // Checked in order, so the first true case wins. A share starting today at 18:00 gets index 2,
    // one starting tomorrow at 09:00 gets index 3, and a later date gets index 5.
    if (isLive) {
      messageIndex = 0;
    } else if (doNotShareLivulate) {
      messageIndex = 6;
    } else if (isToday) {
      if (startingHour >= 17) {
        messageIndex = 2;
      } else {
        messageIndex = 1;
      }
    } else if (isTomorrow) {
      if (startingHour >= 17) {
        messageIndex = 4;
      } else {
        messageIndex = 3;
      }
    } else {
      messageIndex = 5;
    }
  }

  public void share() {
    DateFormatHelper dateFormatHelper = new DateFormatHelper();
    try {
      String date = "";

      // Indexes 0 and 5 use the full day-month-year plus time text; every other index uses only
      // the time.
      if (messageIndex == 0) {
        date = dateFormatHelper.formatShareTitle(context, share.getStartsAt());
      } else if (messageIndex == 5) {
        date = dateFormatHelper.formatShareTitle(context, share.getStartsAt());
      } else {
        date = dateFormatHelper.formatTime(share.getStartsAt());
      }

      String message;
      // Both arrays are read at messageIndex, so each must hold at least seven entries.
      if (share.getChannel() != null && share.getChannel().getNumber() != 0) {
        // Index 6 templates take no date argument.
        if (messageIndex == 6) {
          message = String.format(channelMessages[messageIndex], share.getTitle(), share.getChannel().getName(), share.getChannel().getNumber());
        } else {
          message = String.format(channelMessages[messageIndex], share.getTitle(), share.getChannel().getName(), share.getChannel().getNumber(), date);
        }
      } else {
        if (messageIndex == 6) {
          message = String.format(noChannelMessages[messageIndex], share.getTitle());
        } else {
          message = String.format(noChannelMessages[messageIndex], share.getTitle(), date);
        }
      }

      message += " " + share.getLink();
      Intent smsIntent = new Intent(Intent.ACTION_SEND);

      smsIntent.setType("text/plain");
      smsIntent.putExtra(Intent.EXTRA_TEXT, message);
      smsIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(AppStrings.share_subject_title, share.getTitle()));
      // Needed because the context may not be an Activity.
      smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      context.startActivity(Intent.createChooser(smsIntent, context.getString(AppStrings.share)));
      // Reports success once the chooser starts; it does not wait for the user to pick a target.
      listener.onShareFinished(true);
    } catch (ActivityNotFoundException e) {
      AppLog.warn("No activity found to share with");
      listener.onShareFinished(false);
    }
  }
}
