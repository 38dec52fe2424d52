/*
 * Requires the system.administration.VIEW entitlement on each request, then returns its DAO's
 * list, which that DAO loaded when this manager was constructed.
 */
package blackboard.platform.install.impl;

import blackboard.platform.install.SystemHistoryEntry;
import blackboard.platform.install.SystemHistoryManager;
import blackboard.platform.security.SecurityUtil;

import java.util.List;

public class SystemHistoryManagerImpl implements SystemHistoryManager
{
  public List<SystemHistoryEntry> getSystemHistory()
  {
    SecurityUtil.checkEntitlement("system.administration.VIEW");
    return dao.loadAll();
  }

  private final SystemHistoryEntryDao dao = new SystemHistoryEntryDao();
}
