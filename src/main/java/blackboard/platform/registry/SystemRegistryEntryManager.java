package blackboard.platform.registry;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.db.Transaction;
import blackboard.persist.KeyNotFoundException;

import java.util.List;

/**
 * Reads and writes the entries of the system registry by key.
 */
public interface SystemRegistryEntryManager
{
  public SystemRegistryEntry getByKey(String key) throws KeyNotFoundException;

  /**
   * Saves the entry under its key: an entry without an Id replaces the stored entry of its key, or
   * is added when there is none.
   */
  public void update(SystemRegistryEntry entry);

  /**
   * Saves the entries as update does, all in one transaction.
   */
  @Transaction
  public void saveSystemRegistryEntries(List<SystemRegistryEntry> entries);
}
