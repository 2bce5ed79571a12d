/*
 * Binds a CatchupPagesViewModel to the show-page views by observing seven of its LiveData values
 * and pushing the derived texts, drawables, progress values and visibilities into the views. Each
 * LiveData is registered in a numbered slot (0–6); a change in slot N sets dirty bit 1<<N, a new
 * view model sets 0x100 and invalidateAll sets 0x200. executeBindings takes and clears those bits
 * under the object lock, recomputes only the expressions whose inputs are dirty, and ORs in higher
 * bits that record which side of each conditional must be evaluated. Values are combined in a
 * fixed order, so later stages read booleans settled by earlier ones. Only the view setters whose
 * masks match the dirty bits are called at the end.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.ChannelMetaItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.ui.mobile.BR;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.loadstate.ButtonBindingAdapter;
import com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel;

import kotlin.Pair;
import kotlin.Triple;

public class ShowPagesActivityMoviesBindingImpl extends ShowPagesActivityBinding  {

    /**
     * No layouts are included, so mapBindings gets null for the include table.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that carry an id but no binding expression, mapped to the bindings-array slots 19–24
     * so the base class can still reference them.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    /**
     * Starts with every bit set, so the binding counts as pending even before the constructor's
     * invalidateAll replaces this with the full-rebind bit.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * The scroll view's visibility follows the catch-up state's success flag; the root layout
     * above only has its tag cleared.
     */
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView1;

    /**
     * Slots 0–18 are filled from tagged views during mapBindings; these six entries add the
     * id-only views after them, which is why the array size passed below is 25.
     */
    static
    {
        sViewsWithIds.put(com.seltetor.now.android.ui.mobile.Ids.show_pages_spotlight_background_image, 19);
        sViewsWithIds.put(com.seltetor.now.android.ui.mobile.Ids.more_like_this_recycler_view, 20);
        sViewsWithIds.put(com.seltetor.now.android.ui.mobile.Ids.show_pages_collapsing_toolbar, 21);
        sViewsWithIds.put(com.seltetor.now.android.ui.mobile.Ids.show_pages_channel_icon, 22);
        sViewsWithIds.put(com.seltetor.now.android.ui.mobile.Ids.show_pages_movies_share_button, 23);
        sViewsWithIds.put(com.seltetor.now.android.ui.mobile.Ids.show_pages_subheading, 24);
    }

    /**
     * Maps the inflated view tree into a 25-slot array and hands it to the private constructor.
     */
    public ShowPagesActivityMoviesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    /**
     * Passes 7 as the number of locally observed fields, matching the LiveData slots 0–6 used in
     * onFieldChange and updateLiveDataRegistration. Each bound view then has its tag cleared; the
     * tags only served to locate views while mapping. The binding is then attached to the root,
     * and all expressions are scheduled for a first evaluation.
     */
    private ShowPagesActivityMoviesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 7
                , (android.widget.ProgressBar) bindings[7]
                , (androidx.recyclerview.widget.RecyclerView) bindings[20]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.ImageView) bindings[9]
                , (fr.castorflex.android.circularprogressbar.CircularProgressBar) bindings[6]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.TextView) bindings[17]
                , (com.google.android.material.appbar.AppBarLayout) bindings[2]
                , (android.widget.ImageView) bindings[22]
                , (android.widget.TextView) bindings[13]
                , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[21]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[15]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.ImageView) bindings[10]
                , (android.widget.ImageView) bindings[23]
                , (android.widget.ImageView) bindings[19]
                , (android.widget.TextView) bindings[24]
                , (android.widget.TextView) bindings[14]
                , (androidx.appcompat.widget.Toolbar) bindings[18]
                , (android.widget.Button) bindings[3]
                , (fr.castorflex.android.circularprogressbar.CircularProgressBar) bindings[5]
                , (android.widget.ProgressBar) bindings[12]
        );
        this.castProgressBar.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.core.widget.NestedScrollView) bindings[1];
        this.mboundView1.setTag(null);
        this.backIcon.setTag(null);
        this.shareIcon.setTag(null);
        this.loadingIndicator.setTag(null);
        this.favoriteIcon.setTag(null);
        this.emptyText.setTag(null);
        this.appBarLayout.setTag(null);
        this.playButton.setTag(null);
        this.countText.setTag(null);
        this.subtitleText.setTag(null);
        this.bannerImage.setTag(null);
        this.posterImage.setTag(null);
        this.titleText.setTag(null);
        this.toolbar.setTag(null);
        this.durationText.setTag(null);
        this.castLoadingIndicator.setTag(null);
        this.progressBar.setTag(null);
        // Attaches this binding to the root view so it can be looked up from the view later.
        setRootTag(root);
        // Must run after every field is assigned, because the scheduled rebind reads these view
        // references.
        invalidateAll();
    }

    /**
     * Assigns the full-rebind bit 0x200 instead of ORing it, which is enough because every group
     * mask in executeBindings includes 0x200.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 512L;
        }
        requestRebind();
    }

    /**
     * Reports pending work whenever any dirty bit is set, including the branch bits left over from
     * a previous pass.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the model, then marks bit 0x100 so every group that reads from the model is
     * recomputed. It notifies observers of the viewModel property and schedules a rebind. A null
     * model is accepted; executeBindings then treats each LiveData as null and every value falls
     * back to false, 0 or null.
     */
    @Override
    public void setViewModel(@Nullable com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Only BR.viewModel is recognised; any other id returns false without changing state. A value
     * of the wrong type for that id fails at the cast.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * The localFieldId is the slot number given to updateLiveDataRegistration in executeBindings.
     * Slot 0 holds the download icon triple, 1 the watchlisted flag, 2 the catch-up state, 3 the
     * watchlist-enabled flag, 4 the watch button text, 5 the watch progress and 6 the download
     * progress pair. Returning false for an unknown slot leaves the dirty bits untouched and
     * requests no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelImageState((androidx.lifecycle.MutableLiveData<kotlin.Triple<android.graphics.drawable.Drawable, java.lang.Boolean, java.lang.Boolean>>) object, fieldId);
            case 1 :
                return onChangeViewModelInWatchlist((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelDetails((androidx.lifecycle.MutableLiveData<com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel.CatchupState>) object, fieldId);
            case 3 :
                return onChangeViewModelIsLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelSubheading((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelProgress((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 6 :
                return onChangeViewModelDownloadProgress((androidx.lifecycle.MutableLiveData<kotlin.Pair<java.lang.Integer, java.lang.Integer>>) object, fieldId);
        }
        return false;
    }
    /**
     * Marks bit 0x1 only for a whole-value change (BR._all), which is what a LiveData observer
     * reports; any other field id is ignored.
     */
    private boolean onChangeViewModelImageState(androidx.lifecycle.MutableLiveData<kotlin.Triple<android.graphics.drawable.Drawable, java.lang.Boolean, java.lang.Boolean>> ViewModelImageState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Whole-value changes of the watchlisted flag mark bit 0x2, which drives the favourite icon
     * drawable.
     */
    private boolean onChangeViewModelInWatchlist(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelInWatchlist, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Marks bit 0x4 for the catch-up state; several groups test masks containing 0x4, so one state
     * change recomputes titles, texts and the download-related visibilities.
     */
    private boolean onChangeViewModelDetails(androidx.lifecycle.MutableLiveData<com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel.CatchupState> ViewModelDetails, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Marks bit 0x8, the slot registered with the watchlist-enabled LiveData that decides between
     * the favourite icon and its loading indicator.
     */
    private boolean onChangeViewModelIsLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsLoading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Marks bit 0x10, the slot holding the watch button text shown in durationText.
     */
    private boolean onChangeViewModelSubheading(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelSubheading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Marks bit 0x20, the slot for the watch progress value bound to progressBar.
     */
    private boolean onChangeViewModelProgress(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Marks bit 0x40 for the download progress pair; masks containing 0x40 also cover the cast
     * progress bar, back and share icons, and the loading panel.
     */
    private boolean onChangeViewModelDownloadProgress(androidx.lifecycle.MutableLiveData<kotlin.Pair<java.lang.Integer, java.lang.Integer>> ViewModelDownloadProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // bits 0x1..0x40 mark the observed LiveData fields, 0x100 the view model, 0x200 a full rebind;
        // the higher bits record which branch of each conditional expression is needed
        long dirtyFlags;
        // The snapshot and reset happen together under the lock, so a LiveData change that arrives
        // while this pass runs sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        CatchupPagesViewModel viewModel = this.viewModel;
        String synopsis;
        Pair tryThisPair;
        int watchProgress;
        Integer downloadProgressValue;
        boolean watchProgressVisible;
        boolean contentVisible;
        boolean hasDownload;
        String subheading;
        Triple imageState;
        String channelNumber;
        boolean noProgram;
        LiveData imageStateLive;
        VideoItem video;
        boolean hasProgram;
        CatchupDetails details;
        String title;
        boolean downloadIconClickable;
        boolean watchlistEnabled;
        boolean watchlistDisabled;
        int downloadProgress;
        LiveData tryThisPairLive;
        Drawable watchlistDrawable;
        Drawable downloadIcon;
        // The mask 0x37f covers slots 0–6 plus the view-model and full-rebind bits; when none are
        // set, every derived value takes its default in the final else branch.
        if ((dirtyFlags & 0x37fL) != 0L) {
            // 0x301 means slot 0, a new model or a full rebind. The triple's first element is the
            // drawable and its third is the clickable flag; a missing triple or null flag unboxes
            // to false.
            long imageStateFlags = dirtyFlags & 0x301L;
            if (imageStateFlags != 0L) {
                if (viewModel != null) {
                    imageStateLive = viewModel.getDownloadIconLive();
                } else {
                    imageStateLive = null;
                }
                // Registering again on every evaluation moves the slot-0 observer to whatever
                // LiveData the current model returns, and drops it when the model is null.
                updateLiveDataRegistration(0, imageStateLive);
                if (imageStateLive != null) {
                    imageState = (Triple) imageStateLive.getValue();
                } else {
                    imageState = null;
                }
                Boolean clickableValue;
                if (imageState != null) {
                    downloadIcon = (Drawable) imageState.getFirst();
                    clickableValue = (Boolean) imageState.getThird();
                } else {
                    downloadIcon = null;
                    clickableValue = null;
                }
                downloadIconClickable = ViewDataBinding.safeUnbox(clickableValue);
                if (imageStateFlags != 0L) {
                    dirtyFlags |= downloadIconClickable ? 562949953421312L : 281474976710656L;
                }
            } else {
                downloadIconClickable = false;
                imageStateLive = null;
                imageState = null;
                downloadIcon = null;
            }
            // The watchlisted flag picks the tick icon when true and the plus icon when false or
            // null, since safeUnbox turns null into false.
            long watchlistFlags = dirtyFlags & 0x302L;
            if (watchlistFlags != 0L) {
                LiveData watchlistLive;
                if (viewModel != null) {
                    watchlistLive = viewModel.getWatchlistedLive();
                } else {
                    watchlistLive = null;
                }
                updateLiveDataRegistration(1, watchlistLive);
                boolean inWatchlist = ViewDataBinding.safeUnbox(watchlistLive != null ? (Boolean) watchlistLive.getValue() : null);
                if (watchlistFlags != 0L) {
                    dirtyFlags |= inWatchlist ? 8589934592L : 4294967296L;
                }
                watchlistDrawable = AppCompatResources.getDrawable(this.favoriteIcon.getContext(),
                        inWatchlist ? Drawables.watchlist_tick_icon : Drawables.watchlist_plus_icon);
            } else {
                watchlistDrawable = null;
            }
            // The catch-up state is read under the wider mask 0x345, because download-icon
            // visibility (slots 0 and 6) also depends on whether a program exists, not only the
            // details shown when 0x304 is set.
            if ((dirtyFlags & 0x345L) != 0L) {
                LiveData catchUpStateLive;
                if (viewModel != null) {
                    catchUpStateLive = viewModel.getCatchupStateLiveData();
                } else {
                    catchUpStateLive = null;
                }
                updateLiveDataRegistration(2, catchUpStateLive);
                CatchupPagesViewModel.CatchupState catchUpState;
                if (catchUpStateLive != null) {
                    catchUpState = (CatchupPagesViewModel.CatchupState) catchUpStateLive.getValue();
                } else {
                    catchUpState = null;
                }
                // Details, channel number, synopsis and title are taken only when the state itself
                // (or the model) changed; each step stops at the first null and leaves the rest
                // null, e.g. a state without details gives null title and synopsis and
                // contentVisible from isSuccess.
                long detailsFlags = dirtyFlags & 0x304L;
                if (detailsFlags != 0L) {
                    if (catchUpState != null) {
                        details = catchUpState.getDetails();
                        contentVisible = catchUpState.isSuccess();
                    } else {
                        details = null;
                        contentVisible = false;
                    }
                    ChannelMetaItem channel;
                    if (details != null) {
                        channel = details.channel;
                        video = details.video;
                    } else {
                        video = null;
                        channel = null;
                    }
                    if (channel != null) {
                        channelNumber = channel.getChannelNumber();
                    } else {
                        channelNumber = null;
                    }
                    if (video != null) {
                        synopsis = video.getSynopsis();
                        title = video.getTitle();
                    } else {
                        synopsis = null;
                        title = null;
                    }
                } else {
                    details = null;
                    video = null;
                    channelNumber = null;
                    contentVisible = false;
                    synopsis = null;
                    title = null;
                }
                if (catchUpState != null) {
                    hasProgram = catchUpState.hasProgram();
                } else {
                    hasProgram = false;
                }
                // These bits record whether the program title and detailed-title branches
                // (hasProgram) or the fallback branches (no program) must be evaluated further
                // down.
                if (detailsFlags != 0L) {
                    if (hasProgram) {
                        dirtyFlags = dirtyFlags | 0x200000L | 0x20000000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x100000L | 0x10000000000000L;
                    }
                }
                noProgram = !hasProgram;
                // With no program, bits 0x2000 and 0x8000 request the image-flag checks that
                // decide the download icon and the loading panel; otherwise 0x1000 and 0x4000 mark
                // those branches as skipped.
                if ((dirtyFlags & 0x345L) != 0L) {
                    if (noProgram) {
                        dirtyFlags = dirtyFlags | 0x2000L | 0x8000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x1000L | 0x4000L;
                    }
                }
            } else {
                details = null;
                video = null;
                channelNumber = null;
                hasProgram = false;
                noProgram = false;
                contentVisible = false;
                synopsis = null;
                title = null;
            }
            // hasCurrentDownload is read straight from the model rather than observed, so it
            // refreshes only when slot 6, the model or a full rebind is dirty. Bit 0x200000000000
            // then asks for the under-100 progress check.
            long downloadFlags = dirtyFlags & 0x340L;
            if (downloadFlags != 0L) {
                if (viewModel != null) {
                    hasDownload = viewModel.hasCurrentDownload();
                    tryThisPairLive = viewModel.getDownloadProgressLive();
                } else {
                    tryThisPairLive = null;
                    hasDownload = false;
                }
                updateLiveDataRegistration(6, tryThisPairLive);
                if (downloadFlags != 0L) {
                    if (hasDownload) {
                        dirtyFlags |= 0x200000000000L;
                    } else {
                        dirtyFlags |= 0x100000000000L;
                    }
                }
                if (tryThisPairLive != null) {
                    tryThisPair = (Pair) tryThisPairLive.getValue();
                } else {
                    tryThisPair = null;
                }
                // The pair's first element is the progress value; a null pair or null element
                // unboxes to 0.
                if (tryThisPair != null) {
                    downloadProgressValue = (Integer) tryThisPair.getFirst();
                } else {
                    downloadProgressValue = null;
                }
                downloadProgress = ViewDataBinding.safeUnbox(downloadProgressValue);
            } else {
                tryThisPairLive = null;
                tryThisPair = null;
                downloadProgressValue = null;
                hasDownload = false;
                downloadProgress = 0;
            }
            // The watchlist-enabled flag shows the favourite icon when true and, through its
            // negation, the cast loading indicator when false or null.
            long watchlistEnabledFlags = dirtyFlags & 0x308L;
            if (watchlistEnabledFlags != 0L) {
                LiveData watchlistEnabledLive;
                if (viewModel != null) {
                    watchlistEnabledLive = viewModel.getWatchlistEnabledLive();
                } else {
                    watchlistEnabledLive = null;
                }
                updateLiveDataRegistration(3, watchlistEnabledLive);
                watchlistEnabled = ViewDataBinding.safeUnbox(watchlistEnabledLive != null ? (Boolean) watchlistEnabledLive.getValue() : null);
                if (watchlistEnabledFlags != 0L) {
                    if (watchlistEnabled) {
                        dirtyFlags = dirtyFlags | 0x20000000000L | 2251799813685248L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x10000000000L | 1125899906842624L;
                    }
                }
                watchlistDisabled = !watchlistEnabled;
            } else {
                watchlistEnabled = false;
                watchlistDisabled = false;
            }
            // The watch button text is passed through unchanged, so null clears durationText.
            if ((dirtyFlags & 0x310L) != 0L) {
                LiveData watchButtonTextLive;
                if (viewModel != null) {
                    watchButtonTextLive = viewModel.getWatchButtonText();
                } else {
                    watchButtonTextLive = null;
                }
                updateLiveDataRegistration(4, watchButtonTextLive);
                if (watchButtonTextLive != null) {
                    subheading = (String) watchButtonTextLive.getValue();
                } else {
                    subheading = null;
                }
            } else {
                subheading = null;
            }
            // The watch progress bar is shown only for positive values; e.g. null unboxes to 0 and
            // hides it, while 35 shows it at 35.
            long watchProgressFlags = dirtyFlags & 0x320L;
            if (watchProgressFlags != 0L) {
                LiveData watchProgressLive;
                if (viewModel != null) {
                    watchProgressLive = viewModel.getLiveWatchProgress();
                } else {
                    watchProgressLive = null;
                }
                updateLiveDataRegistration(5, watchProgressLive);
                watchProgress = ViewDataBinding.safeUnbox(watchProgressLive != null ? (Integer) watchProgressLive.getValue() : null);
                watchProgressVisible = watchProgress > 0;
                if (watchProgressFlags != 0L) {
                    dirtyFlags |= watchProgressVisible ? 34359738368L : 17179869184L;
                }
            } else {
                watchProgress = 0;
                watchProgressVisible = false;
            }
        } else {
            watchlistEnabled = false;
            synopsis = null;
            contentVisible = false;
            watchlistDisabled = false;
            watchlistDrawable = null;
            title = null;
            hasProgram = false;
            noProgram = false;
            details = null;
            video = null;
            channelNumber = null;
            downloadIconClickable = false;
            imageStateLive = null;
            imageState = null;
            tryThisPairLive = null;
            tryThisPair = null;
            watchProgressVisible = false;
            watchProgress = 0;
            subheading = null;
            downloadIcon = null;
            downloadProgressValue = null;
            hasDownload = false;
            downloadProgress = 0;
        }
        String displayItemDetailedTitle;
        // The detailed title is only read when the hasProgram branch bit was set above and a video
        // exists.
        if ((dirtyFlags & 0x20000000000000L) != 0L && video != null) {
            displayItemDetailedTitle = video.getDisplayItemDetailedTitle();
        } else {
            displayItemDetailedTitle = null;
        }
        String programTitle;
        // On the hasProgram branch the toolbar title comes from the program item, null if details
        // or program is missing.
        if ((dirtyFlags & 0x200000L) != 0L) {
            ProgramItem program;
            if (details != null) {
                program = details.program;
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
        boolean imageFlagUnset;
        boolean downloadInProgress;
        boolean downloadIconVisible;
        // The image flag (the triple's second element) is read again only when the no-program
        // branch bits are set. downloadIconVisible is provisionally true when that flag is true,
        // and imageFlagUnset records the opposite for the loading panel.
        if ((dirtyFlags & 0x20000000a000L) != 0L) {
            if ((dirtyFlags & 0xa000L) != 0L) {
                // With a null model this falls back to the LiveData found earlier in this pass,
                // which is then also null.
                LiveData imageStateLive2 = viewModel != null ? viewModel.getDownloadIconLive() : imageStateLive;
                updateLiveDataRegistration(0, imageStateLive2);
                if (imageStateLive2 != null) {
                    imageState = (Triple) imageStateLive2.getValue();
                }
                boolean imageFlagSet = ViewDataBinding.safeUnbox(imageState != null ? (Boolean) imageState.getSecond() : null);
                long unsetFlags = dirtyFlags & 0x8000L;
                if (unsetFlags != 0L) {
                    imageFlagUnset = !imageFlagSet;
                    if (unsetFlags != 0L) {
                        dirtyFlags |= imageFlagUnset ? 524288L : 262144L;
                    }
                } else {
                    imageFlagUnset = false;
                }
                downloadIconVisible = (dirtyFlags & 0x2000L) != 0L && imageFlagSet;
            } else {
                downloadIconVisible = false;
                imageFlagUnset = false;
            }
            // When a current download exists, downloadInProgress is true for progress below 100,
            // e.g. 40 gives true and 100 gives false.
            if ((dirtyFlags & 0x200000000000L) != 0L) {
                if (viewModel != null) {
                    tryThisPairLive = viewModel.getDownloadProgressLive();
                }
                updateLiveDataRegistration(6, tryThisPairLive);
                if (tryThisPairLive != null) {
                    tryThisPair = (Pair) tryThisPairLive.getValue();
                }
                if (tryThisPair != null) {
                    downloadProgressValue = (Integer) tryThisPair.getFirst();
                }
                downloadProgress = ViewDataBinding.safeUnbox(downloadProgressValue);
                downloadInProgress = downloadProgress < 100;
            } else {
                downloadInProgress = false;
            }
        } else {
            downloadInProgress = false;
            downloadIconVisible = false;
            imageFlagUnset = false;
        }
        // A page that has a program never shows the download icon, whatever the image flag says.
        long iconFlags = dirtyFlags & 0x345L;
        if (iconFlags != 0L) {
            if (!noProgram) {
                downloadIconVisible = false;
            }
            if (iconFlags != 0L) {
                if (downloadIconVisible) {
                    dirtyFlags |= 0x80000000000L;
                } else {
                    dirtyFlags |= 0x40000000000L;
                }
            }
        } else {
            downloadIconVisible = false;
        }
        // Without a program, the toolbar falls back to the video title and the subtitle text to a
        // fixed string resource; subtitleText is still hidden in that case because its visibility
        // follows hasProgram.
        if ((dirtyFlags & 0x304L) != 0L) {
            if (!hasProgram) {
                programTitle = title;
            }
            if (!hasProgram) {
                displayItemDetailedTitle = this.subtitleText.getResources()
                        .getString(Strings.show_pages_movie_watch_button_text);
            }
        } else {
            displayItemDetailedTitle = null;
            programTitle = null;
        }
        // Progress below 100 counts as in progress only when the model reports a current download.
        long inProgressFlags = dirtyFlags & 0x340L;
        if (inProgressFlags != 0L) {
            if (!hasDownload) {
                downloadInProgress = false;
            }
            if (inProgressFlags != 0L) {
                if (downloadInProgress) {
                    dirtyFlags |= 0x8000000000L;
                } else {
                    dirtyFlags |= 0x4000000000L;
                }
            }
        } else {
            downloadInProgress = false;
        }
        Integer downloadStateValue;
        boolean downloadNotStarted;
        boolean downloadRunning;
        boolean secondIconVisible;
        int downloadState;
        // The pair's second element is the download state; the second icon is a candidate only for
        // state 0. downloadRunning needs progress of at least 1 on top of the in-progress bit, and
        // downloadNotStarted means progress below 1.
        if ((dirtyFlags & 0x88000080000L) != 0L) {
            tryThisPairLive = viewModel != null ? viewModel.getDownloadProgressLive() : tryThisPairLive;
            updateLiveDataRegistration(6, tryThisPairLive);
            if (tryThisPairLive != null) {
                tryThisPair = (Pair) tryThisPairLive.getValue();
            }
            if ((dirtyFlags & 0x80000000000L) != 0L) {
                if (tryThisPair != null) {
                    downloadStateValue = (Integer) tryThisPair.getSecond();
                } else {
                    downloadStateValue = null;
                }
                downloadState = ViewDataBinding.safeUnbox(downloadStateValue);
                secondIconVisible = downloadState == 0;
            } else {
                downloadStateValue = null;
                downloadState = 0;
                secondIconVisible = false;
            }
            if ((dirtyFlags & 0x8000080000L) != 0L) {
                downloadProgress = ViewDataBinding.safeUnbox(tryThisPair != null ? (Integer) tryThisPair.getFirst() : downloadProgressValue);
                if ((dirtyFlags & 0x80000L) != 0L) {
                    downloadNotStarted = downloadProgress < 1;
                } else {
                    downloadNotStarted = false;
                }
                downloadRunning = (dirtyFlags & 0x8000000000L) != 0L && downloadProgress >= 1;
            } else {
                downloadRunning = false;
                downloadNotStarted = false;
            }
        } else {
            downloadRunning = false;
            downloadState = 0;
            secondIconVisible = false;
            downloadStateValue = null;
            downloadNotStarted = false;
        }
        // Not-started also requires the image flag to be false, so the loading panel only appears
        // when the icon triple does not set that flag.
        long notStartedFlags = dirtyFlags & 0x8000L;
        if (notStartedFlags != 0L) {
            if (!imageFlagUnset) {
                downloadNotStarted = false;
            }
            if (notStartedFlags != 0L) {
                dirtyFlags |= downloadNotStarted ? 2147483648L : 1073741824L;
            }
        } else {
            downloadNotStarted = false;
        }
        // Running requires in-progress, so progress 100 or no current download hides the cast
        // progress bar and both state icons. The bits set here ask for the state-1 and state-2
        // comparisons below.
        long runningFlags = dirtyFlags & 0x340L;
        if (runningFlags != 0L) {
            if (!downloadInProgress) {
                downloadRunning = false;
            }
            if (runningFlags != 0L) {
                if (downloadRunning) {
                    dirtyFlags = dirtyFlags | 0x20000L | 0x2000000L | 134217728L;
                } else {
                    dirtyFlags = dirtyFlags | 0x10000L | 0x1000000L | 67108864L;
                }
            }
        } else {
            downloadRunning = false;
        }
        // The poster image uses the download icon drawable and is shown only when the download
        // icon itself is visible and the state is 0.
        long secondIconFlags = dirtyFlags & 0x345L;
        if (secondIconFlags != 0L) {
            if (!downloadIconVisible) {
                secondIconVisible = false;
            }
            if (secondIconFlags != 0L) {
                dirtyFlags |= secondIconVisible ? 536870912L : 268435456L;
            }
        } else {
            secondIconVisible = false;
        }
        boolean loadingPanelVisible;
        // The loading panel shows only when there is no program, the image flag is false and
        // progress is below 1, e.g. progress 0 with a false flag on a program-less page.
        if ((dirtyFlags & 0x345L) != 0L) {
            loadingPanelVisible = !noProgram ? false : downloadNotStarted;
        } else {
            loadingPanelVisible = false;
        }
        boolean stateOne;
        boolean progressStateActive;
        // The download state is reread when the running branch needs it; a null pair falls back to
        // the value read earlier, or 0.
        if ((dirtyFlags & 0xa020000L) != 0L) {
            LiveData tryThisPairLive2 = viewModel != null ? viewModel.getDownloadProgressLive() : tryThisPairLive;
            updateLiveDataRegistration(6, tryThisPairLive2);
            if (tryThisPairLive2 != null) {
                tryThisPair = (Pair) tryThisPairLive2.getValue();
            }
            downloadState = ViewDataBinding.safeUnbox(tryThisPair != null ? (Integer) tryThisPair.getSecond() : downloadStateValue);
            if ((dirtyFlags & 0xa000000L) != 0L) {
                stateOne = downloadState == 1;
                if ((dirtyFlags & 0x2000000L) != 0L) {
                    dirtyFlags |= stateOne ? 2048L : 1024L;
                }
            } else {
                stateOne = false;
            }
            progressStateActive = (dirtyFlags & 0x20000L) != 0L && downloadState == 2;
        } else {
            progressStateActive = false;
            stateOne = false;
        }
        long stateFlags = dirtyFlags & 0x340L;
        boolean stateTwoVisible;
        boolean stateOneVisible;
        // The back icon shows for state 1 and the share icon for state 2, both only while the
        // download is running.
        if (stateFlags != 0L) {
            if (downloadRunning) {
                stateTwoVisible = progressStateActive;
            } else {
                stateTwoVisible = false;
            }
            if (downloadRunning) {
                stateOneVisible = stateOne;
            } else {
                stateOneVisible = false;
            }
            if (stateFlags != 0L) {
                dirtyFlags |= stateTwoVisible ? 137438953472L : 68719476736L;
            }
            if ((dirtyFlags & 0x340L) != 0L) {
                dirtyFlags |= stateOneVisible ? 140737488355328L : 70368744177664L;
            }
        } else {
            stateOneVisible = false;
            stateTwoVisible = false;
        }
        // Bit 0x400 is set when the running branch tested state 1 and found it false, so state 2
        // is checked next. The result is state 1 or state 2 while running; e.g. running at
        // progress 40 with state 1 shows the cast progress bar.
        if ((dirtyFlags & 0x400L) != 0L) {
            progressStateActive = downloadState == 2;
        }
        if ((dirtyFlags & 0x2000000L) != 0L) {
            if (stateOne) {
                progressStateActive = true;
            }
        } else {
            progressStateActive = false;
        }
        long progressFlags = dirtyFlags & 0x340L;
        if (progressFlags != 0L) {
            if (!downloadRunning) {
                progressStateActive = false;
            }
            if (progressFlags != 0L) {
                dirtyFlags |= progressStateActive ? 8388608L : 4194304L;
            }
        } else {
            progressStateActive = false;
        }
        // All download visuals update together whenever slot 6, the model or a full rebind is
        // dirty; the bar's progress is the pair's first element.
        if ((dirtyFlags & 0x340L) != 0L) {
            this.castProgressBar.setProgress(downloadProgress);
            ButtonBindingAdapter.setVisible(this.castProgressBar, progressStateActive);
            ButtonBindingAdapter.setVisible(this.backIcon, stateOneVisible);
            ButtonBindingAdapter.setVisible(this.shareIcon, stateTwoVisible);
        }
        // The scroll view and app bar appear only for a successful state, and emptyText appears
        // when no program exists.
        if ((dirtyFlags & 0x304L) != 0L) {
            ButtonBindingAdapter.setVisible(this.mboundView1, contentVisible);
            ButtonBindingAdapter.setVisible(this.emptyText, noProgram);
            ButtonBindingAdapter.setVisible(this.appBarLayout, contentVisible);
            TextViewBindingAdapter.setText(this.playButton, channelNumber);
            TextViewBindingAdapter.setText(this.countText, synopsis);
            TextViewBindingAdapter.setText(this.subtitleText, displayItemDetailedTitle);
            ButtonBindingAdapter.setVisible(this.subtitleText, hasProgram);
            TextViewBindingAdapter.setText(this.titleText, title);
            this.toolbar.setTitle(programTitle);
        }
        // Both depend on the catch-up state and the icon triple as well as download progress,
        // hence the wider mask.
        if ((dirtyFlags & 0x345L) != 0L) {
            ButtonBindingAdapter.setVisible(this.loadingIndicator, loadingPanelVisible);
            ButtonBindingAdapter.setVisible(this.posterImage, secondIconVisible);
        }
        if ((dirtyFlags & 0x302L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.favoriteIcon, watchlistDrawable);
        }
        if ((dirtyFlags & 0x308L) != 0L) {
            ButtonBindingAdapter.setVisible(this.favoriteIcon, watchlistEnabled);
            ButtonBindingAdapter.setVisible(this.castLoadingIndicator, watchlistDisabled);
        }
        // The same drawable goes to the banner and poster images; only the banner gets the
        // clickable flag.
        if ((dirtyFlags & 0x301L) != 0L) {
            this.bannerImage.setClickable(downloadIconClickable);
            this.bannerImage.setImageDrawable(downloadIcon);
            this.posterImage.setImageDrawable(downloadIcon);
        }
        // Applied when the icon triple, the catch-up state, the model or a full rebind changes.
        if ((dirtyFlags & 0x305L) != 0L) {
            ButtonBindingAdapter.setVisible(this.bannerImage, downloadIconVisible);
        }
        if ((dirtyFlags & 0x310L) != 0L) {
            TextViewBindingAdapter.setText(this.durationText, subheading);
        }
        // Progress and visibility are set together so the bar never shows a stale value.
        if ((dirtyFlags & 0x320L) != 0L) {
            this.progressBar.setProgress(watchProgress);
            ButtonBindingAdapter.setVisible(this.progressBar, watchProgressVisible);
        }
    }
}
