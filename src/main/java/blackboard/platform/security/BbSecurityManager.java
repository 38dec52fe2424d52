package blackboard.platform.security;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;

import java.lang.reflect.Field;
import java.net.SocketPermission;
import java.security.Permission;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * This short-circuits some permission checks and keeps a per-thread context classloader stack.
 */
public class BbSecurityManager extends SecurityManager
{
  /**
   * Per-thread stack of context class loaders. The head is the loader most recently set through
   * this class, and the entries below it are the ones to go back to on restore.
   */
  private static final ThreadLocal<Deque<ClassLoader>> CONTEXT_CLASSLOADERS = new ThreadLocal<Deque<ClassLoader>>()
  {
    @Override
    protected Deque<ClassLoader> initialValue()
    {
      return new ArrayDeque<ClassLoader>();
    }
  };

  /**
   * Reflective handle on the private "invalid" field of SocketPermission, made accessible once.
   * Construction fails if that field does not exist.
   */
  private final Field _socketPermissionInvalid;

  public BbSecurityManager()
  {
    try
    {
      _socketPermissionInvalid = SocketPermission.class.getDeclaredField("invalid");
      _socketPermissionInvalid.setAccessible(true);
    }
    catch (NoSuchFieldException e)
    {
      throw Throwables.propagate(e);
    }
  }

  /**
   * Skips the full check for some commonly repeated RuntimePermissions and sets the 'invalid' instance field of
   * SocketPermissions before the regular check.
   */
  @Override
  public void checkPermission(Permission perm)
  {
    if (perm instanceof RuntimePermission)
    {
      // Both names below end at the return, so neither reaches the superclass check.
      // setContextClassLoader falls through after its stack check.
      switch (perm.getName())
      {
        case "setContextClassLoader":
          // clear the cached classloader stack when it holds a single entry
          if (CONTEXT_CLASSLOADERS.get().size() == 1)
          {
            BbSecurityManager.clearContextClassLoaders();
          }
        case "getClassLoader":
          // allowed without the full check
          return;
      }
    }
    else if (perm instanceof SocketPermission)
    {
      // set the private 'invalid' field of the permission before running the regular check
      try
      {
        _socketPermissionInvalid.set(perm, true);
      }
      catch (IllegalAccessException e)
      {
        throw Throwables.propagate(e);
      }
    }
    actuallyCheckPermission(perm);
  }

  /**
   * Kept separate so tests can replace the superclass check.
   */
  @VisibleForTesting
  void actuallyCheckPermission(Permission perm)
  {
    super.checkPermission(perm);
  }

  /**
   * Provides a port-safe classloader. Equivalent to accessing <code>Thread.currentThread().getContextClassLoader();
   * </code>
   * With the benefit that if this is currently the active {@link SecurityManager} being used calling
   * {@link #restoreContextClassLoader(ClassLoader, Thread)} will cause the context class loader to
   * be restored appropriately.
   */
  public static ClassLoader getContextClassLoader()
  {
    return getContextClassLoader(Thread.currentThread());
  }

  @VisibleForTesting
  static ClassLoader getContextClassLoader(Thread thread)
  {
    // The stack is only kept while this class is the installed security manager. Otherwise the
    // loader is read straight from the thread.
    if (isSafeToCacheClassLoader(thread))
    {
      // if we've let the stack go to empty for this thread, we should really rebuild.
      // otherwise subsequent calls to restore would cause trouble
      Deque<ClassLoader> classLoaders = CONTEXT_CLASSLOADERS.get();
      ClassLoader classLoader = classLoaders.peekFirst();
      if (null == classLoader)
      {
        classLoader = thread.getContextClassLoader();
        classLoaders.push(classLoader);
      }
      return classLoader;
    }
    return thread.getContextClassLoader();
  }

  /**
   * Provides a port-safe classloader setter. Equivalent to accessing <code>
   * Thread.currentThread().setContextClassLoader(classLoader);</code> with the benefit that if this 
   * is currently the active {@link SecurityManager} being used calling 
   * {@link #restoreContextClassLoader(ClassLoader, Thread)} will cause the context classloader to
   * be restored appropriately.
   */
  public static void setContextClassLoader(ClassLoader classLoader)
  {
    setContextClassLoader(classLoader, Thread.currentThread());
  }

  @VisibleForTesting
  static void setContextClassLoader(ClassLoader classLoader, Thread thread)
  {
    if (isSafeToCacheClassLoader(thread))
    {
      // we could record use of getContextClassLoader and setContextClassLoader to ensure that an unanticipated getter
      // hasn't been used between set and restore. If that ever becomes a problem, we could store a tuple containing
      // whether a set was observed.
      Deque<ClassLoader> classLoaders = CONTEXT_CLASSLOADERS.get();
      // The first set on an empty stack records the thread's current loader underneath, so a later
      // restore has a loader to go back to.
      if (classLoaders.isEmpty())
      {
        getContextClassLoader(thread/* cache the previous value on the stack */);
        assert !classLoaders.isEmpty() : "No classloader was cached by getContextClassLoader";
      }
      classLoaders.push(classLoader);
    }
    thread.setContextClassLoader(classLoader);
  }

  /**
   * Restores the context <code>ClassLoader</code> to its previous value. If this is currently the active
   * SecurityManager, it will restore from the per Thread stack of classloaders used in
   * {@link #setContextClassLoader(ClassLoader)}. This would allow a nesting of classloader changes. On the other
   * hand if this isn't the active SecurityManager, the classloader is specified by the caller. This allows the old
   * behaviour that required tracking the classloader for one to use before changing it if you need to restore it.
   */
  public static void restoreContextClassLoader(ClassLoader classLoader)
  {
    restoreContextClassLoader(classLoader, Thread.currentThread());
  }

  @VisibleForTesting
  static void restoreContextClassLoader(ClassLoader classLoader, Thread thread)
  {
    // sanity check that we've got the right one
    assert !isSafeToCacheClassLoader(thread)
        || CONTEXT_CLASSLOADERS.get().getFirst() == thread.getContextClassLoader() : "Out of order restore or there's an external modifier of the context class loader. Expected "
        + CONTEXT_CLASSLOADERS.get().getFirst() + " found " + thread.getContextClassLoader();
    thread.setContextClassLoader(classLoader);
    if (isSafeToCacheClassLoader(thread))
    {
      // sanity check that we removed the one we expected to
      // would catch external change of classloader
      Deque<ClassLoader> classLoaders = CONTEXT_CLASSLOADERS.get();
      // Example: with stack [B, A] and B on the thread, restore(A) sets A, pops B, then finds A at
      // the head as expected. getFirst throws if the pop leaves the stack empty.
      classLoaders.removeFirst();
      ClassLoader expectedClassLoader = classLoaders.getFirst();
      if (expectedClassLoader != classLoader)
      {
        throw new IllegalStateException(
            "The classloader to be restored was not the last classloader set. Expected " + expectedClassLoader
                + ", set " + classLoader);
      }
    }
  }

  /**
   * Only the installed security manager is consulted, not the thread argument.
   */
  private static boolean isSafeToCacheClassLoader(Thread thread)
  {
    return System.getSecurityManager() instanceof BbSecurityManager;
  }

  @VisibleForTesting
  static void clearContextClassLoaders()
  {
    CONTEXT_CLASSLOADERS.get().clear();
  }
}
