/*
 * Closeable holder of a context, read through the resolver's thread-local fallback.
 */
package app.context;

import java.io.Closeable;

interface ScopedContext extends Closeable {

  g.a.b_2 getContext();
}
