package app.resources.generated.values;

import com.note.stopwatch.R;

/**
 * Array resource ids of this module, as the app's R holds them.
 */
public final class ArrayRes {
    public static final int share_messages_no_channel = R.array.share_messages_no_channel;
    public static final int share_messages_with_channels_array = R.array.share_messages_with_channels_array;

    private ArrayRes() {
    }
}
