/*
 * Declares saving an ArchiveEvent, with or without a caller-supplied JDBC Connection; TYPE is the
 * key string for this persister.
 */
package blackboard.collab.vc.persist;

import blackboard.collab.vc.data.ArchiveEvent;
import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface ArchiveEventDbPersister
    extends Persister
{

  public static final String TYPE = "ArchiveEventDbPersister";

  public void persist(ArchiveEvent persistObj) throws ValidationException,
      PersistenceException;

  public void persist(ArchiveEvent persistObj, Connection connection) throws ValidationException,
      PersistenceException;

}
