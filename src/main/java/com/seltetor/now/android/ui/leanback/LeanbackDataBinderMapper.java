/*
 * Maps the four data-binding layouts of this module to their generated binding classes, and maps
 * tags back to layouts. getDataBinder turns a layout resource id into a local index through
 * LAYOUT_ID_MAP, checks the root view's tag, and then builds the matching binding. getLayoutId
 * goes from a tag string back to a layout id, and convertBrIdToString gives names for binding
 * variable ids. collectDependencies supplies other mappers for layouts not listed here.
 */
package com.seltetor.now.android.ui.leanback;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import dependency.module.common.binding.ModuleDataBinderMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeanbackDataBinderMapper extends DataBinderMapper {

    /**
     * Local indices start at 1 because SparseIntArray.get returns 0 for an unknown key, and
     * getDataBinder reads 0 as a layout this mapper does not own.
     */
    private static final int LAYOUT_FRAGMENTTRYTHIS = 1;

    private static final int LAYOUT_LEANBACKWEBACTIVITY = 2;

    private static final int LAYOUT_MULTILINERADIOBUTTONADAPTERITEM = 3;

    private static final int LAYOUT_SINGLELINERADIOBUTTONADAPTERITEM = 4;

    /**
     * Capacity 4 matches the four entries the static block adds.
     */
    private static final SparseIntArray LAYOUT_ID_MAP = new SparseIntArray(4);

    static {
        LAYOUT_ID_MAP.put(R.layout.fragment_try_this, LAYOUT_FRAGMENTTRYTHIS);
        LAYOUT_ID_MAP.put(R.layout.leanback_web_activity, LAYOUT_LEANBACKWEBACTIVITY);
        LAYOUT_ID_MAP.put(R.layout.multi_line_radio_button_adapter_item, LAYOUT_MULTILINERADIOBUTTONADAPTERITEM);
        LAYOUT_ID_MAP.put(R.layout.single_line_radio_button_adapter_item, LAYOUT_SINGLELINERADIOBUTTONADAPTERITEM);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Adds the base adapters mapper and ModuleDataBinderMapper as dependencies, so the data
        // binding runtime can ask them about layouts for which this mapper returns null.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new ModuleDataBinderMapper());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, a layout id absent from the map yields 0, so the tag checks are skipped and
        // the method returns null.
        int localizedLayoutId = LAYOUT_ID_MAP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The root view's tag records which layout variant was inflated. A null tag throws a
            // RuntimeException, and a known layout with a different tag throws an
            // IllegalArgumentException that names the tag received.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_FRAGMENTTRYTHIS: {
                    if ("layout/fragment_try_this_0".equals(tag)) {
                        return new com.seltetor.now.android.ui.leanback.binding.TryThisBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_try_this is invalid. Received: " + tag);
                }
                case LAYOUT_LEANBACKWEBACTIVITY: {
                    if ("layout/leanback_web_activity_0".equals(tag)) {
                        return new com.seltetor.now.android.ui.leanback.binding.WebActivityBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for leanback_web_activity is invalid. Received: " + tag);
                }
                case LAYOUT_MULTILINERADIOBUTTONADAPTERITEM: {
                    if ("layout/multi_line_radio_button_adapter_item_0".equals(tag)) {
                        return new com.seltetor.now.android.ui.leanback.binding.MultiLineRadioButtonItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for multi_line_radio_button_adapter_item is invalid. Received: " + tag);
                }
                case LAYOUT_SINGLELINERADIOBUTTONADAPTERITEM: {
                    if ("layout/single_line_radio_button_adapter_item_0".equals(tag)) {
                        return new com.seltetor.now.android.ui.leanback.binding.SingleLineRadioButtonItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for single_line_radio_button_adapter_item is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty view array returns null before any lookup. The switch has no case for
        // the four layouts here, so after the null-tag check the result is still null: none of
        // them is bound through this multi-view path.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = LAYOUT_ID_MAP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Reverse lookup: a tag such as "layout/leanback_web_activity_0" yields
        // R.layout.leanback_web_activity, and a null or unknown tag yields 0.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutIdLookup.layoutIds.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for an id that has no name here.
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * Holds names for ten BR variable ids, keyed by id. The holder class is initialised on its
     * first use, from convertBrIdToString.
     */
    private static class InnerBrLookup {

        static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(10);

        static {
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.checked, "checked");
            sKeys.put(BR.currentSelection, "currentSelection");
            sKeys.put(BR.labelText, "labelText");
            sKeys.put(BR.onSelectedListener, "onSelectedListener");
            sKeys.put(BR.position, "position");
            sKeys.put(BR.primaryText, "primaryText");
            sKeys.put(BR.secondaryText, "secondaryText");
            sKeys.put(BR.selectedText, "selectedText");
            sKeys.put(BR.viewModel, "viewModel");
        }
    }

    /**
     * Nested holder, so the map is built on first use of getLayoutId rather than when this mapper loads.
     */
    private static class LayoutIdLookup {

        static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(4);

        static {
            // Keys must match the tag strings checked in getDataBinder, and values the layouts in
            // LAYOUT_ID_MAP.
            layoutIds.put("layout/fragment_try_this_0", Integer.valueOf(R.layout.fragment_try_this));
            layoutIds.put("layout/leanback_web_activity_0", Integer.valueOf(R.layout.leanback_web_activity));
            layoutIds.put("layout/multi_line_radio_button_adapter_item_0", Integer.valueOf(R.layout.multi_line_radio_button_adapter_item));
            layoutIds.put("layout/single_line_radio_button_adapter_item_0", Integer.valueOf(R.layout.single_line_radio_button_adapter_item));
        }
    }
}
