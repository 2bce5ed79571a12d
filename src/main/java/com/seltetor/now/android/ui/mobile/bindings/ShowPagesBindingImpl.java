/*
 * Keeps the views of a catch-up show page in step with a CatchupPagesViewModel presenter.
 * setPresenter, invalidateAll and the per-slot change handlers only set bits in mDirtyFlags under
 * a lock and ask for a rebind. executeBindings later takes those bits, reads each LiveData the
 * presenter exposes and registers it in a numbered slot, so a later change comes back through
 * onFieldChange with that slot number. From the fetched values it works out visibility, text,
 * images and progress for the toolbar, title, watchlist, download and watch-progress views, and it
 * writes each view only when that view's inputs are dirty.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.ChannelMetaItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.ui.mobile.BR;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel;
import com.seltetor.now.android.ui.mobile.loadstate.ButtonBindingAdapter;
import com.seltetor.now.android.views.WrapContentHeightViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import kotlin.Pair;
import kotlin.Triple;

/**
 * The layout binding for the show page: the constructor resolves the views, and executeBindings
 * writes them from the presenter's LiveData values.
 */
public class ShowPagesBindingImpl extends ShowPagesBinding  {

    /**
     * Stays null because this layout has no included layouts, so mapBindings has none to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 25 to 32 of the bindings array, for views found by id rather than by
     * a binding tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The indexes placed here are the same ones the constructor reads back from bindings, such
        // as 32 for the cast ViewStub.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(Ids.show_pages_error_layout, 25);
        sViewsWithIds.put(Ids.show_pages_collapsing_toolbar, 26);
        sViewsWithIds.put(Ids.show_pages_channel_icon, 27);
        sViewsWithIds.put(Ids.show_pages_subheading, 28);
        sViewsWithIds.put(Ids.show_pages_description, 29);
        sViewsWithIds.put(Ids.show_pages_view_pager, 30);
        sViewsWithIds.put(Ids.more_like_this_recycler_view, 31);
        sViewsWithIds.put(Ids.show_pages_cast, 32);
    }
    // views
    @NonNull
    private final CoordinatorLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView19;
    @NonNull
    private final FrameLayout mboundView20;
    @NonNull
    private final NestedScrollView mboundView22;
    @NonNull
    private final NestedScrollView mboundView23;
    /**
     * Each bit marks one input as changed: 0x1 to 0x100 are the observable slots 0 to 8, 0x400 is
     * the presenter, and 0x800 is a full invalidate. Bits above 0x800 are set only on
     * executeBindings' local copy, to record which branch a derived value took. The field starts
     * with every bit set, and the constructor's invalidateAll replaces that with 0x800.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the view tree under root and fills a 33-slot array, so the indexes used by
     * the private constructor must stay below 33.
     */
    public ShowPagesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    private ShowPagesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 9 passed here is the number of observable slots that onFieldChange handles (0 to 8).
        // Two view slots receive null, so those base fields stay null for this layout.
        super(bindingComponent, root, 9
            , (ProgressBar) bindings[13]
            , (RecyclerView) bindings[31]
            , (ImageView) bindings[14]
            , (ImageView) bindings[15]
            , (CircularProgressBar) bindings[12]
            , (ImageView) bindings[6]
            , (TextView) bindings[10]
            , (AppBarLayout) bindings[2]
            , new ViewStubProxy((ViewStub) bindings[32])
            , (ImageView) bindings[27]
            , (TextView) bindings[3]
            , (CollapsingToolbarLayout) bindings[26]
            , (TextView) bindings[29]
            , (View) bindings[25]
            , (TextView) bindings[8]
            , null
            , (ImageView) bindings[17]
            , (ImageView) bindings[16]
            , (ImageView) bindings[11]
            , (CircularProgressBar) bindings[24]
            , (ImageView) bindings[1]
            , (TextView) bindings[28]
            , (TabLayout) bindings[21]
            , (TextView) bindings[4]
            , (Toolbar) bindings[18]
            , null
            , (WrapContentHeightViewPager) bindings[30]
            , (Button) bindings[5]
            , (CircularProgressBar) bindings[7]
            , (ProgressBar) bindings[9]
            );
        // Clears the tag on each bound view once mapBindings has used it to find that view.
        this.downloadProgressBar.setTag(null);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView19 = (LinearLayout) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView20 = (FrameLayout) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView22 = (NestedScrollView) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView23 = (NestedScrollView) bindings[23];
        this.mboundView23.setTag(null);
        this.downloadingIcon.setTag(null);
        this.downloadPausedIcon.setTag(null);
        this.downloadStateLoading.setTag(null);
        this.watchlistAction.setTag(null);
        this.videoDetailsText.setTag(null);
        this.appBar.setTag(null);
        // Links the cast stub to this binding, so the stub's own binding can later be driven by
        // executeBindingsOn at the end of executeBindings.
        this.castStub.setContainingBinding(this);
        this.channelNumberText.setTag(null);
        this.programInfoText.setTag(null);
        this.downloadIcon.setTag(null);
        this.downloadStartIcon.setTag(null);
        this.videoThumbnail.setTag(null);
        this.subscriptionLoading.setTag(null);
        this.playButton.setTag(null);
        this.programTabs.setTag(null);
        this.titleText.setTag(null);
        this.toolbar.setTag(null);
        this.watchButton.setTag(null);
        this.watchlistLoading.setTag(null);
        this.watchProgressBar.setTag(null);
        // invalidateAll runs after every view field is assigned, because the rebind it schedules
        // reads those fields.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets only 0x800, which every view-writing mask in executeBindings includes, so the next pass
     * recomputes and writes all views.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    /**
     * Reports true while any bit is still set, including bits 0x1 and 0x2 from slots 0 and 1.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Marks bit 0x400, which every mask in executeBindings also covers. A new presenter therefore
     * makes the next pass fetch and re-register all of its LiveData; a null presenter makes every
     * value fall back to false, 0 or null.
     */
    @Override
    public void setPresenter(@Nullable CatchupPagesViewModel Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    /**
     * Only the presenter variable is accepted; any other id returns false and changes nothing. A
     * value of the wrong type fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.presenter == variableId) {
            setPresenter((com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * localFieldId is the slot number passed to updateLiveDataRegistration in executeBindings: 2
     * is the download icon, 3 the watchlist flag, 4 the catch-up state, 5 the watchlist loading
     * flag, 6 the watch button text, 7 the watch progress and 8 the download progress. Returning
     * true asks the base class to schedule a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDetailsSource((com.seltetor.now.android.ui.mobile.bindings.ShowPagesActivityBinding) object, fieldId);
            case 1 :
                return onChangeCatchupState((com.seltetor.now.android.ui.mobile.bindings.DetailsObservable) object, fieldId);
            case 2 :
                return onChangeImageState((androidx.lifecycle.MutableLiveData<Triple<Drawable, Boolean, Boolean>>) object, fieldId);
            case 3 :
                return onChangeWatchlistState((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 4 :
                return onChangeDetails((androidx.lifecycle.MutableLiveData<CatchupPagesViewModel.CatchupState>) object, fieldId);
            case 5 :
                return onChangeLoadingState((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 6 :
                return onChangeTitle((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 7 :
                return onChangeProgress((androidx.lifecycle.MutableLiveData<Integer>) object, fieldId);
            case 8 :
                return onChangeSecondaryProgress((androidx.lifecycle.MutableLiveData<Pair<Integer, Integer>>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler below sets its slot's bit only when fieldId is BR._all; any other field id
     * returns false, so no rebind follows.
     */
    private boolean onChangeDetailsSource(com.seltetor.now.android.ui.mobile.bindings.ShowPagesActivityBinding DetailsSource, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCatchupState(com.seltetor.now.android.ui.mobile.bindings.DetailsObservable CatchupState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 is part of masks 0xc04, 0xc14 and 0xd14, so an icon change refreshes the icon's
     * drawable, clickability and visibility, and the download-start values.
     */
    private boolean onChangeImageState(androidx.lifecycle.MutableLiveData<Triple<Drawable, Boolean, Boolean>> ImageState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWatchlistState(androidx.lifecycle.MutableLiveData<Boolean> WatchlistState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSecondaryProgress(androidx.lifecycle.MutableLiveData<Pair<Integer, Integer>> SecondaryProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDetails(androidx.lifecycle.MutableLiveData<CatchupPagesViewModel.CatchupState> Details, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoadingState(androidx.lifecycle.MutableLiveData<Boolean> LoadingState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitle(androidx.lifecycle.MutableLiveData<String> Title, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProgress(androidx.lifecycle.MutableLiveData<Integer> Progress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * The flow is: fetch values for the dirty slots, derive intermediate booleans while setting
     * private high bits on the local copy, then write only the views whose masks are hit. Later
     * steps test bits set by earlier ones, so the order of the blocks matters.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copies the flags and clears them under the same lock the setters use. A change that
        // arrives while views are being written sets fresh bits and causes another pass instead of
        // being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Read once so the whole pass works from the same presenter even if setPresenter runs
        // meanwhile.
        CatchupPagesViewModel presenter = mPresenter;
        boolean downloadProgressVisible = false;
        CatchupDetails detailsValue;
        boolean playable;
        boolean watchProgressPositive;
        String channelNumber;
        boolean subscribed;
        boolean completedDownloadAdapterCountZero;
        int watchProgressValue;
        Integer downloadProgressFirst;
        Triple<Drawable, Boolean, Boolean> imageStateValue;
        boolean notHasProgram;
        boolean hasProgram;
        boolean available;
        String watchButtonText;
        LiveData<Triple<Drawable, Boolean, Boolean>> imageState;
        Pair<Integer, Integer> downloadProgressValue;
        boolean notCreatingDownload;
        boolean imageClickable;
        int downloadProgressPercent;
        LiveData<Pair<Integer, Integer>> downloadProgress;
        boolean creatingDownload;
        Drawable watchlistDrawable;
        Drawable imageDrawable;

        // 0xdfc covers the presenter bit, the invalidate bit and slots 2 to 8. When none of these
        // is set, every local takes its default and none of the mask-gated view writes below runs.
        if ((dirtyFlags & 0xdfcL) != 0L) {
            // 0xc04 is the invalidate, presenter and icon bits.
            long imageStateFlags = dirtyFlags & 0xc04L;
            if (imageStateFlags != 0L) {
                if (presenter != null) {
                    imageState = presenter.getDownloadIconLive();
                } else {
                    imageState = null;
                }
                // Registering slot 2 (or clearing it when the LiveData is null) is what routes
                // later icon changes to onChangeImageState.
                updateLiveDataRegistration(2, imageState);
                if (imageState != null) {
                    imageStateValue = imageState.getValue();
                } else {
                    imageStateValue = null;
                }
                Boolean imageStateThird;
                if (imageStateValue != null) {
                    // The triple's first value is the icon drawable and its third decides
                    // clickability; the second is read later, for visibility.
                    imageDrawable = imageStateValue.getFirst();
                    imageStateThird = imageStateValue.getThird();
                } else {
                    imageDrawable = null;
                    imageStateThird = null;
                }
                // safeUnbox turns a missing value into false, so a null presenter, LiveData or
                // triple leaves the icon unclickable.
                imageClickable = ViewDataBinding.safeUnbox(imageStateThird);
                if (imageStateFlags != 0L) {
                    dirtyFlags |= imageClickable ? 0x20000000000000L : 0x10000000000000L;
                }
            } else {
                imageClickable = false;
                imageState = null;
                imageStateValue = null;
                imageDrawable = null;
            }

            // 0xc08 covers the watchlist slot with the presenter and invalidate bits.
            long watchlistFlags = dirtyFlags & 0xc08L;
            if (watchlistFlags != 0L) {
                LiveData<Boolean> watchlistState;
                if (presenter != null) {
                    watchlistState = presenter.getWatchlistedLive();
                } else {
                    watchlistState = null;
                }
                updateLiveDataRegistration(3, watchlistState);
                boolean inWatchlist = ViewDataBinding.safeUnbox(watchlistState != null ? watchlistState.getValue() : null);
                if (watchlistFlags != 0L) {
                    dirtyFlags |= inWatchlist ? 0x200000000000L : 0x100000000000L;
                }
                // A true watchlist value picks the tick icon and false or null picks the plus
                // icon, resolved through the watchlistAction view's context.
                watchlistDrawable = AppCompatResources.getDrawable(watchlistAction.getContext(),
                        inWatchlist ? Drawables.watchlist_tick_icon : Drawables.watchlist_plus_icon);
            } else {
                watchlistDrawable = null;
            }

            // 0xd14 covers the details slot and the download icon and progress slots, since the
            // icon and download logic below both depend on whether a program is present.
            if ((dirtyFlags & 0xd14L) != 0L) {
                LiveData<CatchupPagesViewModel.CatchupState> details;
                if (presenter != null) {
                    details = presenter.getCatchupState();
                } else {
                    details = null;
                }
                updateLiveDataRegistration(4, details);
                CatchupPagesViewModel.CatchupState detailsState;
                if (details != null) {
                    detailsState = details.getValue();
                } else {
                    detailsState = null;
                }
                // The state's fields are unpacked only when the details slot itself (0xc10) is
                // dirty; otherwise these values are not written to views this pass.
                long detailsFlags = dirtyFlags & 0xc10L;
                if (detailsFlags != 0L) {
                    if (detailsState != null) {
                        // The values are kept under their existing names: available holds isError,
                        // subscribed holds isLoading and playable holds isSuccess, and they drive
                        // the error layout, the subscription spinner and the play controls.
                        available = detailsState.isError();
                        detailsValue = detailsState.getDetails();
                        subscribed = detailsState.isLoading();
                        playable = detailsState.isSuccess();
                    } else {
                        available = false;
                        subscribed = false;
                        playable = false;
                        detailsValue = null;
                    }
                    ChannelMetaItem channel;
                    if (detailsValue != null) {
                        channel = detailsValue.channel;
                    } else {
                        channel = null;
                    }
                    if (channel != null) {
                        channelNumber = channel.getChannelNumber();
                    } else {
                        channelNumber = null;
                    }
                } else {
                    available = false;
                    subscribed = false;
                    playable = false;
                    channelNumber = null;
                    detailsValue = null;
                }
                // hasProgram is computed under the wider 0xd14 mask, because the download icon
                // logic needs it even when only icon or progress slots changed.
                if (detailsState != null) {
                    hasProgram = detailsState.hasProgram();
                } else {
                    hasProgram = false;
                }
                // 0x200000 selects the program title and 0x100000 the video title. For example,
                // details with a program set 0x200000, so only the program's title is read below.
                if (detailsFlags != 0L) {
                    if (hasProgram) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
                notHasProgram = !hasProgram;
                // Without a program, 0x8000 and 0x20000 are set, and these gate the icon-visible
                // and icon-hidden checks. With a program, 0x4000 and 0x10000 are set, and those
                // checks stay false.
                if ((dirtyFlags & 0xd14L) != 0L) {
                    if (notHasProgram) {
                        dirtyFlags = dirtyFlags | 0x8000L | 0x20000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x4000L | 0x10000L;
                    }
                }
            } else {
                hasProgram = false;
                notHasProgram = false;
                available = false;
                subscribed = false;
                playable = false;
                channelNumber = null;
                detailsValue = null;
            }

            // 0xd00 covers the download progress slot with the presenter and invalidate bits.
            long downloadFlags = dirtyFlags & 0xd00L;
            if (downloadFlags != 0L) {
                if (presenter != null) {
                    // When hasCurrentDownload is true, bit 0x200000000 is set, and that bit later
                    // allows the download state to be read from the progress pair.
                    completedDownloadAdapterCountZero = presenter.hasCurrentDownload();
                    downloadProgress = presenter.getDownloadProgressLive();
                } else {
                    completedDownloadAdapterCountZero = false;
                    downloadProgress = null;
                }
                updateLiveDataRegistration(8, downloadProgress);
                if (downloadFlags != 0L) {
                    if (completedDownloadAdapterCountZero) {
                        dirtyFlags |= 0x200000000L;
                    } else {
                        dirtyFlags |= 0x100000000L;
                    }
                }
                if (downloadProgress != null) {
                    downloadProgressValue = downloadProgress.getValue();
                } else {
                    downloadProgressValue = null;
                }
                // The pair's first value is the download percentage, and a missing pair or value
                // unboxes to 0.
                if (downloadProgressValue != null) {
                    downloadProgressFirst = downloadProgressValue.getFirst();
                } else {
                    downloadProgressFirst = null;
                }
                downloadProgressPercent = ViewDataBinding.safeUnbox(downloadProgressFirst);
            } else {
                completedDownloadAdapterCountZero = false;
                downloadProgressPercent = 0;
                downloadProgress = null;
                downloadProgressValue = null;
                downloadProgressFirst = null;
            }

            // 0xc20 covers the watchlist loading slot; its value and its inverse choose between
            // the watchlist action view and its loading indicator.
            long creatingDownloadFlags = dirtyFlags & 0xc20L;
            if (creatingDownloadFlags != 0L) {
                LiveData<Boolean> loadingState;
                if (presenter != null) {
                    loadingState = presenter.getWatchlistLoadingLive();
                } else {
                    loadingState = null;
                }
                updateLiveDataRegistration(5, loadingState);
                // A null presenter, LiveData or value gives false here, so notCreatingDownload
                // becomes true.
                creatingDownload = ViewDataBinding.safeUnbox(loadingState != null ? loadingState.getValue() : null);
                if (creatingDownloadFlags != 0L) {
                    if (creatingDownload) {
                        dirtyFlags = dirtyFlags | 0x2000000000000L | 0x80000000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x1000000000000L | 0x40000000000000L;
                    }
                }
                notCreatingDownload = !creatingDownload;
            } else {
                creatingDownload = false;
                notCreatingDownload = false;
            }

            if ((dirtyFlags & 0xc40L) != 0L) {
                LiveData<String> watchButtonTextLiveData;
                if (presenter != null) {
                    watchButtonTextLiveData = presenter.getWatchButtonText();
                } else {
                    watchButtonTextLiveData = null;
                }
                updateLiveDataRegistration(6, watchButtonTextLiveData);
                if (watchButtonTextLiveData != null) {
                    watchButtonText = watchButtonTextLiveData.getValue();
                } else {
                    watchButtonText = null;
                }
            } else {
                watchButtonText = null;
            }

            // 0xc80 covers the watch progress slot; the bar is shown only for a value above zero,
            // so 0 or a missing value hides it.
            long watchProgressFlags = dirtyFlags & 0xc80L;
            if (watchProgressFlags != 0L) {
                LiveData<Integer> watchProgress;
                if (presenter != null) {
                    watchProgress = presenter.getLiveWatchProgress();
                } else {
                    watchProgress = null;
                }
                updateLiveDataRegistration(7, watchProgress);
                watchProgressValue = ViewDataBinding.safeUnbox(watchProgress != null ? watchProgress.getValue() : null);
                watchProgressPositive = watchProgressValue > 0;
                if (watchProgressFlags != 0L) {
                    dirtyFlags |= watchProgressPositive ? 0x800000000000L : 0x400000000000L;
                }
            } else {
                watchProgressPositive = false;
                watchProgressValue = 0;
            }
        } else {
            // Reached when no relevant bit is dirty; every derived value resets so no stale value
            // from a previous pass is used.
            creatingDownload = false;
            playable = false;
            notCreatingDownload = false;
            subscribed = false;
            notHasProgram = false;
            available = false;
            imageClickable = false;
            hasProgram = false;
            watchProgressPositive = false;
            watchProgressValue = 0;
            completedDownloadAdapterCountZero = false;
            downloadProgressPercent = 0;
            imageDrawable = null;
            watchlistDrawable = null;
            channelNumber = null;
            detailsValue = null;
            downloadProgress = null;
            downloadProgressValue = null;
            imageState = null;
            imageStateValue = null;
            watchButtonText = null;
            downloadProgressFirst = null;
        }

        // Only one of the two titles is read, based on the bit chosen from hasProgram, so the
        // other stays null.
        String videoTitle;
        if ((dirtyFlags & 0x100000L) != 0L) {
            VideoItem video;
            if (detailsValue != null) {
                video = detailsValue.video;
            } else {
                video = null;
            }
            if (video != null) {
                videoTitle = video.getTitle();
            } else {
                videoTitle = null;
            }
        } else {
            videoTitle = null;
        }
        String programTitle;
        if ((dirtyFlags & 0x200000L) != 0L) {
            ProgramItem program;
            if (detailsValue != null) {
                program = detailsValue.program;
            } else {
                program = null;
            }
            if (program != null) {
                programTitle = program.getTitle();
            } else {
                programTitle = null;
            }
        } else {
            programTitle = null;
        }

        Integer downloadProgressSecond;
        boolean imageHidden;
        boolean downloadStateKnown;
        boolean imageVisible;
        int downloadState;
        // 0x200028000 is the union of the current-download bit and the two no-program bits. The
        // icon LiveData is fetched again here because the first block leaves it null when only the
        // details slot is dirty.
        if ((dirtyFlags & 0x200028000L) != 0L) {
            if ((dirtyFlags & 0x28000L) != 0L) {
                if (presenter != null) {
                    imageState = presenter.getDownloadIconLive();
                }
                updateLiveDataRegistration(2, imageState);
                if (imageState != null) {
                    imageStateValue = imageState.getValue();
                }
                // The triple's second value decides whether the icon can be shown, and a missing
                // triple counts as false.
                boolean imageStateSecond = ViewDataBinding.safeUnbox(imageStateValue != null ? imageStateValue.getSecond() : null);
                long imageHiddenFlags = dirtyFlags & 0x20000L;
                if (imageHiddenFlags != 0L) {
                    imageHidden = !imageStateSecond;
                    if (imageHiddenFlags != 0L) {
                        dirtyFlags |= imageHidden ? 0x80000L : 0x40000L;
                    }
                } else {
                    imageHidden = false;
                }
                // The icon can be visible only when no program is present (0x8000) and the second
                // value is true.
                imageVisible = (dirtyFlags & 0x8000L) != 0L && imageStateSecond;
            } else {
                imageVisible = false;
                imageHidden = false;
            }
            // Runs only when there is a current download. The pair's second value is the download
            // state, and any value other than -1 counts as known; a missing pair unboxes to 0, so
            // it counts as known.
            if ((dirtyFlags & 0x200000000L) != 0L) {
                if (presenter != null) {
                    downloadProgress = presenter.getDownloadProgressLive();
                }
                updateLiveDataRegistration(8, downloadProgress);
                if (downloadProgress != null) {
                    downloadProgressValue = downloadProgress.getValue();
                }
                if (downloadProgressValue != null) {
                    downloadProgressSecond = downloadProgressValue.getSecond();
                } else {
                    downloadProgressSecond = null;
                }
                downloadState = ViewDataBinding.safeUnbox(downloadProgressSecond);
                downloadStateKnown = downloadState != -1;
            } else {
                downloadStateKnown = false;
                downloadProgressSecond = null;
                downloadState = 0;
            }
        } else {
            downloadState = 0;
            downloadStateKnown = false;
            imageVisible = false;
            imageHidden = false;
            downloadProgressSecond = null;
        }

        // A program present forces the icon hidden. Bit 0x8000000000000 records a visible icon and
        // lets the idle check below read the state.
        long imageVisibleFlags = dirtyFlags & 0xd14L;
        if (imageVisibleFlags != 0L) {
            if (!notHasProgram) {
                imageVisible = false;
            }
            if (imageVisibleFlags != 0L) {
                if (imageVisible) {
                    dirtyFlags |= 0x8000000000000L;
                } else {
                    dirtyFlags |= 0x4000000000000L;
                }
            }
        } else {
            imageVisible = false;
        }
        String title;
        // Example: with a program titled by the program item, title is the program title; with no
        // program, it falls back to the video title, and it is null if that item is missing.
        if ((dirtyFlags & 0xc10L) != 0L) {
            title = hasProgram ? programTitle : videoTitle;
        } else {
            title = null;
        }
        // Without a current download the state is treated as unknown. Bit 0x8000000000 records a
        // known state and gates the unfinished check below.
        long downloadStateFlags = dirtyFlags & 0xd00L;
        if (downloadStateFlags != 0L) {
            if (!completedDownloadAdapterCountZero) {
                downloadStateKnown = false;
            }
            if (downloadStateFlags != 0L) {
                if (downloadStateKnown) {
                    dirtyFlags |= 0x8000000000L;
                } else {
                    dirtyFlags |= 0x4000000000L;
                }
            }
        } else {
            downloadStateKnown = false;
        }

        boolean downloadUnfinished;
        boolean noDownloadProgress;
        boolean downloadIdle;
        // The mask joins the visible-icon, known-state and hidden-icon bits; the progress LiveData
        // is fetched again because earlier blocks may have skipped it.
        if ((dirtyFlags & 0x8008000080000L) != 0L) {
            downloadProgress = presenter != null ? presenter.getDownloadProgressLive() : downloadProgress;
            updateLiveDataRegistration(8, downloadProgress);
            if (downloadProgress != null) {
                downloadProgressValue = downloadProgress.getValue();
            }
            if ((dirtyFlags & 0x8000000000000L) != 0L) {
                if (downloadProgressValue != null) {
                    downloadProgressSecond = downloadProgressValue.getSecond();
                }
                downloadState = ViewDataBinding.safeUnbox(downloadProgressSecond);
                // A state of exactly 0 counts as idle, which later shows the download-start icon.
                downloadIdle = downloadState == 0;
            } else {
                downloadIdle = false;
            }
            // noDownloadProgress needs the hidden icon (0x80000) and a percentage below 1, while
            // downloadUnfinished needs a known state (0x8000000000) and a percentage below 100.
            if ((dirtyFlags & 0x8000080000L) != 0L) {
                downloadProgressPercent = ViewDataBinding.safeUnbox(downloadProgressValue != null ? downloadProgressValue.getFirst() : downloadProgressFirst);
                noDownloadProgress = (dirtyFlags & 0x80000L) != 0L && downloadProgressPercent < 1;
                downloadUnfinished = (dirtyFlags & 0x8000000000L) != 0L && downloadProgressPercent < 100;
            } else {
                noDownloadProgress = false;
                downloadUnfinished = false;
            }
        } else {
            noDownloadProgress = false;
            downloadUnfinished = false;
            downloadIdle = false;
        }

        // The no-progress result stands only when the icon is hidden; otherwise it is cleared, and
        // the bit records the outcome.
        long noProgressFlags = dirtyFlags & 0x20000L;
        if (noProgressFlags != 0L) {
            if (!imageHidden) {
                noDownloadProgress = false;
            }
            if (noProgressFlags != 0L) {
                dirtyFlags |= noDownloadProgress ? 0x20000000L : 0x10000000L;
            }
        } else {
            noDownloadProgress = false;
        }
        // An unknown state clears the unfinished flag, and bit 0x20000000000 records an unfinished
        // download for the next step.
        long unfinishedFlags = dirtyFlags & 0xd00L;
        if (unfinishedFlags != 0L) {
            if (!downloadStateKnown) {
                downloadUnfinished = false;
            }
            if (unfinishedFlags != 0L) {
                dirtyFlags |= downloadUnfinished ? 0x20000000000L : 0x10000000000L;
            }
        } else {
            downloadUnfinished = false;
        }
        // Idle counts only while the icon itself is visible.
        long idleFlags = dirtyFlags & 0xd14L;
        if (idleFlags != 0L) {
            if (!imageVisible) {
                downloadIdle = false;
            }
            if (idleFlags != 0L) {
                dirtyFlags |= downloadIdle ? 0x800000L : 0x400000L;
            }
        } else {
            downloadIdle = false;
        }
        boolean downloadLoadingVisible;
        // The download-state spinner shows only without a program and with no progress while the
        // icon is hidden.
        if ((dirtyFlags & 0xd14L) != 0L) {
            downloadLoadingVisible = notHasProgram && noDownloadProgress;
        } else {
            downloadLoadingVisible = false;
        }
        // In progress means unfinished and at least 1 percent: for example, 42 gives true, 0 gives
        // false, and 100 is already not unfinished. The bits set below gate the downloading and
        // paused checks.
        boolean downloadInProgress = (dirtyFlags & 0x20000000000L) != 0L && downloadProgressPercent >= 1;
        long inProgressFlags = dirtyFlags & 0xd00L;
        if (inProgressFlags != 0L) {
            if (!downloadUnfinished) {
                downloadInProgress = false;
            }
            if (inProgressFlags != 0L) {
                if (downloadInProgress) {
                    dirtyFlags = dirtyFlags | 0x2000000L | 0x2000000000L | 0x80000000000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x1000000L | 0x1000000000L | 0x40000000000L;
                }
            }
        } else {
            downloadInProgress = false;
        }

        boolean downloading;
        boolean downloadPaused;
        // The mask joins the in-progress bits, so the state is read again only when a download is
        // in progress.
        if ((dirtyFlags & 0x82002000000L) != 0L) {
            LiveData<Pair<Integer, Integer>> downloadProgressState = presenter != null ? presenter.getDownloadProgressLive() : downloadProgress;
            updateLiveDataRegistration(8, downloadProgressState);
            if (downloadProgressState != null) {
                downloadProgressValue = downloadProgressState.getValue();
            }
            // State 1 counts as downloading and state 2 as paused in the checks below.
            downloadState = ViewDataBinding.safeUnbox(downloadProgressValue != null ? downloadProgressValue.getSecond() : downloadProgressSecond);
            if ((dirtyFlags & 0x2002000000L) != 0L) {
                downloading = downloadState == 1;
                if ((dirtyFlags & 0x2000000L) != 0L) {
                    dirtyFlags |= downloading ? 0x2000L : 0x1000L;
                }
            } else {
                downloading = false;
            }
            downloadPaused = (dirtyFlags & 0x80000000000L) != 0L && downloadState == 2;
        } else {
            downloadPaused = false;
            downloading = false;
        }
        long stateIconFlags = dirtyFlags & 0xd00L;
        boolean downloadingIconVisible;
        boolean downloadPausedIconVisible;
        // Both state icons show only while in progress. For example, 42 percent with state 1 shows
        // the downloading icon, and state 2 shows the paused icon.
        if (stateIconFlags != 0L) {
            downloadingIconVisible = downloadInProgress ? downloading : false;
            downloadPausedIconVisible = downloadInProgress ? downloadPaused : false;
            if (stateIconFlags != 0L) {
                dirtyFlags |= downloadingIconVisible ? 0x8000000L : 0x4000000L;
            }
            if ((dirtyFlags & 0xd00L) != 0L) {
                dirtyFlags |= downloadPausedIconVisible ? 0x80000000L : 0x40000000L;
            }
        } else {
            downloadingIconVisible = false;
            downloadPausedIconVisible = false;
        }
        // After these steps, while in progress, downloadPaused is true for state 1 or 2; when not
        // in progress it is false.
        if ((dirtyFlags & 0x1000L) != 0L) {
            downloadPaused = downloadState == 2;
        }
        if ((dirtyFlags & 0x2000000L) != 0L) {
            if (downloading) {
                downloadPaused = true;
            }
        } else {
            downloadPaused = false;
        }
        // The progress bar therefore shows while in progress in state 1 or 2. For example, 42
        // percent with state 3 shows neither the bar nor either icon.
        long progressBarFlags = dirtyFlags & 0xd00L;
        if (progressBarFlags != 0L) {
            if (downloadInProgress) {
                downloadProgressVisible = downloadPaused;
            }
            if (progressBarFlags != 0L) {
                dirtyFlags |= downloadProgressVisible ? 0x800000000L : 0x400000000L;
            }
        }

        // The view writes below are grouped by the same masks used to compute their values, so
        // each view changes only when one of its inputs was dirty.
        if ((dirtyFlags & 0xd00L) != 0L) {
            this.downloadProgressBar.setProgress(downloadProgressPercent);
            ButtonBindingAdapter.setVisible(this.downloadProgressBar, downloadProgressVisible);
            ButtonBindingAdapter.setVisible(this.downloadingIcon, downloadingIconVisible);
            ButtonBindingAdapter.setVisible(this.downloadPausedIcon, downloadPausedIconVisible);
        }
        // Details-driven views: the play controls follow playable, the error layout follows
        // available, the spinner follows subscribed, and the program and video sections follow
        // hasProgram and its inverse.
        if ((dirtyFlags & 0xc10L) != 0L) {
            ButtonBindingAdapter.setVisible(this.mboundView19, playable);
            ButtonBindingAdapter.setVisible(this.mboundView20, hasProgram);
            ButtonBindingAdapter.setVisible(this.mboundView22, hasProgram);
            ButtonBindingAdapter.setVisible(this.mboundView23, notHasProgram);
            ButtonBindingAdapter.setVisible(this.videoDetailsText, notHasProgram);
            ButtonBindingAdapter.setVisible(this.appBar, playable);
            TextViewBindingAdapter.setText(this.channelNumberText, channelNumber);
            ButtonBindingAdapter.setVisible(this.errorLayout, available);
            ButtonBindingAdapter.setVisible(this.programInfoText, hasProgram);
            ButtonBindingAdapter.setVisible(this.videoThumbnail, notHasProgram);
            ButtonBindingAdapter.setVisible(this.subscriptionLoading, subscribed);
            ButtonBindingAdapter.setVisible(this.playButton, playable);
            ButtonBindingAdapter.setVisible(this.programTabs, hasProgram);
            TextViewBindingAdapter.setText(this.titleText, title);
            // The same title goes to both the title text and the toolbar, so a missing title
            // clears both.
            this.toolbar.setTitle(title);
        }
        // These two depend on the icon and progress slots as well as details, hence the wider
        // 0xd14 mask.
        if ((dirtyFlags & 0xd14L) != 0L) {
            ButtonBindingAdapter.setVisible(this.downloadStateLoading, downloadLoadingVisible);
            ButtonBindingAdapter.setVisible(this.downloadStartIcon, downloadIdle);
        }
        if ((dirtyFlags & 0xc08L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.watchlistAction, watchlistDrawable);
        }
        if ((dirtyFlags & 0xc20L) != 0L) {
            ButtonBindingAdapter.setVisible(this.watchlistAction, creatingDownload);
            ButtonBindingAdapter.setVisible(this.watchlistLoading, notCreatingDownload);
        }
        // The download icon and the download-start icon share the triple's drawable, and only the
        // download icon takes clickability.
        if ((dirtyFlags & 0xc04L) != 0L) {
            this.downloadIcon.setClickable(imageClickable);
            this.downloadIcon.setImageDrawable(imageDrawable);
            this.downloadStartIcon.setImageDrawable(imageDrawable);
        }
        // Visibility uses 0xc14 because imageVisible depends on the icon slot and on details.
        if ((dirtyFlags & 0xc14L) != 0L) {
            ButtonBindingAdapter.setVisible(this.downloadIcon, imageVisible);
        }
        if ((dirtyFlags & 0xc40L) != 0L) {
            TextViewBindingAdapter.setText(this.watchButton, watchButtonText);
        }
        // The bar takes the raw watch progress value, and it is hidden when the value is 0 or
        // missing.
        if ((dirtyFlags & 0xc80L) != 0L) {
            this.watchProgressBar.setProgress(watchProgressValue);
            ButtonBindingAdapter.setVisible(this.watchProgressBar, watchProgressPositive);
        }
        // The cast stub's binding exists only after the stub is inflated; until then it is
        // skipped, and afterwards it is bound in the same pass as this one.
        if (this.castStub.getBinding() != null) {
            executeBindingsOn(this.castStub.getBinding());
        }
    }
}
