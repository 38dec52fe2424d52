/*
 * Persists and deletes ConferenceOwner records through the ConferenceOwnerDbMap mapping, checking
 * a "Conference" persist or delete permission before each database call. Each operation has a
 * one-argument form that delegates with a null connection, and a form that takes an existing
 * Connection so a caller can run it alongside its own work. Deletes can target one owner by id, or
 * every owner of a given course or group by pairing the owner id with an owner type.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ConferenceOwnerDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 * Persister for <code>blackboard.data.discussionboard.ConferenceOwner</code>
 *
 */
public class ConferenceOwnerDbPersisterImpl extends NewBaseDbPersister<ConferenceOwner> implements ConferenceOwnerDbPersister
{

  /**
   * Constructor
   */
  public ConferenceOwnerDbPersisterImpl()
  {
    // noop
  }

  /** Init method */
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // Only delegates to the base persister, which receives the persistence manager and version.
    super.init(pm, appVersion);
  }


  /**
   * Persists a new ConferenceOwner into the back-end
   */
  public void persist(ConferenceOwner conferenceOwner) 
                    throws ValidationException, PersistenceException

  {
    // Delegates with a null connection instead of a caller-supplied one.
    persist(conferenceOwner, (Connection)null);
  }

  /**
   * Persists a new ConferenceOwner into the back-end using an existing connection
   */
  public void persist(ConferenceOwner conferenceOwner, Connection con) 
                    throws ValidationException, PersistenceException
  {
    // Check permission
    SecurityUtil.checkPermission(_persistPermission);
    
    // Persist Conference Owner
    super.doPersist(ConferenceOwnerDbMap.MAP, conferenceOwner, con);
  }

  /**
   * Method for ConferenceOwnerDbPersister
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, (Connection)null);
  }

  /**
   * Method for ConferenceOwnerDbPersister
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The permission check runs before the query is built, so a caller lacking delete rights stops
    // before any database work.
    SecurityUtil.checkPermission(_deletePermission1);

    DeleteProcedureQuery query = new DeleteProcedureQuery(ConferenceOwnerDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  /**
   * Method for ConferenceOwnerDbPersister
   */
  public void deleteByCourseId(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteByCourseId(id, (Connection)null);
  }

  /**
   * Method for ConferenceOwnerDbPersister
   */
  public void deleteByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission1);
    
    DeleteProcedureQuery query = new DeleteProcedureQuery(ConferenceOwnerDbMap.MAP);
    // The owner type COURSE is passed with the id, so the delete procedure receives both the owner
    // id and the kind of owner it names; deleteByGroupId passes GROUP with the same parameter
    // names.
    query.addParameter("OwnerId", id);
    query.addParameter("OwnerName", ConferenceOwner.OwnerType.COURSE);
    super.runQuery(query, con);
  }

  /**
   * Method for ConferenceOwnerDbPersister
   */
  public void deleteByGroupId(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteByGroupId(id, (Connection)null);
  }

  /**
   * Method for ConferenceOwnerDbPersister
   */
  public void deleteByGroupId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission1);
    
    DeleteProcedureQuery query = new DeleteProcedureQuery(ConferenceOwnerDbMap.MAP);
    query.addParameter("OwnerId", id);
    query.addParameter("OwnerName", ConferenceOwner.OwnerType.GROUP);
    super.runQuery(query, con);
  }

  /**
   * Both permissions use the "Conference" resource name, not a ConferenceOwner one.
   */
  private final PersistPermission _persistPermission = new PersistPermission("Conference", "persist");
  private final PersistPermission _deletePermission1 = new PersistPermission("Conference", "delete");
}
