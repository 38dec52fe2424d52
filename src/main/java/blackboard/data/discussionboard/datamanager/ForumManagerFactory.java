/*
 * Returns a new ForumManagerImpl per call, seen only through ForumManager; nothing is cached.
 */
package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.ForumManagerImpl;

/**
 * ForumManager instance factory.
 */
public class ForumManagerFactory
{
  public static ForumManager getInstance()
  {
    return new ForumManagerImpl();
  }
}
