/*
 * Pushes the state of a CatchupPagesViewModel onto the landscape show page views. Changes arrive
 * by two paths: setViewModel sets the view-model bit, and each of the five LiveData slots sets its
 * own bit through onFieldChange; both paths then lead to a rebind. executeBindings takes and
 * clears mDirtyFlags, then re-registers and reads only the LiveData whose group mask matches. It
 * derives booleans, titles and the channel number, and writes to views only under that same mask.
 * mDirtyFlags is the shared state, and the methods read and change it inside synchronized(this)
 * blocks.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.ChannelMetaItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.ui.mobile.BR;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel;
import com.seltetor.now.android.ui.mobile.loadstate.ButtonBindingAdapter;

/**
 * Binds five LiveData fields of CatchupPagesViewModel to the show page views. Dirty bits 0x1 to
 * 0x10 stand for LiveData slots 0 to 4, 0x40 for a new view model and 0x80 for a full rebind.
 * executeBindings() sets bits from 0x100 upward only while it runs.
 */
public class ShowPagesTvShowsLandBinding extends DetailsObservable  {

    /**
     * There are no included layouts, so mapBindings gets null for the include table.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array. These nine views, in slots 14 to 22, are found
     * by id and passed to the superclass constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(Ids.show_pages_left_pane, 14);
        sViewsWithIds.put(Ids.show_pages_collapsing_toolbar, 15);
        sViewsWithIds.put(Ids.show_pages_channel_icon, 16);
        sViewsWithIds.put(Ids.show_pages_subheading, 17);
        sViewsWithIds.put(Ids.show_pages_description, 18);
        sViewsWithIds.put(Ids.more_like_this_recycler_view, 19);
        sViewsWithIds.put(Ids.show_pages_tab_layout, 20);
        sViewsWithIds.put(Ids.show_pages_view_pager, 21);
        sViewsWithIds.put(Ids.show_pages_toolbar, 22);
    }
    // views
    private final ConstraintLayout rootLayout;
    private final NestedScrollView scrollView;
    private final FrameLayout contentFrame;
    private final Toolbar toolbar;

    /**
     * mapBindings walks the view tree from root and fills an array of 23 slots, indexes 0 to 22,
     * where 22 is the highest slot used (the toolbar id).
     */
    public ShowPagesTvShowsLandBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    /**
     * super() receives the views first, so inherited fields such as favouriteIcon and loadingBar
     * are already set when their tags are cleared below. invalidateAll() comes last, so the first
     * pass runs with every view in place.
     */
    private ShowPagesTvShowsLandBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of LiveData slots. It matches the registrations 0 to 4 in
        // executeBindings() and the cases in onFieldChange.
        super(bindingComponent, root, 5
            , (androidx.recyclerview.widget.RecyclerView) bindings[19]
            , (android.widget.ImageView) bindings[5]
            , (com.google.android.material.appbar.AppBarLayout) bindings[2]
            , (android.widget.ImageView) bindings[16]
            , (TextView) bindings[8]
            , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[15]
            , (android.widget.TextView) bindings[18]
            , (TextView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[17]
            , (com.google.android.material.tabs.TabLayout) bindings[20]
            , (TextView) bindings[9]
            , (androidx.appcompat.widget.Toolbar) bindings[22]
            , (com.seltetor.now.android.views.WrapContentHeightViewPager) bindings[21]
            , (android.widget.Button) bindings[4]
            , (fr.castorflex.android.circularprogressbar.CircularProgressBar) bindings[6]
            , (ProgressBar) bindings[7]
            );
        // Slots 0, 3, 11 and 13 are kept only in this class. Clearing each tag removes the marker
        // mapBindings used to find the view.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.scrollView = (androidx.core.widget.NestedScrollView) bindings[11];
        this.scrollView.setTag(null);
        this.contentFrame = (android.widget.FrameLayout) bindings[13];
        this.contentFrame.setTag(null);
        this.toolbar = (androidx.appcompat.widget.Toolbar) bindings[3];
        this.toolbar.setTag(null);
        this.favouriteIcon.setTag(null);
        this.posterImage.setTag(null);
        this.countText.setTag(null);
        this.descriptionText.setTag(null);
        this.appBar.setTag(null);
        this.metaLayout.setTag(null);
        this.titleText.setTag(null);
        this.playButton.setTag(null);
        this.spinner.setTag(null);
        this.loadingBar.setTag(null);
        // Stores this binding on the root view so the library can find it from the view later.
        setRootTag(root);
        // Replaces the all-ones start value with 0x80. That bit falls in every group mask, so the
        // first executeBindings() reads all five LiveData slots.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. Earlier pending bits can be dropped because 0x80
                // alone opens every group: 0xc1, 0xc2, 0xc4, 0xc8 and 0xd0 all contain it.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any dirty bit is waiting; executeBindings() sets the field back to 0 at
            // its start.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * With 0x40 set, each group fetches its LiveData from the new model and re-registers slots 0
     * to 4, which drops the observers on the old model's LiveData. A null model clears all five
     * registrations and leaves every value at its default. notifyPropertyChanged informs observers
     * of this binding's BR.viewModel property.
     */
    @Override
    public void setViewModel(CatchupPagesViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only BR.viewModel is accepted, and any other id returns false. A value of the wrong type
        // throws ClassCastException on the cast.
        if (BR.viewModel == variableId) {
            setViewModel((com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateLiveDataRegistration in
        // executeBindings(). A true result tells the library the change needs a rebind; ids
        // outside 0 to 4 return false.
        switch (localFieldId) {
            case 0 :
                return onWatchlistedChange((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onCatchupStateChange((MutableLiveData<CatchupPagesViewModel.CatchupState>) object, fieldId);
            case 2 :
                return onEnabledChange((MutableLiveData<Boolean>) object, fieldId);
            case 3 :
                return onWatchButtonTextChange((MutableLiveData<String>) object, fieldId);
            case 4 :
                return onWatchProgressChange((MutableLiveData<Integer>) object, fieldId);
        }
        return false;
    }
    /**
     * Each of these five handlers sets its slot's bit only for BR._all, the field id a LiveData
     * change is reported with. Any other id leaves the flags alone and returns false.
     */
    private boolean onWatchlistedChange(MutableLiveData<Boolean> Watchlisted, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onCatchupStateChange(MutableLiveData<CatchupPagesViewModel.CatchupState> CatchupState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onEnabledChange(MutableLiveData<Boolean> Enabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onWatchButtonTextChange(MutableLiveData<String> WatchButtonText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onWatchProgressChange(MutableLiveData<Integer> WatchProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags in one synchronized block means a change that lands during
        // this pass sets a new bit and triggers another pass, rather than being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CatchupPagesViewModel viewModel = this.viewModel;
        Drawable watchlistDrawable;
        CatchupDetails details;
        boolean notEnabled;
        String channelNumber;
        boolean hasWatchProgress;
        boolean enabled;
        boolean hasProgram;
        String watchButtonText;
        int watchProgress;
        boolean statusInfo;

        // 0xdf is bits 0x1 to 0x10 plus 0x40 and 0x80. The defaults assigned in else branches
        // never reach a view, because each view write below tests the same mask as the group that
        // would have computed its value.
        if ((dirtyFlags & 0xdfL) != 0) {

            // Each group runs when its own slot bit, 0x40 or 0x80 is set. For example, after
            // setViewModel alone (0x40) all five groups run; after only the watchlisted LiveData
            // changes (0x1), only this group runs and the other views keep their values.
            if ((dirtyFlags & 0xc1L) != 0) {
                LiveData watchlistedData = null;
                if (viewModel != null) {
                    // read viewModel.Watchlisted
                    watchlistedData = viewModel.getWatchlistedLive();
                }
                // Re-registers slot 0 on the current LiveData, or unregisters it when the value is
                // null, so onFieldChange case 0 keeps following the live object.
                updateLiveDataRegistration(0, watchlistedData);
                // safeUnbox turns a missing model or an unset value into false, which selects
                // watchlist_plus_icon below; true selects watchlist_tick_icon.
                boolean watchlisted = ViewDataBinding.safeUnbox(watchlistedData != null ? (Boolean) watchlistedData.getValue() : null);
                if ((dirtyFlags & 0xc1L) != 0) {
                    // 0x400 and 0x800 only record the branch taken; nothing later in
                    // executeBindings() reads them.
                    dirtyFlags |= watchlisted ? 0x800L : 0x400L;
                }
                watchlistDrawable = AppCompatResources.getDrawable(favouriteIcon.getContext(),
                        watchlisted ? Drawables.watchlist_tick_icon : Drawables.watchlist_plus_icon);
            } else {
                watchlistDrawable = null;
            }

            if ((dirtyFlags & 0xc2L) != 0) {
                LiveData catchupStateData = null;
                if (viewModel != null) {
                    // read com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupState
                    catchupStateData = viewModel.getCatchupState();
                }
                updateLiveDataRegistration(1, catchupStateData);
                CatchupPagesViewModel.CatchupState catchupState = null;
                if (catchupStateData != null) {
                    catchupState = (CatchupPagesViewModel.CatchupState) catchupStateData.getValue();
                }
                // A null state, whether from a null model, LiveData or value, gives hasProgram
                // false, statusInfo false and no details. Every success-only view then gets false
                // and the title comes out null.
                if (catchupState != null) {
                    details = catchupState.getDetails();
                    statusInfo = catchupState.isSuccess();
                    hasProgram = catchupState.hasProgram();
                } else {
                    hasProgram = false;
                    details = null;
                    statusInfo = false;
                }
                // Exactly one of these bits is set whenever this group runs, and it decides which
                // title lookup runs below: 0x200 for the program title, 0x100 for the video title.
                if ((dirtyFlags & 0xc2L) != 0) {
                    if (hasProgram) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                // Any null along details, channel and number leaves channelNumber null for
                // countText.
                ChannelMetaItem channel = null;
                if (details != null) {
                    channel = details.channel;
                }
                channelNumber = null;
                if (channel != null) {
                    channelNumber = channel.getChannelNumber();
                }
            } else {
                channelNumber = null;
                hasProgram = false;
                details = null;
                statusInfo = false;
            }

            if ((dirtyFlags & 0xc4L) != 0) {
                LiveData enabledData = null;
                if (viewModel != null) {
                    // read viewModel.Enabled
                    enabledData = viewModel.getWatchlistLoadingLive();
                }
                // Slot 2 reads getWatchlistLoadingLive(). Its value drives favouriteIcon and
                // spinner with opposite flags, so exactly one of the two gets true.
                updateLiveDataRegistration(2, enabledData);
                // A null value unboxes to false, which gives the spinner true and the icon false.
                enabled = ViewDataBinding.safeUnbox(enabledData != null ? (Boolean) enabledData.getValue() : null);
                if ((dirtyFlags & 0xc4L) != 0) {
                    // These bits are not read later in executeBindings().
                    if (enabled) {
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x10000L;
                    }
                }
                notEnabled = !enabled;
            } else {
                enabled = false;
                notEnabled = false;
            }

            if ((dirtyFlags & 0xc8L) != 0) {
                LiveData watchButtonTextData = null;
                if (viewModel != null) {
                    // read viewModel.WatchButtonText
                    watchButtonTextData = viewModel.getWatchButtonText();
                }
                // Slot 3; a null model or value leaves the button text null.
                updateLiveDataRegistration(3, watchButtonTextData);
                watchButtonText = null;
                if (watchButtonTextData != null) {
                    watchButtonText = (String) watchButtonTextData.getValue();
                }
            } else {
                watchButtonText = null;
            }

            if ((dirtyFlags & 0xd0L) != 0) {
                LiveData watchProgressData = null;
                if (viewModel != null) {
                    // read viewModel.WatchProgress
                    watchProgressData = viewModel.getLiveWatchProgress();
                }
                updateLiveDataRegistration(4, watchProgressData);
                // A null value unboxes to 0. hasWatchProgress needs a value above 0: 35 gives
                // true, while 0 or a negative number gives false.
                watchProgress = ViewDataBinding.safeUnbox(watchProgressData != null ? (Integer) watchProgressData.getValue() : null);
                hasWatchProgress = watchProgress > 0;
                if ((dirtyFlags & 0xd0L) != 0) {
                    dirtyFlags |= hasWatchProgress ? 0x2000L : 0x1000L;
                }
            } else {
                hasWatchProgress = false;
                watchProgress = 0;
            }
        } else {
            statusInfo = false;
            watchlistDrawable = null;
            hasProgram = false;
            enabled = false;
            watchProgress = 0;
            hasWatchProgress = false;
            notEnabled = false;
            channelNumber = null;
            watchButtonText = null;
            details = null;
        }

        String videoTitle = null;
        // 0x100 is set only in this pass, by the state group above, so this lookup runs just when
        // the state group ran and found no program.
        if ((dirtyFlags & 0x100L) != 0) {
            VideoItem video = null;
            if (details != null) {
                video = details.video;
            }
            if (video != null) {
                videoTitle = video.getTitle();
            }
        }
        String programTitle = null;
        if ((dirtyFlags & 0x200L) != 0) {
            ProgramItem program = null;
            if (details != null) {
                program = details.program;
            }
            if (program != null) {
                programTitle = program.getTitle();
            }
        }
        // the program title wins over the video title when the state has a program
        String title;
        // With hasProgram false the video title is used; for example, a state with details but no
        // program shows video.getTitle(). When the state group did not run, title stays null and
        // is not written.
        if ((dirtyFlags & 0xc2L) != 0) {
            title = hasProgram ? programTitle : videoTitle;
        } else {
            title = null;
        }

        if ((dirtyFlags & 0xc2L) != 0) {
            // The same title goes to both the toolbar and titleText. statusInfo drives scrollView,
            // posterImage, appBar and metaLayout, while hasProgram drives contentFrame and
            // descriptionText.
            ButtonBindingAdapter.setVisible(this.scrollView, statusInfo);
            ButtonBindingAdapter.setVisible(this.contentFrame, hasProgram);
            this.toolbar.setTitle(title);
            ButtonBindingAdapter.setVisible(this.posterImage, statusInfo);
            TextViewBindingAdapter.setText(this.countText, channelNumber);
            ButtonBindingAdapter.setVisible(this.descriptionText, hasProgram);
            ButtonBindingAdapter.setVisible(this.appBar, statusInfo);
            ButtonBindingAdapter.setVisible(this.metaLayout, statusInfo);
            TextViewBindingAdapter.setText(this.titleText, title);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            // favouriteIcon is written by two groups: its drawable follows slot 0 and its
            // visibility follows slot 2, so either can change without touching the other.
            ImageViewBindingAdapter.setImageDrawable(this.favouriteIcon, watchlistDrawable);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            ButtonBindingAdapter.setVisible(this.favouriteIcon, enabled);
            ButtonBindingAdapter.setVisible(this.spinner, notEnabled);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            TextViewBindingAdapter.setText(this.playButton, watchButtonText);
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            // The progress value is set even when hasWatchProgress is false.
            this.loadingBar.setProgress(watchProgress);
            ButtonBindingAdapter.setVisible(this.loadingBar, hasWatchProgress);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
