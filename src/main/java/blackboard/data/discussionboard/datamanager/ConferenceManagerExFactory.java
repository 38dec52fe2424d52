package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.ConferenceManagerImpl;

/**
 * <code>ConferenceManagerExFactory</code> is used for creating instances of
 * {@link ConferenceManagerEx}
 */
public class ConferenceManagerExFactory
{
  /**
   * Creates and returns a new instance of ConferenceManagerImpl
   * 
   * @return a new Instance of ConferenceManagerImpl
   */
  public static ConferenceManagerEx getInstance()
  {
    // Each call builds a new manager. Nothing is cached or shared between callers.
    return new ConferenceManagerImpl();
  }
}
