/*
 * Holds one media file's URI, MIME type, bitrate and pixel size behind plain getters and setters.
 * The delivery-type and codec setters accept values but store nothing.
 */
package com.velmenix.pulse;

import java.net.URI;

public class MediaFile2 {
  public URI uri;
  public String mimeType;
  public int bitrate;
  public int width;
  public int height;

  public void setDeliveryType(DeliveryType deliveryType) {
  }

  public void setCodec(String codec) {
  }

  public int getBitrate() {
    return bitrate;
  }

  public int getHeight() {
    return height;
  }

  public String getMimeType() {
    return mimeType;
  }

  public URI getUri() {
    return uri;
  }

  public int getWidth() {
    return width;
  }

  public void setBitrate(int bitrate) {
    this.bitrate = bitrate;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  /**
   * Only used as the type of setDeliveryType's parameter, and that setter keeps nothing, so the
   * chosen constant has no effect.
   */
  public enum DeliveryType {
    PROGRESSIVE,
    STREAMING;
  }

  public void setUri(URI uri) {
    this.uri = uri;
  }

  public void setWidth(int width) {
    this.width = width;
  }
}
