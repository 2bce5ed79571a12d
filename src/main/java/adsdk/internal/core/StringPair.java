/*
 * Holds two nullable strings with value equality and a matching hash.
 */
package adsdk.internal.core;

/**
 * Contains a pair of strings.
 *
 */
public class StringPair {
	
	public String first;
	public String second;
	
	public StringPair(final StringPair pair) {
		this.second = pair.second;
		this.first = pair.first;
	}
	
	public StringPair(final String first, final String second) {
		this.first = first;
		this.second = second;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		// Instances of subclasses pass this check, so they can equal a plain StringPair.
		if (!StringPair.class.isAssignableFrom(o.getClass())) {
			return false;
		}
		final StringPair sp = (StringPair) o;
		
		if (second == null ? sp.second != null : !second.equals(sp.second)) {
			return false;
		}
		
		if (first == null ? sp.first != null : !first.equals(sp.first)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// Null parts hash as 0, so a pair of two nulls hashes to 0, and the 31 factor makes field
		// order count.
		int result = first == null ? 0 : first.hashCode();
		result = 31 * result + (second == null ? 0 : second.hashCode());
		return result;
	}
}
