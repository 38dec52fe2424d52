/*
 * Returns a new ForumManagerImpl per call, typed as ForumManagerEx; no instance is cached.
 */
package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.datamanager.impl.ForumManagerImpl;

/**
 * ForumManagerEx instance factory.
 */
public class ForumManagerExFactory
{
  public static ForumManagerEx getInstance()
  {
    return new ForumManagerImpl();
  }
 }
