/*
 * Creates an object of a given class behind a dynamic proxy for an interface, so that the thread's
 * context class loader is switched to the implementation's loader while the object is built and
 * during each proxied call, then restored. getInstance builds the proxy, the handler does the
 * switch on each call, and getUnwrappedInstance returns the wrapped object.
 */
package blackboard.platform.extension.service;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ThreadPinnedClassLoader
{
  @SuppressWarnings({ "unchecked", "unused" })
  public final static <T> T getInstance(Class<T> interf, Class<?> impl)
                            throws IllegalArgumentException,
                                   InstantiationException,
                                   IllegalAccessException
  {
    ClassLoader prevCl = Thread.currentThread().getContextClassLoader();
    try
    {
      ClassLoader cl = impl.getClassLoader();
      // Set before newInstance so the constructor runs under the implementation's loader; the
      // finally block restores the caller's loader even if construction fails.
      Thread.currentThread().setContextClassLoader(cl);
      
      return (T)Proxy.newProxyInstance(cl,
                                       new Class[] { interf },
                                       new ThreadPinnedInvocationHandler(impl.newInstance()));
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(prevCl);      
    }
  }
  
  public static Object getUnwrappedInstance(Object proxyObject)
  {
    return ((ThreadPinnedInvocationHandler)Proxy.getInvocationHandler(proxyObject)).getUnwrappedObject();
  }
  
  private static final class ThreadPinnedInvocationHandler implements InvocationHandler  
  {
    public ThreadPinnedInvocationHandler(Object target)
    {
      _target = target;    
    }
    
    public Object invoke(Object proxy, Method method, Object [] args)
                      throws Throwable
    {
      ClassLoader prevCl = Thread.currentThread().getContextClassLoader();
      try
      {
        // The proxy class was defined in the implementation's loader, so this pins the call to
        // that loader.
        Thread.currentThread().setContextClassLoader(proxy.getClass().getClassLoader());
        return method.invoke(_target, args);
      }
      catch (InvocationTargetException err)
      {
        // Rethrow the target's own exception instead of the reflective wrapper.
        throw err.getCause();      
      }
      finally
      {
        Thread.currentThread().setContextClassLoader(prevCl);      
      }
    }
    
    public Object getUnwrappedObject()
    {
      return _target;    
    }

    private Object _target;
  }
}
