/*
 * Saves ArchiveEvent objects by passing them, with ArchiveEventDbMap.MAP, to the base persister's
 * doPersist. The one-argument form forwards with a null connection.
 */
package blackboard.collab.vc.persist.impl;

import blackboard.collab.vc.data.ArchiveEvent;
import blackboard.collab.vc.persist.ArchiveEventDbPersister;
import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

/**
 * A concrete implementation of the ArchiveEventDbPersister interface.
 */
public class ArchiveEventDbPersisterImpl
    extends NewBaseDbPersister<ArchiveEvent>
    implements ArchiveEventDbPersister
{

  public void persist(ArchiveEvent archiveEvent)
      throws ValidationException, PersistenceException
  {
    persist(archiveEvent, null);
  }

  public void persist(ArchiveEvent archiveEvent, Connection connection)
      throws ValidationException, PersistenceException
  {
    // The mappings in MAP, including the event-type code bindings, decide which columns are
    // written.
    super.doPersist(ArchiveEventDbMap.MAP, archiveEvent, connection);
  }
}
