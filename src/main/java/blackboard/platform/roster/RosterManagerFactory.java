/*
 * Returns a fresh RosterManagerImpl on each getInstance call; nothing is cached.
 */
package blackboard.platform.roster;

import blackboard.platform.roster.impl.RosterManagerImpl;

public class RosterManagerFactory
{
  public final static RosterManager getInstance() {
    return new RosterManagerImpl();
  }
}
