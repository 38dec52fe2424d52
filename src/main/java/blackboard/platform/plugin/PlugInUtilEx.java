package blackboard.platform.plugin;

import java.util.concurrent.Callable;

/**
 * Keeps track of the plug-in on whose behalf the current thread runs.
 */
public class PlugInUtilEx
{
  private static final ThreadLocal<String[]> CURRENT_PLUGIN = new ThreadLocal<String[]>();

  /**
   * Marks the current thread as running for the plug-in with the vendor id and handle.
   */
  public static void setCurrentPlugIn(String vendorId, String handle)
  {
    CURRENT_PLUGIN.set(new String[] { vendorId, handle });
  }

  public static void clearCurrentPlugIn()
  {
    CURRENT_PLUGIN.remove();
  }

  /**
   * @return The vendor id and handle of the current plug-in, or null if the thread runs for none.
   */
  public static String[] getCurrentPlugIn()
  {
    return CURRENT_PLUGIN.get();
  }

  /**
   * Calls the callable with the plug-in as the current plug-in and the class loader as the
   * thread's context class loader; both are restored afterwards.
   */
  public static <T> T callWithCurrentPlugInAndContextClassLoader(Callable<T> callable, String vendorId, String handle,
                                                                 ClassLoader classLoader) throws Exception
  {
    Thread thread = Thread.currentThread();
    String[] previousPlugIn = CURRENT_PLUGIN.get();
    ClassLoader previousClassLoader = thread.getContextClassLoader();
    setCurrentPlugIn(vendorId, handle);
    thread.setContextClassLoader(classLoader);
    try
    {
      return callable.call();
    }
    finally
    {
      thread.setContextClassLoader(previousClassLoader);
      if (previousPlugIn == null)
      {
        CURRENT_PLUGIN.remove();
      }
      else
      {
        CURRENT_PLUGIN.set(previousPlugIn);
      }
    }
  }
}
