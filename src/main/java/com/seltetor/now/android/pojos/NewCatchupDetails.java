package com.seltetor.now.android.pojos;

import com.seltetor.now.android.model.continuewatching.Channels;
import com.seltetor.now.android.model.continuewatching.Program;
import com.seltetor.now.android.model.continuewatching.Video;

/**
 * The latest catch-up item of a program, as the home cards resolve it: the video to play, its
 * program when it belongs to one, the channel it aired on and where to read more. Any field may be
 * null.
 */
public class NewCatchupDetails {
    public Channels channel;
    public String moreInfoEndpoint;
    public Program program;
    public Video video;
}
