/*
 * Each method builds a new MessageManagerImpl per call, differing only in which interface type the
 * caller receives.
 */
package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.MessageManagerImpl;

/**
 * MessageManager and MessageManagerEx instance factory.
 */
public class MessageManagerFactory
{
  public static  MessageManager getMessageManagerInstance()
  {
    return new MessageManagerImpl();
  }

  public static  MessageManagerEx getMessageManagerExInstance()
  {
    return new MessageManagerImpl();
  }

}
