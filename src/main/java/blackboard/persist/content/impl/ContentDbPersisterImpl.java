/*
 * Saves, deletes, reorders and tracks review state for course content rows through the
 * ContentDbMap and ContentStatusDbMap mappings. Most operations come in pairs: one overload takes
 * a caller's Connection and does the work, while the other passes a null connection or opens its
 * own transaction and delegates. Saving content also relinks and saves attached content files on
 * the same connection. Both saving and deleting invalidate the course map cache for the content's
 * course. handleContentNotification forwards updates to the registered event handlers.
 */
package blackboard.persist.content.impl;

import blackboard.base.AppVersion;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.ContentStatus;
import blackboard.data.coursemap.CourseMapManagerFactory;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.security.SecurityUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class ContentDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements ContentDbPersister
{
    /**
     * Looked up in init and left null if that lookup throws; persist(Content, Connection) calls it
     * for each file that needs relinking.
     */
    ContentFileDbPersister _filePersister = null;

    /**
     * Sets the create, modify and delete permissions on the inherited fields before calling
     * super.init, then fetches the file persister. deleteById checks _deletePermission.
     */
    public void init(BbPersistenceManager pm, AppVersion appVersion)
    {
        _createPermission = new PersistPermission("Content", "create");
        _modifyPermission = new PersistPermission("Content", "modify");
        _deletePermission = new PersistPermission("Content", "delete");
        super.init(pm, appVersion);

        try
        {
            _filePersister =
                (ContentFileDbPersister)getPersister("ContentFileDbPersister");
        }
        catch(PersistenceException pe)
        {
            _filePersister = null;
        }
    }

    /**
     * Runs the save in its own transaction. The connection is obtained inside doPrivileged, and
     * auto-commit is turned off so that the content row and the file rows commit together. The
     * finally block releases the connection. A ValidationException passes through unchanged
     * without the rollback call; any other exception rolls back and is replaced by a
     * PersistenceException with the localized content.error.persist message and the original as
     * cause.
     */
    public void persist(final Content target)
    throws ValidationException, PersistenceException
    {
        Connection con = null;
        final ConnectionManager cm = _bbDatabase.getConnectionManager();

        try
        {
            con = (Connection)AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
            {
                public Object run() throws ConnectionNotAvailableException
                {
                    return cm.getConnection();
                }
            });

            con.setAutoCommit(false);

            persist(target, con);

            con.commit();
        }
        catch (ValidationException ve)
        {
            throw ve;
        }
        catch (Exception e)
        {
            DbUtil.rollbackConnection(con);

            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("content");

            throw new PersistenceException(bundle.getString(
                "content.error.persist"), e);
        }
        finally
        {
            cm.releaseConnection(con);
        }
    }


    /**
     * Works on the caller's connection and leaves commit or rollback to the caller.
     */
    public void persist(Content target, Connection con)
    throws ValidationException, PersistenceException
    {
        super.doPersist(ContentDbMap.MAP, target, con);

        List<ContentFile> fileList = target.getContentFiles();
        // Each file whose content id differs from the target's id, which is read after doPersist,
        // is given that id and saved on the same connection. Files already pointing at it are
        // skipped.
        for ( int i = 0 ; i < fileList.size() ; i++ )
        {
            ContentFile file = (ContentFile)fileList.get(i);
            Id contentId = target.getId();
            if ( !contentId.equals(file.getContentId()) )
            {
                file.setContentId(target.getId());
                _filePersister.persist(file, con);
            }
        }

        // Invalidation happens only for a valid course id, after the rows are written but before
        // the caller commits.
        if (Id.isValid(target.getCourseId()))
        {
            CourseMapManagerFactory.getInstance().invalidateCache(target.getCourseId());
        }
    }

    public void markReviewed(
        Id contentId,
        Id userId,
        Calendar reviewDate)
    throws PersistenceException, ValidationException
    {
        markReviewed(contentId, userId, reviewDate, null);
    }

    /**
     * Inserts a ContentStatus row for this user and content. reviewDate and con may be null, as
     * the shorter overloads pass them.
     */
    public void markReviewed(
          Id contentId,
          Id userId,
          Calendar reviewDate,
          Connection con)
    throws PersistenceException, ValidationException
    {
        ContentStatus cntStatus = new ContentStatus();
        cntStatus.setUserId(userId);
        cntStatus.setContentId(contentId);
        cntStatus.setReviewedDate(reviewDate);

        try
        {
            super.doPersist(ContentStatusDbMap.MAP, cntStatus, con);
        }
        catch(PersistenceException e)
        {
            // a violation of the unique key means the item has already been reviewed
            if(e.getMessage().toLowerCase().indexOf("course_contents_reviewed_ak1") == -1)
            {
                // The constraint name is matched case-insensitively in the message text; every
                // other persistence failure propagates, while a duplicate is swallowed so marking
                // twice succeeds.
                throw e;
            }
        }
    }

    public void markReviewed(
          Id contentId,
          Id userId)
    throws PersistenceException, ValidationException
    {
        markReviewed(contentId, userId, null, null);
    }

    public void markReviewed(
          Id contentId,
          Id userId,
          Connection con)
    throws PersistenceException, ValidationException
    {
       markReviewed(contentId, userId, null, con);
    }

    public void markUnreviewed(Id contentId, Id userId)
            throws PersistenceException
    {
        markUnreviewed(contentId, userId, null);
    }

    /**
     * Deletes the status rows matching both contentId and userId, reversing markReviewed.
     */
    public void markUnreviewed(Id contentId, Id userId, Connection con)
            throws PersistenceException
    {
        SimpleDeleteQuery sdq = new SimpleDeleteQuery(ContentStatusDbMap.MAP);
        sdq.addWhere("ContentId", contentId);
        sdq.addWhere("UserId", userId);
        super.runQuery(sdq, con);
    }

    public void deleteById(Id id)
            throws KeyNotFoundException, PersistenceException
    {
      deleteById(id, null);
    }

    /**
     * Checks the delete permission first. It then loads the content to learn its course while the
     * row still exists, since after the delete procedure runs the course id could no longer be
     * read for cache invalidation. That load goes through ContentDbLoader's default instance, not
     * con. A missing row is ignored, so the delete still runs.
     */
    public void deleteById(Id id, Connection con)
            throws KeyNotFoundException, PersistenceException
    {
        SecurityUtil.checkPermission(_deletePermission);

        try
        {
            Content c = ContentDbLoader.Default.getInstance().loadById(id);
            if (Id.isValid(c.getCourseId()))
            {
                CourseMapManagerFactory.getInstance().invalidateCache(c.getCourseId());
            }
        }
        catch (KeyNotFoundException e) // do nothing
        {
        }

        DeleteProcedureQuery query = new DeleteProcedureQuery(ContentDbMap.MAP);
        query.addParameter("id", id);
        super.runQuery(query, con);
    }


    /**
     * Runs the three-argument overload inside a privileged block and a transaction from
     * performTransaction. A ValidationException is wrapped as PersistenceException inside the
     * action. Checked exceptions then reach the caller wrapped in PrivilegedActionException, so
     * the catch unwraps the cause: KeyNotFoundException and PersistenceException are rethrown as
     * themselves, and anything else is wrapped.
     */
    public void reposition(final Id id, final int newPosition)
            throws KeyNotFoundException, PersistenceException
    {
        try
        {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
            {
                public Object run() throws KeyNotFoundException, PersistenceException
                {
                    try
                    {
                        _bbDatabase.getConnectionManager().performTransaction(
                            new DatabaseTransaction("OutcomeDefinitionDbPersisterImpl.reposition")
                            {
                                public void run(Connection con) throws PersistenceException
                                {
                                    reposition(id, newPosition, con);
                                }
                            }
                        );
                    }
                    catch (ValidationException e)
                    {
                        throw new PersistenceException(e);
                    }
                    return null;
                }
            });
        }
        catch (PrivilegedActionException e)
        {
            // unwrap the cause of the PrivilegedActionException
            Throwable rootCause = e.getCause();
            if (rootCause instanceof KeyNotFoundException)
            {
                throw (KeyNotFoundException)rootCause;
            }
            else if (rootCause instanceof PersistenceException)
            {
                throw (PersistenceException)rootCause;
            }
            else
            {
                throw new PersistenceException(e.getCause());
            }
        }
    }


    /**
     * A null connection routes through the two-argument overload, which calls back here with the
     * transaction's connection. A non-null connection runs the stored procedure directly on it.
     */
    public void reposition(Id id, int newPosition, Connection con)
            throws KeyNotFoundException, PersistenceException
    {

        if (con == null)
        {
            reposition(id, newPosition);
        }
        else
        {
            final RepositionContentQuery query = new RepositionContentQuery(id, newPosition);
            runQuery(query, con);
        }
    }


    /**
     * Calls the reposition_course_contents stored procedure with the content id and the new
     * position as its two input parameters.
     */
    class RepositionContentQuery extends StoredProcedureQuery
    {
        private static final String CONTENT_ID_PARAMETER = "course_contents_pk1";
        private static final String NEW_POSITION_PARAMETER = "new_position";

        private Id _contentId;
        private int _newPosition;
        public RepositionContentQuery(Id contentId, int newPosition)
        {
            super("reposition_course_contents");
            addInputParameter(CONTENT_ID_PARAMETER);
            addInputParameter(NEW_POSITION_PARAMETER);
            _contentId = contentId;
            _newPosition = newPosition;
        }

        /**
         * Parameter indexes are looked up by name through getColumnPosition, using the names
         * registered in the constructor, rather than fixed numbers.
         */
        protected void marshallParams(CallableStatement stmt)
                throws SQLException
        {
            Bb5Util.setId(stmt,getColumnPosition(CONTENT_ID_PARAMETER),_contentId);

            DbUtil.setInteger(stmt, getColumnPosition(NEW_POSITION_PARAMETER), _newPosition);
        }

    }

    /**
     * Null content is ignored; otherwise each handler known to ContentEventManager receives
     * contentUpdated.
     */
    public void handleContentNotification(Content content)
    {
        if (content != null)
        {
            ContentEventManager.registerContentUpdated(content);
        }
    }

}
