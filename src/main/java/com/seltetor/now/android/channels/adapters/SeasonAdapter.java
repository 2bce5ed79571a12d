/*
 * Lists a show's seasons as text rows, showing each season's short title or, when that is empty,
 * the localized seasons label followed by its number. One position is selected and drawn bold. The
 * adapter is its own holders' click listener, so a click moves the selection, rebinds the old and
 * new rows, then forwards the holder to the optional listener. selectSeason moves the selection to
 * the first season with a given number.
 */
package com.seltetor.now.android.channels.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.SeasonViewHolder;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.pojos.SeasonItem;

import design.feature.app.R;

import java.util.ArrayList;
import java.util.List;

public class SeasonAdapter extends RecyclerView.Adapter<SeasonViewHolder> implements BaseViewHolder.OnItemSelectedListener<SeasonViewHolder> {

    /**
     * Starts at 0, so the first season is drawn bold until another one is chosen.
     */
    private int selectedPosition;
    private Typeface selectedTypeface;
    private Typeface normalTypeface;
    private String seasonLabel;

    List<SeasonItem> seasons = new ArrayList<>();
    /**
     * When null, clicks still move the selection but are passed on to nothing else.
     */
    BaseViewHolder.OnItemSelectedListener<SeasonViewHolder> listener = null;

    public SeasonAdapter(Context context, List<SeasonItem> seasons) {
        selectedTypeface = Typeface.create("sans-serif-light", Typeface.BOLD);
        normalTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        seasonLabel = context.getString(R.string.video_seasons_title);
        this.seasons = seasons;
    }

    @Override
    public int getItemCount() {
        return seasons == null ? 0 : seasons.size();
    }

    @Override
    public void onBindViewHolder(SeasonViewHolder viewHolder, int position) {
        SeasonItem season = seasons.get(position);
        viewHolder.season = season;
        // Fallback text, the label followed by a space and the season number, used only when the
        // short title is empty.
        String titleFmt = seasonLabel + " " + season.getSeasonNumber();
        String title = season.getDisplayCollectionShortTitle();
        viewHolder.seasonText.setText(StringUtils.isEmpty(title) ? titleFmt : title);
        // Both branches set the typeface because holders are reused and may still carry the bold
        // style from an earlier row.
        if (position == selectedPosition) {
            viewHolder.seasonText.setTypeface(selectedTypeface, Typeface.BOLD);
        } else {
            viewHolder.seasonText.setTypeface(normalTypeface, Typeface.NORMAL);
        }
    }

    @Override
    public SeasonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_season, viewGroup, false);
        return new SeasonViewHolder(v, this);
    }

    @Override
    public boolean onItemLongSelect(SeasonViewHolder item) {
        return false;
    }

    @Override
    public void onItemSelect(SeasonViewHolder item) {
        setSelectedPosition(item.getPosition());
        if (listener != null) {
            listener.onItemSelect(item);
        }
    }

    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        // Only the previous and new rows rebind, which moves the bold style from one to the other.
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
    }

    public void selectSeason(Integer season) {
        if (seasons != null && season != null) {
            for (int i = 0; i < seasons.size(); i++) {
                // The Integer is unboxed for the comparison; only the first matching season is
                // selected, and with no match the selection stays where it was.
                if (seasons.get(i).getSeasonNumber() == season) {
                    setSelectedPosition(i);
                    break;
                }
            }
        }
    }

}
