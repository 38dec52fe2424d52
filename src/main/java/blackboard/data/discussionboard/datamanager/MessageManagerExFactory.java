/*
 * Returns a new MessageManagerImpl per call, typed as MessageManagerEx; no instance is cached.
 */
package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.MessageManagerImpl;

/**
 * MessageManagerEx instance factory.
 */
public class MessageManagerExFactory
{
  public static MessageManagerEx getInstance()
  {
    return new MessageManagerImpl();
  }
}
