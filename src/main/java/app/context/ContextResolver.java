/*
 * Resolves a context by scanning a shared entry stack under its lock, falling back to a per-thread
 * context when no entry is active.
 */
package app.context;

import app.core.context.config.ScopeConfig;
import app.core.event.listener.Listener;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContextResolver implements g.a.a {

  static final ThreadLocal<ScopedContext> currentContext = new ThreadLocal<>();
  final Deque<ScopeEntry> stack = new LinkedList<>();
  final List<Listener> listeners = new CopyOnWriteArrayList<>();

  public ContextResolver(int compositionRestrictions, ScopeConfig config) { }

  // The first active entry wins; otherwise the thread-local context is used.
  @Override
  public g.a.b_2 a() {
    // Guards iteration of the unsynchronized LinkedList; the lock is released before the
    // thread-local read.
    synchronized (stack) {
      for (ScopeEntry entry : stack) {
        if (entry.isActive()) {
          return entry.a();
        }
      }
    }

    ScopedContext scopedContext = currentContext.get();
    // Yields null when neither an active entry nor a thread-local context exists.
    return scopedContext == null ? null : scopedContext.getContext();
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }
}
