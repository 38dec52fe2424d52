package blackboard.util;

import java.lang.instrument.Instrumentation;

public class JavaInstrumentation
{
  /**
   * This field is set only by premain, so it stays null unless the JVM loaded this class as a Java
   * agent.
   */
  private static Instrumentation _instrumentation;

  /**
   * Returns the shallow size of the passed in object. The <strong>shallow</strong> size does not include the size of any
   * referenced objects.  Calculation may not include instances of its superclass fields if those superclasses reside in a
   * different classloader.
   *
   * @param o
   *          object to calculate size of
   *
   * @return size in bytes
   *
   * @throws IllegalStateException
   *           if the agent was not initialized properly.
   */
  public static long getShallowObjectSize(Object o)
  {
    if(_instrumentation == null)
    {
      // This is thrown whenever no agent was loaded.
      throw new IllegalStateException("ObjectSizeInstrumentation not instantiated.");
    }

    if(o == null)
    {
      // A null object has size 0.
      return 0L;
    }

    return _instrumentation.getObjectSize(o);
  }

  /**
   * Determines whether the agent is enabled.
   *
   * @return true if enabled
   */
  public static boolean isAgentEnabled()
  {
    return _instrumentation != null;
  }

  /**
   * Internal method used by JVM.
   */
  public static void premain(String args, Instrumentation instrumentation)
  {
    // The JVM calls this before main when a -javaagent jar names this class as its Premain-Class.
    _instrumentation = instrumentation;
  }
}
