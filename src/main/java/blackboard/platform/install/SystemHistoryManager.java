/*
 * Declares the single read operation for fetching system history entries.
 */
package blackboard.platform.install;

import java.util.List;

public interface SystemHistoryManager
{
  List<SystemHistoryEntry> getSystemHistory();
}
