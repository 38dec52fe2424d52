/*
 * Returns a new ConferenceManagerImpl per call, so callers never share one instance.
 */
package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.ConferenceManagerImpl;

public class ConferenceManagerFactory
{
  public static ConferenceManager getInstance()
  {
    return new ConferenceManagerImpl();
  }
}
