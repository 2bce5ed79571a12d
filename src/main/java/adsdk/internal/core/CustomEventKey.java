/*
 * An EventKey for the custom tracking event, told apart from other custom keys by its string
 * value.
 */
package adsdk.internal.core;

public class CustomEventKey extends EventKey {
    public String value;
    
    public CustomEventKey(final String v) {
        super(TrackingEvent.custom);
        value = v;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class matching means a plain EventKey never equals a CustomEventKey, even for the
        // custom event.
        if (CustomEventKey.class != obj.getClass()) {
            return false;
        }
        return value.equals(((CustomEventKey) obj).value);
    }

    @Override
    public int hashCode() {
        // The base hash always comes from the custom event, so keys differ in hash only through
        // value.
        return value.hashCode() * super.hashCode();
    }
}
