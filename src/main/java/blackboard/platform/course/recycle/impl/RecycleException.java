/*
 * Unchecked exception that carries a bundle name, key and arguments. Its text is looked up in the
 * bundle each time getLocalizedMessage is called.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.platform.intl.BundleManagerFactory;

public class RecycleException extends RuntimeException 
{
  private String _key;
  private String _bundle;
  private String[] _args;
    
  public RecycleException(Throwable cause, String key, String bundle, String... args) 
  {
    super(cause);
    _key = key;
    _bundle = bundle;
    _args = args;
  }
  
  /**
   * getMessage is not overridden, so it still returns the text that RuntimeException derives from
   * the cause.
   */
  @Override
  public String getLocalizedMessage()
  {
    return BundleManagerFactory.getInstance().getBundle(_bundle).getString(_key, _args);
  }
}
