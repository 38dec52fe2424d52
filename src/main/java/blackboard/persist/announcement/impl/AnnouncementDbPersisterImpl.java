package blackboard.persist.announcement.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.announcement.service.AnnouncementManagerFactory;
import blackboard.platform.security.SecurityUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Announcement database persister.
 *
 * _NOTE_ DO NOT USE FOR ACTUAL PERSTISTANCE. Persistance is done in the
 * announcement manager. This implementation is used, however, to deal with
 * repositioning.
 */
public class AnnouncementDbPersisterImpl extends NewBaseDbPersister<Announcement>
    implements AnnouncementDbPersister
{
  public void init(BbPersistenceManager bbPm, AppVersion appVersion)
  {
    // Permissions are set before super.init so they are in place before the base class starts
    // using the persister; deleteById checks _deletePermission.
    _createPermission = new PersistPermission("Announcement", "create");
    _modifyPermission = new PersistPermission("Announcement", "modify");
    _deletePermission = new PersistPermission("Announcement", "delete");

    super.init(bbPm, appVersion);
  }

  /**
   * Persist an Announcement object to the database.
   *
   * @param iface The Announcement object to persist.
   * @throws ValidationException The iface object has invalid values specified.
   * @throws PersistenceException A database error occurred.
   */
  public void persist (Announcement iface)
      throws ValidationException, PersistenceException
  {
    // A null connection is passed on here, but the two-argument persist never uses its connection
    // anyway.
    persist(iface, null);
  }

  /**
   * Persist an Announcement object using the specified Connection.
   *
   * @param obj The Announcement object to persist.
   * @param con The connection to use (or null)
   * @throws ValidationException The obj object has invalid values specified.
   * @throws PersistenceException A database error occurred.
   */
  public void persist(Announcement obj, Connection con)
    throws ValidationException, PersistenceException
  {
    // Saving is handed to the announcement manager and the given connection is ignored, so this
    // write does not join the caller's transaction.
    AnnouncementManagerFactory.getInstance().saveAnnouncement(obj, null);
  }

  /**
   * Persist an Announcement object to database tables.
   *
   * @param obj The Announcement to persist.
   * @param connection The connection to use (or null)
   * @throws ValidationException The supplied Announcement is not valid.
   * @throws PersistenceException A database error has occured.
   */
  public void persistSimple(Announcement obj, Connection connection)
      throws ValidationException, PersistenceException
  {
    // Writes straight through the db map, without going through the announcement manager as
    // persist does.
    super.doPersist(AnnouncementDbMap.MAP, obj, connection);
  }

  /**
   * Delete an Announcement based on the supplied Id.
   *
   * @param id The Id of the Announcement to delete.
   * @throws KeyNotFoundException Unable to locate a object with the specified Id.
   * @throws PersistenceException A database error has occured.
   */
  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * Delete an Announcement based on the supplied Id.
   *
   * @param id The Id of the Announcement to delete.
   * @param connection The connection to use (or null)
   * @throws KeyNotFoundException Unable to locate a object with the specified Id.
   * @throws PersistenceException A database error has occured.
   */
  public void deleteById(Id id, Connection connection)
    throws KeyNotFoundException, PersistenceException
  {
    // The permission check runs before the query is built, so a caller without delete rights
    // reaches no database work.
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(AnnouncementDbMap.MAP);
    query.addParameter("id", id);

    super.runQuery(query, connection);
  }

  /**
   * Reposition an announcement.
   * @param announcementId
   * @param newPosition
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void reposition(final Id announcementId, final int newPosition)
    throws KeyNotFoundException, PersistenceException
  {
    // The transaction runs inside doPrivileged, so the database work happens with this code's own
    // permissions, not the caller's.
    PrivilegedExceptionAction<Object> action = new PrivilegedExceptionAction<Object>()
    {
      public Object run()
          throws KeyNotFoundException, PersistenceException
      {
        try
        {

          // The whole reposition runs as a single database transaction on a connection supplied by
          // the connection manager.
          _bbDatabase.getConnectionManager().performTransaction(
              new DatabaseTransaction("AnnouncementDbPersisterImpl.reposition")
              {
                @Override
                public void run(Connection con)
                    throws PersistenceException
                {
                  // Calls the three-argument overload with a non-null connection, so it runs the
                  // query instead of coming back here.
                  AnnouncementDbPersisterImpl.this.reposition(announcementId, newPosition, con);
                }
              }, true);

          return null;
        }
        catch (ValidationException ve)
        {
          // performTransaction can throw ValidationException, which this method does not declare,
          // so it is wrapped.
          throw new PersistenceException(ve);
        }
      }
    };

    try
    {
      AccessController.doPrivileged(action);
    }
    catch (PrivilegedActionException pae)
    {
      // Unwraps the exception from run() so that callers get the original KeyNotFoundException or
      // PersistenceException.
      Throwable cause = pae.getCause();

      if (cause instanceof KeyNotFoundException)
        throw (KeyNotFoundException)cause;
      else if (cause instanceof PersistenceException)
        throw (PersistenceException)cause;
      else
        throw new PersistenceException(pae.getCause());
    }
  }

  /**
   * Reposition an announcement (using an existing connection)
   *
   * @param announcementId Id of the Announcement to move
   * @param newPosition The new ordinal position
   * @param con A valid database connection to use
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void reposition(Id announcementId, int newPosition, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // With no connection given, the work goes to the privileged, transactional overload, which
    // opens its own connection.
    if (con == null)
      reposition(announcementId, newPosition);
    else
    {
      // Built per call because each query holds its own id and position.
      RepositionAnouncementQuery query =
        new RepositionAnouncementQuery(announcementId, newPosition);

      runQuery(query, con);
    }
  }

  /**
   * Stored procedure query for repositioning an Announcement
   */
  class RepositionAnouncementQuery extends StoredProcedureQuery
  {

    private final static String ANNOUNCEMENT_ID_PARAMETER = "announcements_pk1";
    private final static String NEW_POSITION_PARAMETER = "new_position";

    private Id _accouncementId;
    private int _newPosition;

    /**
     * Constructor
     * @param announcementId
     * @param newPosition
     */
    public RepositionAnouncementQuery(Id announcementId, int newPosition)
    {
      // Calls the stored procedure reposition_announcements with two input parameters, bound by
      // name.
      super("reposition_announcements");

      addInputParameter(ANNOUNCEMENT_ID_PARAMETER);
      addInputParameter(NEW_POSITION_PARAMETER);

      _accouncementId = announcementId;
      _newPosition = newPosition;
    }

    /**
     * Override so we can set the parameters we need.
     *
     * @param stmt Statement to set parameters on
     * @throws SQLException
     */
    protected void marshallParams(CallableStatement stmt)
        throws SQLException
    {
      // Each parameter's index is looked up by name, so the binding does not depend on the order
      // of the set calls.
      Bb5Util.setId(stmt, getColumnPosition(ANNOUNCEMENT_ID_PARAMETER),
          _accouncementId);
      DbUtil.setInteger(stmt, getColumnPosition(NEW_POSITION_PARAMETER),
          _newPosition);
    }
  }
}
