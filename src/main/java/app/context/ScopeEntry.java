/*
 * Entry on the resolver's stack that reports whether it may answer lookups.
 */
package app.context;

@Deprecated
public interface ScopeEntry extends g.a.a {

  boolean isActive();
}
