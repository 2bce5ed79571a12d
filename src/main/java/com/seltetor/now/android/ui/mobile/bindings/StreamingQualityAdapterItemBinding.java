/*
 * Abstract binding for one row of a streaming-quality list. It exposes the title, subtitle and
 * radio button views and holds four variables: the VideoQuality shown, the selected value, the row
 * position, and a listener that takes a quality and a position. Subclasses implement the setters.
 * The getters return the stored fields, which are null before a setter runs, and the inflate
 * overloads delegate to ViewDataBinding.inflateInternal with the streaming_quality_adapter_item
 * layout.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.seltetor.now.android.model.videoquality.VideoQuality;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract class StreamingQualityAdapterItemBinding extends ViewDataBinding {
  public final TextView subtitleView;

  public final TextView titleView;

  public final RadioButton selectButton;

  protected VideoQuality quality;

  /**
   * The selected value each row compares against its own quality's value.
   */
  protected Long value;

  protected Integer position;

  /**
   * Called with this row's quality and position when the row is clicked, and may be null.
   */
  protected Function2<VideoQuality, Integer, Unit> qualitySelectedListener;

  protected StreamingQualityAdapterItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView subtitleView, TextView titleView, View divider,
      RadioButton selectButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subtitleView = subtitleView;
    this.titleView = titleView;
    this.selectButton = selectButton;
  }

  public abstract void setQualitySelectedListener(
      Function2<VideoQuality, Integer, Unit> qualitySelectedListener);

  public abstract void setPosition(Integer position);

  public abstract void setValue(Long value);

  public abstract void setQuality(VideoQuality quality);

  public VideoQuality getQuality() {
    return quality;
  }

  public Long getValue() {
    return value;
  }

  public Integer getPosition() {
    return position;
  }

  public Function2<VideoQuality, Integer, Unit> getQualitySelectedListener() {
    return qualitySelectedListener;
  }

  public static StreamingQualityAdapterItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StreamingQualityAdapterItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent, Object component) {
    return ViewDataBinding.inflateInternal(inflater, com.seltetor.now.android.ui.mobile.LayoutIds.streaming_quality_adapter_item, parent, attachToParent, component);
  }
}
