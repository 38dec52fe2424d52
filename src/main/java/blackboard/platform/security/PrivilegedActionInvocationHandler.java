package blackboard.platform.security;

import blackboard.platform.log.LogServiceFactory;

import com.google.common.base.Preconditions;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * A generic wrapper class that executes the wrapped methods with privileges.
 * @param <T> Wrapped class type
 */
public final class PrivilegedActionInvocationHandler<T> implements InvocationHandler
{
  /** The implementation that we dynamically wrap. */
  private final T _impl;

  /**
   * This is the exception type's public (Throwable) constructor. It is null when causes are
   * rethrown unchanged.
   */
  private final Constructor<? extends Exception> _exceptionConstructor;


  /**
   * Wraps an implementation in a dynamic proxy whose methods run with privileges.
   *
   * @param implementation  The implementation that we are wrapping.
   * @param interfaceClass  The interface the proxy implements.
   * @return The <code>implementation</code> wrapped in a dynamic proxy instance.
   */
  public static <T> T createProxy(T implementation, Class<T> interfaceClass)
  {
    return createProxy(implementation, interfaceClass, null);
  }

  /**
   * Wraps an implementation in a dynamic proxy whose methods run with privileges.
   *
   * @param implementation  The implementation that we are wrapping.
   * @param interfaceClass  The interface the proxy implements.
   * @param exceptionClass  Exception type used to wrap thrown causes, or null to throw them as is.
   * @return The <code>implementation</code> wrapped in a dynamic proxy instance.
   */
  @SuppressWarnings("unchecked")
  public static <T> T createProxy(T implementation, Class<T> interfaceClass,
      Class<? extends RuntimeException> exceptionClass)
  {
    // The proxy implements only interfaceClass, so methods of the implementation not on that
    // interface cannot be reached through it.
    return (T)Proxy.newProxyInstance(implementation.getClass().getClassLoader(),
        new Class<?>[] { interfaceClass }, new PrivilegedActionInvocationHandler<T>(implementation,
            exceptionClass));
  }

  /**
   * Creates a new handler instance.
   *
   * @param impl  The implementation that we are wrapping.
   */
  private PrivilegedActionInvocationHandler(T impl)
  {
    this(impl, null);
  }

  /**
   * Creates a new handler instance.
   *
   * @param impl  The implementation that we are wrapping.
   * @param exceptionClass  Exception type used to wrap thrown causes, or null.
   */
  private PrivilegedActionInvocationHandler(T impl, Class<? extends Exception> exceptionClass)
  {
    // A null implementation fails here, when the proxy is created, rather than on its first call.
    Preconditions.checkNotNull(impl);
    _impl = impl;

    if(exceptionClass == null)
    {
      _exceptionConstructor = null;
    }
    else
    {
      try
      {
        // getConstructor finds only public constructors. A type without a public (Throwable)
        // constructor makes proxy creation fail.
        _exceptionConstructor = exceptionClass.getConstructor(Throwable.class);
      }
      catch (NoSuchMethodException | SecurityException e)
      {
        throw new RuntimeException(e);
      }
    }
  }




  /* (non-Javadoc)
   * @see java.lang.reflect.InvocationHandler#invoke(
   *    java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
   */
  @Override
  public Object invoke(final Object proxy, final Method method, final Object[] args)
      throws Throwable
  {
    PrivilegedAction<Object> action = new PrivilegedAction<Object>()
    {
      @Override
      public Object run()
      {
        try
        {
          return method.invoke(_impl, args);
        }
        catch (Exception e)
        {
          // run() can't throw checked exceptions, so every failure leaves wrapped in a private
          // type that nothing else throws. Errors pass through unwrapped.
          throw new WrappingException(e);
        }
      }
    };

    try
    {
      // The target method runs with this handler's privileges.
      return AccessController.doPrivileged(action);
    }
    catch (WrappingException we)
    {
      // A checked exception the interface method doesn't declare reaches the caller as an
      // UndeclaredThrowableException.
      throw getThrowable(we);
    }
  }

  /**
   * Unwraps the cause of the given exception, wrapping it in the configured exception type if any.
   * @param we the wrapping exception
   * @return the throwable to rethrow
   */
  private Throwable getThrowable(WrappingException we)
  {
    Throwable result;
    Throwable cause = we.getCause();

    // method.invoke wraps the target's own exception in an InvocationTargetException. Unwrapping
    // it lets callers see the real exception.
    if(cause instanceof InvocationTargetException && cause.getCause() != null)
    {
      cause = cause.getCause();
    }

    if(_exceptionConstructor == null)
    {
      result = cause;
    }
    else
    {
      try
      {
        // For example, with exception type X, an IOException thrown by the target reaches the
        // caller as new X(ioException).
        result = _exceptionConstructor.newInstance(cause);
      }
      catch (InstantiationException | IllegalAccessException | IllegalArgumentException
          | InvocationTargetException e)
      {
        LogServiceFactory.getInstance().logError(
            "Error instantiating " + _exceptionConstructor.getName(), e);
        result = cause; // we can't wrap the cause properly, so just
                        // throw the cause itself...
      }
    }

    return result;
  }

  /**
   * This is private, so only the action in invoke can throw it, and the catch there can't mistake
   * another exception for it.
   */
  private static final class WrappingException extends RuntimeException
  {
    private WrappingException(Exception e)
    {
      super(e);
    }
  }
}
