/*
 * Binds the show pages screen to a CatchupPagesViewModel, turning its catch-up state into the
 * visibility of an error layout, a loading spinner, an empty view and the program content. Pending
 * work is kept as bits in mDirtyFlags: setPresenter sets 0x10, a change in the presenter's state
 * LiveData sets 0x4 through onFieldChange, and invalidateAll sets 0x20. executeBindings then takes
 * and clears those bits, recomputes visibility, hands the presenter to the two included bindings,
 * and runs their pending bindings and that of the inflated cast stub.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.seltetor.now.android.ui.mobile.BR;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel;
import com.seltetor.now.android.ui.mobile.loadstate.ButtonBindingAdapter;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ShowPagesActivityBindingImpl extends ShowPagesBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six slots are mapped. The root at index 0 carries two included layouts placed at indices
        // 3 and 4, views with ids land at indices 2 and 5, and index 1 is the loading spinner
        // passed to the parent below.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, new String[] {"show_pages_activity_tv_shows", "show_pages_activity_movies"},
            new int[] {3, 4}, new int[] {LayoutIds.show_pages_activity_tv_shows, LayoutIds.show_pages_activity_movies});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(Ids.show_pages_error_layout, 2);
        sViewsWithIds.put(Ids.show_pages_cast, 5);
    }
    // bit flags of the parts that still need to be bound
    private long mDirtyFlags = -1L;
    // views
    private final ConstraintLayout rootLayout;

    public ShowPagesActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ShowPagesActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of locally observed fields, matching ids 0 to 2 handled in
        // onFieldChange.
        super(bindingComponent, root, 3
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , new ViewStubProxy((ViewStub) bindings[5])
            , null
            , null
            , null
            , null
            , (android.view.View) bindings[2]
            , null
            , (com.seltetor.now.android.ui.mobile.bindings.ShowPagesActivityBinding) bindings[4]
            , null
            , null
            , null
            , (CircularProgressBar) bindings[1]
            , null
            , null
            , null
            , null
            , null
            , (com.seltetor.now.android.ui.mobile.bindings.DetailsObservable) bindings[3]
            , null
            , null
            , null
            , null
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tags used by mapBindings keeps them from being read as binding tags later;
        // setRootTag then links this binding to the root view.
        this.rootLayout.setTag(null);
        // Lets the cast binding, once the stub inflates, be attached to this binding.
        this.castStub.setContainingBinding(this);
        this.subscriptionLoading.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing drops other pending bits, which is enough because
                // 0x20 alone passes both masks in executeBindings and forces a full rebind.
                mDirtyFlags = 0x20L;
        }
        forTabletLayout.invalidateAll();
        handler.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Included bindings count too, so a pending change inside either one keeps this binding
        // reported as pending.
        if (forTabletLayout.hasPendingBindings()) {
            return true;
        }
        if (handler.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.presenter == variableId) {
            setPresenter((com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel) variable);
            return true;
        }
        // Any other variable id is refused with false, so the caller can tell it was not applied.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIncludedTvShows((ShowPagesActivityBinding) variable, fieldId);
            case 1 :
                return onChangeIncludedMovies((DetailsObservable) variable, fieldId);
            case 2 :
                return onChangeViewModelData((androidx.lifecycle.MutableLiveData) variable, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludedTvShows(ShowPagesActivityBinding IncludedTvShows, int fieldId) {
        // Only a whole-object change marks the binding dirty; any other field id returns false and
        // causes no rebind. Bits 0x1 and 0x2 are tested by neither mask in executeBindings, so
        // such a change only leads to the rebind pass, which runs the included bindings anyway.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludedMovies(DetailsObservable IncludedMovies, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelData(androidx.lifecycle.MutableLiveData<CatchupPagesViewModel.CatchupState> ViewModelData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the owner on lets the included bindings observe their own LiveData under the
        // same lifecycle.
        forTabletLayout.setLifecycleOwner(lifecycleOwner);
        handler.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setPresenter(CatchupPagesViewModel Presenter_) {
        this.mPresenter = Presenter_;
        synchronized(this) {
            // 0x10 falls inside both masks, so a new presenter both refreshes visibility and is
            // handed to the included bindings.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means changes arriving while binding runs set
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean errorVisible = false;
        boolean loadingVisible = false;
        androidx.lifecycle.LiveData<CatchupPagesViewModel.CatchupState> catchupStateLiveDataPresenter = null;
        boolean emptyView = false;
        boolean hasProgram = false;
        CatchupPagesViewModel.CatchupState catchupStateGetValue = null;
        CatchupPagesViewModel presenter = this.mPresenter;

        // 0x34 covers the LiveData value (0x4), the presenter (0x10) and a full invalidate (0x20).
        if ((dirtyFlags & 0x34L) != 0) {


                if (presenter != null) {
                    // read Presenter.catchupStateLiveData
                    catchupStateLiveDataPresenter = presenter.getCatchupStateLiveData();
                }
            // Observes the current presenter's LiveData as local field 2, replacing any earlier
            // one; with a null presenter, observation stops.
            updateLiveDataRegistration(2, catchupStateLiveDataPresenter);


                if (catchupStateLiveDataPresenter != null) {
                    // read Presenter.catchupStateLiveData.getValue()
                    catchupStateGetValue = catchupStateLiveDataPresenter.getValue();
                }


                // With a null presenter or a null state, all three flags stay false, so emptyView
                // becomes true: only the empty view shows, while the error layout, spinner and
                // program content are hidden.
                if (catchupStateGetValue != null) {
                    // read Presenter.catchupStateLiveData.getValue().isError()
                    errorVisible = catchupStateGetValue.isError();
                    // read Presenter.catchupStateLiveData.getValue().isLoading()
                    loadingVisible = catchupStateGetValue.isLoading();
                    // read Presenter.catchupStateLiveData.getValue().hasProgram()
                    hasProgram = catchupStateGetValue.hasProgram();
                }


                // read !Presenter.catchupStateLiveData.getValue().hasProgram()
                emptyView = !hasProgram;
        }
        if ((dirtyFlags & 0x34L) != 0) {

            ButtonBindingAdapter.setVisible(this.errorLayout, errorVisible);
            ButtonBindingAdapter.setVisible(this.handler.getRoot(), emptyView);
            ButtonBindingAdapter.setVisible(this.subscriptionLoading, loadingVisible);
            ButtonBindingAdapter.setVisible(this.forTabletLayout.getRoot(), hasProgram);
        }
        // Only a new presenter or a full invalidate passes the model down; a mere state change
        // does not.
        if ((dirtyFlags & 0x30L) != 0) {

            this.handler.setViewModel(presenter);
            this.forTabletLayout.setViewModel(presenter);
        }
        // Included bindings are flushed on every pass, whatever the flags, so their own pending
        // changes apply along with this one's.
        ViewDataBinding.executeBindingsOn(this.forTabletLayout);
        ViewDataBinding.executeBindingsOn(this.handler);
        // The cast binding exists only after the stub has inflated, hence the null check.
        if (castStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(castStub.getBinding());
        }
    }
}
