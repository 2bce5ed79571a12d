/*
 * Contract for starting and cancelling video authorization, with a callback that receives the DRM
 * session, loading state changes and errors.
 */
package com.seltetor.now.android.presentation.player.authorization;

import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;

public interface VideoAuthorizer {

  void authorize();

  void release();

  interface Callback {

    void onSessionReceived(DrmSessionDto drmSessionDto);

    void setLoading(boolean show);

    void onError(Throwable e);
  }
}
