package blackboard.platform.plugin.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbPersister;

import java.sql.Connection;

/**
 * 
 * ContentHandlerDbPersisterImpl persists ContentHandler objects to the database.
 * 
 */
public class ContentHandlerDbPersisterImpl extends NewBaseDbPersister<ContentHandler> implements ContentHandlerDbPersister
{

  /**
   * Initializes the persister's permissions and persistence manager.
   * 
   * @param pm BbPersistenceManager
   * @param appVersion AppVersion
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // The permissions must be set before super.init, which receives these fields.
    _createPermission = new PersistPermission("ContentHandler", "create");
    _modifyPermission = new PersistPermission("ContentHandler", "modify");
    _deletePermission = new PersistPermission("ContentHandler", "delete");

    super.init(pm, appVersion);
  }

  /**
   * Persist the given object to the database.
   * 
   * @param target
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(ContentHandler target) throws ValidationException, PersistenceException 
  {
    // A null connection lets the base persister supply its own connection.
    persist(target, null);
  }

  /**
   * Persist the object to the database using the connection provided.
   * 
   * @param target
   * @param con
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(ContentHandler target, Connection con) throws ValidationException, PersistenceException 
  {
    // The same column map as the loader is used, so persisted and loaded fields always match.
    super.doPersist(ContentHandlerDbMap.MAP, target, con);
  }

  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ContentHandlerDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }
}
