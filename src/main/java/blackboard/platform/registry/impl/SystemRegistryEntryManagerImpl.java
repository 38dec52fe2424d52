/*
 * Loads system registry entries by key and saves them through the default registry loader and
 * persister. Checked persistence and validation errors become PersistenceRuntimeException. When
 * the given entry has no valid Id, update looks up the stored entry of the same key and takes over
 * its Id before persisting. saveSystemRegistryEntries calls update for each entry in list order.
 */
package blackboard.platform.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbPersister;
import blackboard.platform.registry.SystemRegistryEntryManager;

import java.util.List;

/**
 * System registry entries through the registry loader and persister.
 */
public class SystemRegistryEntryManagerImpl implements SystemRegistryEntryManager
{
  public SystemRegistryEntry getByKey(String key) throws KeyNotFoundException
  {
    try
    {
      return SystemRegistryEntryDbLoader.Default.getInstance().loadByKey(key);
    }
    catch (KeyNotFoundException e)
    {
      // Rethrown as is, so a missing key stays a checked KeyNotFoundException instead of being
      // wrapped like the other persistence errors.
      throw e;
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  public void update(SystemRegistryEntry entry)
  {
    try
    {
      if (!Id.isValid(entry.getId()))
      {
        try
        {
          // Only the stored entry's Id is copied. All other fields persisted are those of the
          // given entry.
          entry.setId(SystemRegistryEntryDbLoader.Default.getInstance().loadByKeyFromDb(entry.getKey(), null).getId());
        }
        catch (KeyNotFoundException e)
        {
          // No entry of the key yet: the entry is added.
        }
      }
      // Without a stored entry of the key, the Id stays invalid here.
      SystemRegistryEntryDbPersister.Default.getInstance().persist(entry);
    }
    catch (PersistenceException | ValidationException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  public void saveSystemRegistryEntries(List<SystemRegistryEntry> entries)
  {
    // An empty list persists nothing. A failure on one entry throws PersistenceRuntimeException
    // and stops the loop before the later entries.
    for (SystemRegistryEntry entry : entries)
    {
      update(entry);
    }
  }
}
