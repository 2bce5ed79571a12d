/*
 * Compares catchup cards by the ids of their program and video, so a list diff can match entries.
 * Contents never count as equal, so every matched card is rebound.
 */
package com.seltetor.now.android.ui.leanback;

import androidx.leanback.widget.DiffCallback;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.pojos.CatchupDetails;

public class CatchupDiffCallback extends DiffCallback<Card> {
    @Override
    public boolean areContentsTheSame(Card oldItem, Card newItem) {
        //always return false
        return false;
    }

    @Override
    public boolean areItemsTheSame(Card oldItem, Card newItem) {
        // Both cards must carry CatchupDetails data or the cast fails. Cards match when both have
        // a program or both lack one, the same holds for video, and any present ids are equal
        // null-safely. Cards with neither a program nor a video also match.
        CatchupDetails first = (CatchupDetails) oldItem.getData();
        CatchupDetails second = (CatchupDetails) newItem.getData();
        if (first.program == null ^ second.program == null) return false;
        if (first.video == null ^ second.video == null) return false;
        if (first.program != null && !StringUtils.equalsNullSafe(first.program.getId(), second.program.getId()))
            return false;
        if (first.video != null && !StringUtils.equalsNullSafe(first.video.getId(), second.video.getId()))
            return false;
        return true;
    }
}
