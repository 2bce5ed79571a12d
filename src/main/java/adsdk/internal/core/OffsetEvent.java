package adsdk.internal.core;

/**
 * Key of a progress tracking entry: fires once playback reaches value, read as seconds (TIME) or
 * as a percentage of the creative's duration (PERCENTAGE).
 */
public class OffsetEvent extends EventKey {
    public enum OffsetType {
        TIME,
        PERCENTAGE
    }

    public final float value;
    public final OffsetType offsetType;

    public OffsetEvent(float value, OffsetType offsetType) {
        super(TrackingEvent.creativeProgress);
        this.value = value;
        this.offsetType = offsetType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || OffsetEvent.class != obj.getClass()) {
            return false;
        }
        OffsetEvent other = (OffsetEvent) obj;
        return Float.compare(value, other.value) == 0 && offsetType == other.offsetType;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * super.hashCode() + Float.floatToIntBits(value)) + (offsetType == null ? 0 : offsetType.hashCode());
    }
}
