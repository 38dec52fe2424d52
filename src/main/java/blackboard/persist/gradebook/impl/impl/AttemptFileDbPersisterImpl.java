package blackboard.persist.gradebook.impl.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.AttemptFileDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

public class AttemptFileDbPersisterImpl extends NewBaseDbPersister<AttemptFile> implements AttemptFileDbPersister
{
	private PersistPermission _persistPermission = new PersistPermission("AttemptFile", "persist");
	private PersistPermission _deletePermission = new PersistPermission("AttemptFile", "delete");

	@Override
	public void init(BbPersistenceManager pm, AppVersion appVersion)
	{
		super.init(pm, appVersion);
	}

	/**
	 * Saves the AttemptFile Data Object
	 * 
	 * @param target
	 * @throws PersistenceException
	 *                 if the AttemptFile's data element is not valid
	 */
	public void persist(AttemptFile target) throws PersistenceException
	{
		SecurityUtil.checkPermission(_persistPermission);
		Connection conn = null;

		try
		{
			conn = ConnectionManager.getDefaultConnection();
			conn.setAutoCommit(false);
			persist(target, conn);
			conn.commit();
		}
		catch (Exception exc)
		{
			// Rolls back the whole unit, including a file row already written when the join row
			// insert then failed.
			DbUtil.rollbackConnection(conn);
			throw new PersistenceException("", exc);
		}
		finally
		{
			ConnectionManager.releaseDefaultConnection(conn);
		}
	}

	/**
	 * Saves the AttemptFile Data Object
	 * 
	 * @param target
	 * @param con
	 * @throws ValidationException
	 *                 if the AttemptFile's data element is not valid
	 * @throws PersistenceException
	 */
	public void persist(AttemptFile target, Connection con)
			throws ValidationException, PersistenceException
	{
		if (con == null)
		{
			// With no connection, control passes to the overload that opens, commits and releases
			// its own connection.
			persist(target);
			return;
		}
		SecurityUtil.checkPermission(_persistPermission);

		// The check runs before doPersist because doPersist assigns the id. After that the target
		// always has a valid id, so a new file could no longer be told apart from an existing one.
		boolean saveJoin = !_pm.getContainer().isValidId(target.getId());
		//persist the file instance
		super.doPersist(AttemptFileDbMap.MAP, target, con);

		if (saveJoin)
		{
			CallableStatement stmt = null;
			try
			{
				//create instance in join table.  This should only be done once
				stmt = con.prepareCall("{call attempt_files_cr(?,?,?,?)}");
				Bb5Util.setId(stmt, 1, target.getId());
				Bb5Util.setId(stmt, 2, target.getAttemptId());
				AttemptFileDbMap.FILE_TYPE_MAPPING.marshall(_pm.getContainer(), stmt, 3, target.getFileType());
				stmt.registerOutParameter(4, Types.INTEGER);
				stmt.execute();
			}
			catch (Exception e)
			{
				throw new PersistenceException("", e);
			}
			finally
			{
				if (stmt != null)
				{
					try
					{
						stmt.close();
					}
					catch (Exception ignore)
					{
					}
				}
			}
		}

	}

	/**
	 * Deletes the AttemptFile whose Id matches the given Id
	 * 
	 * @param id
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
	{
		deleteById(id, null);
	}

	/**
	 * Deletes the AttemptFile whose Id matches the given Id
	 * 
	 * @param id
	 * @param con
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SecurityUtil.checkPermission(_deletePermission);

		//delete entry in attempt_files table
		DeleteProcedureQuery attemptFilesQuery = new DeleteProcedureQuery(AttemptFileDbMap.ATTEMPT_FILES_MAP);
		attemptFilesQuery.addParameter("id", id);
		super.runQuery(attemptFilesQuery, con);

		//delete entry in files table
		DeleteProcedureQuery fileQuery = new DeleteProcedureQuery(AttemptFileDbMap.MAP);
		fileQuery.addParameter("id", id);
		super.runQuery(fileQuery, con);

	}
}
