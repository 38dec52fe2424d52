/*
 * Saves and deletes application registry entries using ApplicationRegistryEntryDbMap. Overloads
 * without a Connection pass null to the Connection form. Unlike the admin persister, no method
 * here notifies a cache after a write.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.ApplicationRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.ApplicationRegistryEntryDbPersister;

import java.sql.Connection;

public class ApplicationRegistryEntryDbPersisterImpl
    extends NewBaseDbPersister<ApplicationRegistryEntry>
    implements ApplicationRegistryEntryDbPersister {

  public void persist(ApplicationRegistryEntry target)
      throws ValidationException, PersistenceException {

    persist(target, null);
  }

  public void persist(ApplicationRegistryEntry target, Connection con)
      throws ValidationException, PersistenceException {

    super.doPersist(ApplicationRegistryEntryDbMap.MAP, target, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {

    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {

    // Deletion by Id runs a DeleteProcedureQuery with an "id" parameter rather than a where clause
    // on the mapped table.
    DeleteProcedureQuery query = new DeleteProcedureQuery(ApplicationRegistryEntryDbMap.MAP);

    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  public void deleteByKeyAndApplication(String strKey, String iApplication)
      throws KeyNotFoundException, PersistenceException {

    deleteByKeyAndApplication(strKey, iApplication, null);
  }

  public void deleteByKeyAndApplication(String strKey, String iApplication, Connection con)
      throws KeyNotFoundException, PersistenceException {

    // A row must match both the key and the application to be removed, so entries with the same
    // key under other applications stay.
    SimpleDeleteQuery query = new SimpleDeleteQuery(ApplicationRegistryEntryDbMap.MAP);
    query.addWhere("Key", strKey);
    query.addWhere("Application", iApplication);
    super.runQuery(query, con);
  }
}
