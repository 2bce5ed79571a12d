/*
 * Picks which generated binding class to build from a layout id plus the tag on the view being
 * bound. getDataBinder turns the layout id into a small local index through layoutIds, then
 * compares the view's tag, which names the resource folder variant, to choose a class. getLayoutId
 * goes the other way, from tag to layout id, through LayoutTagLookup. collectDependencies lists
 * two further mappers, and ids unknown here give null or 0 rather than an error.
 */
package com.seltetor.now.android.ui.mobile;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltetor.now.android.ui.mobile.bindings.ShowPagesTvShowsLandBinding;
import com.seltetor.now.android.ui.mobile.bindings.StreamingQualityAdapterItemBindingImpl;
import com.seltetor.now.android.ui.mobile.bindings.ShowPagesBindingImpl;
import com.seltetor.now.android.ui.mobile.bindings.ShowPagesActivityBindingImpl;
import com.seltetor.now.android.ui.mobile.bindings.ShowPagesActivityMoviesBindingImpl;

import dependency.module.common.binding.ModuleDataBinderMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutDataBinderMapper extends DataBinderMapper {
    /**
     * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
     * only mean "not a layout of this mapper". The capacity of 10 matches the ten entries put
     * below.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(10);

    static {
        // Adding a layout means adding its id here, a matching case in getDataBinder, and every
        // tag variant in LayoutTagLookup. Tag strings must match exactly in both places, or
        // lookups fail in one direction only.
        layoutIds.put(LayoutIds.audio_language_adapter_item, 1);
        layoutIds.put(LayoutIds.fragment_audio_language, 2);
        layoutIds.put(LayoutIds.fragment_card_list, 3);
        layoutIds.put(LayoutIds.fragment_channel_ui, 4);
        layoutIds.put(LayoutIds.fragment_streaming_quality, 5);
        layoutIds.put(LayoutIds.kids_pin_activity, 6);
        layoutIds.put(LayoutIds.show_pages_activity, 7);
        layoutIds.put(LayoutIds.show_pages_activity_movies, 8);
        layoutIds.put(LayoutIds.show_pages_activity_tv_shows, 9);
        layoutIds.put(LayoutIds.streaming_quality_adapter_item, 10);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new ModuleDataBinderMapper());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, LayoutIds.show_pages_activity gives 7 here. An id not put into layoutIds
        // gives 0, so the branch is skipped and the method returns null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // A known layout whose view has no tag is treated as an error instead of falling
            // through to null.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // The literal is on the left of equals, so a tag that is not an equal String
                    // simply fails the test and reaches the IllegalArgumentException.
                    if("layout/audio_language_adapter_item_0".equals(tag)) {
                        return new com.seltetor.now.android.ui.mobile.bindings.AudioLanguageItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for audio_language_adapter_item is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/fragment_audio_language_0".equals(tag)) {
                        return new com.seltetor.now.android.ui.mobile.bindings.FragmentAudioLanguageBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_audio_language is invalid. Received: " + tag);
                }
                case  3: {
                    if("layout/fragment_card_list_0".equals(tag)) {
                        return new com.seltetor.now.android.ui.mobile.bindings.EditorialFragmentBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_card_list is invalid. Received: " + tag);
                }
                case  4: {
                    // The large-screen variant of fragment_channel_ui gets a different binding
                    // class than the default one, so both tags must stay listed.
                    if("layout-large/fragment_channel_ui_0".equals(tag)) {
                        return new com.seltetor.now.android.ui.mobile.bindings.ChannelItemsBindingImpl(bindingComponent, view);
                    }
                    if("layout/fragment_channel_ui_0".equals(tag)) {
                        return new com.seltetor.now.android.ui.mobile.bindings.ChannelsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_channel_ui is invalid. Received: " + tag);
                }
                case  5: {
                    if("layout/fragment_streaming_quality_0".equals(tag)) {
                        return new com.seltetor.now.android.ui.mobile.bindings.StreamingQualityBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_streaming_quality is invalid. Received: " + tag);
                }
                case  6: {
                    if("layout/kids_pin_activity_0".equals(tag)) {
                        return new com.seltetor.now.android.ui.mobile.bindings.KidsPinBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for kids_pin_activity is invalid. Received: " + tag);
                }
                case  7: {
                    // The sw600dp-port and default folders share ShowPagesBindingImpl, and only
                    // the land tag gets ShowPagesActivityBindingImpl. For example, layoutId
                    // show_pages_activity maps to 7, and tag
                    // "layout-sw600dp-land/show_pages_activity_0" then yields
                    // ShowPagesActivityBindingImpl.
                    if("layout-sw600dp-port/show_pages_activity_0".equals(tag)) {
                        return new ShowPagesBindingImpl(bindingComponent, view);
                    }
                    if("layout/show_pages_activity_0".equals(tag)) {
                        return new ShowPagesBindingImpl(bindingComponent, view);
                    }
                    if("layout-sw600dp-land/show_pages_activity_0".equals(tag)) {
                        return new ShowPagesActivityBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for show_pages_activity is invalid. Received: " + tag);
                }
                // Indices 8 and 9 accept only their sw600dp-land tag, so any other tag, including
                // a default-folder one, throws.
                case  8: {
                    if("layout-sw600dp-land/show_pages_activity_movies_0".equals(tag)) {
                        return new ShowPagesActivityMoviesBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for show_pages_activity_movies is invalid. Received: " + tag);
                }
                case  9: {
                    if("layout-sw600dp-land/show_pages_activity_tv_shows_0".equals(tag)) {
                        return new ShowPagesTvShowsLandBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for show_pages_activity_tv_shows is invalid. Received: " + tag);
                }
                case  10: {
                    if("layout/streaming_quality_adapter_item_0".equals(tag)) {
                        return new StreamingQualityAdapterItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for streaming_quality_adapter_item is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids missing from layoutIds, since each index from 1 to 10 either
        // returns a binding or throws.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty view array gives null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is checked, and a missing one throws for a known layout.
            // Every call that gets past this check still returns null.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Guards both ends of BR.NAMES, so a negative id or one at or past its length yields null
        // instead of an ArrayIndexOutOfBoundsException.
        return localId >= 0 && localId < BR.NAMES.length ? BR.NAMES[localId] : null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Both a null tag and an unknown tag give 0, the same "missing" value that layoutIds uses.
        if (tag == null) {
            return 0;
        }
        // Several tags map to one layout id, so this lookup is not one-to-one. For example, all
        // three show_pages_activity variants give LayoutIds.show_pages_activity.
        Integer tmpVal = LayoutTagLookup.tagToLayoutId.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Java initializes this holder class, and so fills the map, only on the first read of
     * tagToLayoutId. Building it is therefore deferred until getLayoutId receives a non-null tag.
     */
    private static class LayoutTagLookup {
        /**
         * 13 is a sizing hint equal to the number of tags put below, and entries are added only
         * during class initialization.
         */
        static final HashMap<String, Integer> tagToLayoutId = new HashMap<>(13);

        static {
            tagToLayoutId.put("layout/audio_language_adapter_item_0", LayoutIds.audio_language_adapter_item);
            tagToLayoutId.put("layout/fragment_audio_language_0", LayoutIds.fragment_audio_language);
            tagToLayoutId.put("layout/fragment_card_list_0", LayoutIds.fragment_card_list);
            tagToLayoutId.put("layout-large/fragment_channel_ui_0", LayoutIds.fragment_channel_ui);
            tagToLayoutId.put("layout/fragment_channel_ui_0", LayoutIds.fragment_channel_ui);
            tagToLayoutId.put("layout/fragment_streaming_quality_0", LayoutIds.fragment_streaming_quality);
            tagToLayoutId.put("layout/kids_pin_activity_0", LayoutIds.kids_pin_activity);
            tagToLayoutId.put("layout-sw600dp-port/show_pages_activity_0", LayoutIds.show_pages_activity);
            tagToLayoutId.put("layout/show_pages_activity_0", LayoutIds.show_pages_activity);
            tagToLayoutId.put("layout-sw600dp-land/show_pages_activity_0", LayoutIds.show_pages_activity);
            tagToLayoutId.put("layout-sw600dp-land/show_pages_activity_movies_0", LayoutIds.show_pages_activity_movies);
            tagToLayoutId.put("layout-sw600dp-land/show_pages_activity_tv_shows_0", LayoutIds.show_pages_activity_tv_shows);
            tagToLayoutId.put("layout/streaming_quality_adapter_item_0", LayoutIds.streaming_quality_adapter_item);
        }
    }
}
