package blackboard.persist.gradebook.impl.impl;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.gradebook.impl.AttemptFile.FileType;
import blackboard.data.registry.Registry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.AttemptFileDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.registry.FileRegistryEntryDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

/**
 * Loads AttemptFile rows by joining the files table with the attempt_files join table, which
 * carries the attempt id and file type. Every query selects the same columns, so processRow is
 * identical across the inner query classes.
 */
public class AttemptFileDbLoaderImpl extends NewBaseDbLoader<AttemptFile> implements AttemptFileDbLoader
{
	@Override
	public AttemptFile loadById(Id id) throws KeyNotFoundException, PersistenceException
	{
		return loadById(id, null);
	}

	@Override
	public AttemptFile loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		return loadById(id, con, false);
	}

	@Override
	public AttemptFile loadById(Id id, boolean bHeavy) throws KeyNotFoundException, PersistenceException
	{
		return loadById(id, null, bHeavy);
	}

	/**
	 * A null connection is passed straight to loadObject, which picks the connection. With bHeavy
	 * the file registry is also loaded, which costs one extra query.
	 */
	@Override
	public AttemptFile loadById(Id id, Connection con, boolean bHeavy)
			throws KeyNotFoundException, PersistenceException
	{
		LoadByIdQuery query = new LoadByIdQuery(id);
		AttemptFile attemptFile = super.loadObject(query, con);
		if (bHeavy)
		{
			return fillInTheRest(attemptFile, con);
		}
		return attemptFile;
	}

	@Override
	public List<AttemptFile> loadByAttemptId(Id id) throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptId(id, null);
	}

	@Override
	public List<AttemptFile> loadByAttemptId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptId(id, con, false);
	}

	@Override
	public List<AttemptFile> loadByAttemptId(Id id, boolean bHeavy) throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptId(id, null, bHeavy);
	}

	/**
	 * Without bHeavy the registry is left unset. With bHeavy there is one registry query per
	 * returned file, so a list of 20 files costs 21 queries.
	 */
	@Override
	public List<AttemptFile> loadByAttemptId(Id id, Connection con, boolean bHeavy)
			throws KeyNotFoundException, PersistenceException
	{
		LoadByAttemptIdQuery query = new LoadByAttemptIdQuery(id);
		List<AttemptFile> list = super.loadList(query, con);
		if (bHeavy)
		{
			return fillInTheRest(list, con);
		}
		return list;
	}

	/**
	 * Starts loading attemptfiles based on the attempt Id and file type
	 * 
	 * @param id
	 * @param fileType
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 * @return list of attempt files
	 */
	public List<AttemptFile> loadByAttemptIdAndFileType(Id id, FileType fileType)
			throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptIdAndFileType(id, fileType, null);
	}

	/**
	 * Starts loading attemptfiles based on the attempt Id and file type
	 * 
	 * @param id
	 * @param fileType
	 * @param con
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 * @return list of attempt files
	 */
	public List<AttemptFile> loadByAttemptIdAndFileType(Id id, FileType fileType, Connection con)
			throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptIdAndFileType(id, fileType, con, false);
	}

	/**
	 * Loads attempt files based on the attempt Id and file type Loads heavy AttemptFiles if bHeavy is true
	 * 
	 * @param id
	 * @param fileType
	 * @param bHeavy
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 * @return list of attempt files
	 */
	public List<AttemptFile> loadByAttemptIdAndFileType(Id id, FileType fileType, boolean bHeavy)
			throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptIdAndFileType(id, fileType, null, bHeavy);
	}

	/**
	 * Loads attempt files based on the attempt Id and file type
	 * 
	 * @param id
	 * @param fileType
	 * @param con
	 * @param bHeavy
	 *            loads heavy AttemptFiles if bHeavy is true
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 * @return list of attempt files
	 */
	public List<AttemptFile> loadByAttemptIdAndFileType(Id id, FileType fileType, Connection con, boolean bHeavy)
			throws KeyNotFoundException, PersistenceException
	{
		LoadByAttemptIdAndFileTypeQuery query = new LoadByAttemptIdAndFileTypeQuery(id, fileType);
		List<AttemptFile> list = super.loadList(query, con);
		if (bHeavy)
		{
			return fillInTheRest(list, con);
		}
		return list;
	}

	/**
	 * Loads the heavy attempt files under the given outcome definition Id
	 * 
	 * @param outcomeDefinitionId
	 * @param con
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 * @return List of AttemptFile objects
	 */
	public List<AttemptFile> loadByOutcomeDefinitionId(Id outcomeDefinitionId, Connection con)
			throws KeyNotFoundException, PersistenceException
	{
		// Unlike the other list loaders this one always returns heavy objects; there is no light
		// variant.
		LoadByOutcomeDefinitionIdQuery query = new LoadByOutcomeDefinitionIdQuery(outcomeDefinitionId);
		List<AttemptFile> list = super.loadList(query, con);
		return fillInTheRest(list, con);
	}

	/**
	 * Loads attempt files by Attempt Id, FileType, and FileName
	 * 
	 * @param id
	 * @param fileType
	 * @param fileName
	 * @return List of AttemptFiles
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	@Override
	public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id id, FileType fileType, String fileName)
			throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptIdFileTypeAndFileName(id, fileType, fileName, null);
	}

	/**
	 * Loads attempt files by Attempt Id, FileType, and FileName with a provided Connection
	 * 
	 * @param id
	 * @param fileType
	 * @param fileName
	 * @param con
	 * @return List of AttemptFiles
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	@Override
	public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id id, FileType fileType, String fileName,
			Connection con) throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptIdFileTypeAndFileName(id, fileType, fileName, con, false);
	}

	/**
	 * Loads attempt files by Attempt Id, FileType, and FileName
	 * 
	 * @param id
	 * @param fileType
	 * @param fileName
	 * @param bHeavy
	 * @return List of AttemptFiles
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id id, FileType fileType, String fileName,
			boolean bHeavy) throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptIdFileTypeAndFileName(id, fileType, fileName, null, bHeavy);
	}

	/**
	 * Loads attempt files by Attempt Id, FileType, and FileName with a provided Connection
	 * 
	 * @param id
	 * @param fileType
	 * @param fileName
	 * @param con
	 * @param bHeavy
	 * @return List of AttemptFiles
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	@Override
	public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id id, FileType fileType, String fileName,
			Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException
	{
		LoadByAttemptIdFileTypeAndFileNameQuery query = new LoadByAttemptIdFileTypeAndFileNameQuery(id,
				fileType, fileName);
		List<AttemptFile> list = super.loadList(query, con);
		if (bHeavy)
		{
			return fillInTheRest(list, con);
		}
		return list;
	}

	// attaches the file registry to the attempt file
	private AttemptFile fillInTheRest(AttemptFile attemptFile, Connection con)
			throws KeyNotFoundException, PersistenceException
	{
		FileRegistryEntryDbLoader loader = (FileRegistryEntryDbLoader) getLoader("FileRegistryEntryDbLoader");
		Registry registry = loader.loadRegistryByFileId(attemptFile.getId(), con);
		attemptFile.setRegistry(registry);
		return attemptFile;
	}

	/**
	 * Fills entries in place in list order. An empty list returns unchanged with no registry
	 * queries.
	 */
	private List<AttemptFile> fillInTheRest(List<AttemptFile> list, Connection con)
			throws KeyNotFoundException, PersistenceException
	{
		Iterator<AttemptFile> i = list.iterator();
		while (i.hasNext())
		{
			fillInTheRest(i.next(), con);
		}
		return list;
	}

	//
	// PRIVATE INNER CLASSES
	//

	private class LoadByIdQuery extends SelectQuery
	{
		Id _id = Id.UNSET_ID;
		DbUnmarshaller _um = null;

		public LoadByIdQuery(Id id)
		{
			_id = id;
		}

		@Override
		protected void processRow(ResultSet rst) throws SQLException, PersistenceException
		{
			if (_um == null)
			{
				_um = new DbBbObjectMapUnmarshaller(AttemptFileDbMap.MAP, "f");
				_um.init(getContainer(), rst);
			}

			// The base map only covers files columns. The attempt id and file type come from the
			// attempt_files alias columns atpk1 and file_type, so those aliases in the select list
			// must stay in step with the names read here.
			AttemptFile attemptFile = (AttemptFile) _um.unmarshall();
			//get AttemptId
			attemptFile.setAttemptId(Bb5Util.unmarshallId(rst, "atpk1", Attempt.DATA_TYPE,
					getContainer()));

			//get file type
			attemptFile
					.setFileType((FileType) AttemptFileDbMap.FILE_TYPE_MAPPING.unmarshall(getContainer(), rst, ""));

			addResult(attemptFile);
		}

		@Override
		protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
		{
			StringBuffer sql = new StringBuffer();
			String selectList = "atf.attempt_pk1 atpk1, atf.file_type file_type, " +
					AttemptFileDbMap.MAP.getSelectColumnListSql("f");

			sql.append("SELECT " + selectList);
			sql.append(" FROM   files f, attempt_files atf ");
			// The bound id is a files pk1, matched through the join table, so a file with no
			// attempt_files row is not found.
			sql.append(" WHERE  atf.files_pk1 = ? ");
			sql.append("  AND  atf.files_pk1 = f.pk1 ");
			// Fails before the statement is prepared if the id was never set, so no query runs
			// with an unset key.
			_id.assertIsSet();

			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _id);
			return stmt;
		}
	}

	private class LoadByAttemptIdQuery extends SelectQuery
	{
		Id _id = Id.UNSET_ID;
		DbUnmarshaller _um = null;

		public LoadByAttemptIdQuery(Id id)
		{
			_id = id;
		}

		@Override
		protected void processRow(ResultSet rst) throws SQLException, PersistenceException
		{
			if (_um == null)
			{
				_um = new DbBbObjectMapUnmarshaller(AttemptFileDbMap.MAP, "f");
				_um.init(getContainer(), rst);
			}

			AttemptFile attemptFile = (AttemptFile) _um.unmarshall();
			//get AttemptId
			attemptFile.setAttemptId(Bb5Util.unmarshallId(rst, "atpk1", Attempt.DATA_TYPE,
					getContainer()));

			//get file type
			attemptFile
					.setFileType((FileType) AttemptFileDbMap.FILE_TYPE_MAPPING.unmarshall(getContainer(), rst, ""));

			addResult(attemptFile);
		}

		@Override
		protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
		{
			StringBuffer sql = new StringBuffer();
			String selectList = "atf.attempt_pk1 atpk1, atf.file_type file_type, " +
					AttemptFileDbMap.MAP.getSelectColumnListSql("f");

			sql.append("SELECT " + selectList);
			sql.append(" FROM   files f, attempt_files atf ");
			sql.append(" WHERE  atf.attempt_pk1 = ? ");
			sql.append("  AND  atf.files_pk1 = f.pk1 ");
			_id.assertIsSet();

			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _id);
			return stmt;
		}
	}

	/**
	 * Class that contains the query code to load attempt files by attempt Id and file type
	 */
	private class LoadByAttemptIdAndFileTypeQuery extends SelectQuery
	{
		Id _id = Id.UNSET_ID;
		DbUnmarshaller _um = null;
		FileType _fileType = null;

		public LoadByAttemptIdAndFileTypeQuery(Id id, FileType fileType)
		{
			_id = id;
			_fileType = fileType;
		}

		/**
		 * Overrides processRow as per the SelectQuery contract
		 * 
		 * @param rst
		 * @exception SQLException
		 * @exception PersistenceException
		 */
		@Override
		protected void processRow(ResultSet rst) throws SQLException, PersistenceException
		{
			if (_um == null)
			{
				_um = new DbBbObjectMapUnmarshaller(AttemptFileDbMap.MAP, "f");
				_um.init(getContainer(), rst);
			}

			AttemptFile attemptFile = (AttemptFile) _um.unmarshall();
			//get AttemptId
			attemptFile.setAttemptId(Bb5Util.unmarshallId(rst, "atpk1", Attempt.DATA_TYPE,
					getContainer()));

			//get file type
			attemptFile
					.setFileType((FileType) AttemptFileDbMap.FILE_TYPE_MAPPING.unmarshall(getContainer(), rst, ""));

			addResult(attemptFile);
		}

		/**
		 * Overrides prepareStatement as per the SelectQuery contract
		 * 
		 * @param con
		 * @throws SQLException
		 * @throws PersistenceException
		 * @return the PreparedStatement that will be executed.
		 */
		@Override
		protected Statement prepareStatement(Connection con)
				throws SQLException, PersistenceException
		{
			StringBuffer sql = new StringBuffer();
			String selectList = "atf.attempt_pk1 atpk1, atf.file_type file_type, " +
					AttemptFileDbMap.MAP.getSelectColumnListSql("f");

			sql.append("SELECT " + selectList);
			//associate the attemptfiles and files tables
			sql.append(" FROM   files f, attempt_files atf ");
			sql.append(" WHERE  atf.attempt_pk1 = ? ");
			sql.append("  AND  atf.file_type = ? ");
			sql.append("  AND  atf.files_pk1 = f.pk1 ");
			_id.assertIsSet();

			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _id);
			// The file type goes through the same enum mapping used on write, so it is bound as
			// its stored code ("S", "C" or "N") rather than the enum name.
			AttemptFileDbMap.FILE_TYPE_MAPPING.marshall(getContainer(), stmt, 2, _fileType);

			return stmt;
		}
	}

	/**
	 * Class that contains the query code to load attempt files by attempt Id, file type and file name
	 */
	private class LoadByAttemptIdFileTypeAndFileNameQuery extends SelectQuery
	{
		Id _id = Id.UNSET_ID;
		DbUnmarshaller _um = null;
		FileType _fileType = null;
		String _fileName = "";

		public LoadByAttemptIdFileTypeAndFileNameQuery(Id id, FileType fileType, String fileName)
		{
			_id = id;
			_fileType = fileType;
			_fileName = fileName;
		}

		/**
		 * Overrides processRow as per the SelectQuery contract
		 * 
		 * @param rst
		 * @exception SQLException
		 * @exception PersistenceException
		 */
		@Override
		protected void processRow(ResultSet rst) throws SQLException, PersistenceException
		{
			if (_um == null)
			{
				_um = new DbBbObjectMapUnmarshaller(AttemptFileDbMap.MAP, "f");
				_um.init(getContainer(), rst);
			}

			AttemptFile attemptFile = (AttemptFile) _um.unmarshall();
			//get AttemptId
			attemptFile.setAttemptId(Bb5Util.unmarshallId(rst, "atpk1", Attempt.DATA_TYPE,
					getContainer()));

			//get file type
			attemptFile
					.setFileType((FileType) AttemptFileDbMap.FILE_TYPE_MAPPING.unmarshall(getContainer(), rst, ""));

			addResult(attemptFile);
		}

		/**
		 * Overrides prepareStatement as per the SelectQuery contract
		 * 
		 * @param con
		 * @throws SQLException
		 * @throws PersistenceException
		 * @return the PreparedStatement that will be executed.
		 */
		@Override
		protected Statement prepareStatement(Connection con)
				throws SQLException, PersistenceException
		{
			StringBuffer sql = new StringBuffer();
			String selectList = "atf.attempt_pk1 atpk1, atf.file_type file_type, " +
					AttemptFileDbMap.MAP.getSelectColumnListSql("f");

			sql.append("SELECT " + selectList);
			//associate the attemptfiles and files tables
			sql.append(" FROM   files f, attempt_files atf ");
			sql.append(" WHERE  atf.attempt_pk1 = ? ");
			sql.append("  AND  atf.file_type = ? ");
			// The name match is an exact SQL equality on files.file_name, so case and whitespace
			// must match what was stored.
			sql.append("\tAND\tf.file_name = ? ");
			sql.append("  AND  atf.files_pk1 = f.pk1 ");
			_id.assertIsSet();

			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _id);
			AttemptFileDbMap.FILE_TYPE_MAPPING.marshall(getContainer(), stmt, 2, _fileType);
			stmt.setString(3, _fileName);

			return stmt;
		}
	}

	private class LoadByOutcomeDefinitionIdQuery extends SelectQuery
	{
		Id _id = Id.UNSET_ID;
		DbUnmarshaller _um = null;

		public LoadByOutcomeDefinitionIdQuery(Id id)
		{
			_id = id;
		}

		@Override
		protected void processRow(ResultSet rst) throws SQLException, PersistenceException
		{
			if (_um == null)
			{
				_um = new DbBbObjectMapUnmarshaller(AttemptFileDbMap.MAP, "f");
				_um.init(getContainer(), rst);
			}

			AttemptFile attemptFile = (AttemptFile) _um.unmarshall();
			//get AttemptId
			attemptFile.setAttemptId(Bb5Util.unmarshallId(rst, "atpk1", Attempt.DATA_TYPE,
					getContainer()));

			//get file type
			attemptFile
					.setFileType((FileType) AttemptFileDbMap.FILE_TYPE_MAPPING.unmarshall(getContainer(), rst, ""));

			addResult(attemptFile);
		}

		@Override
		protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
		{
			StringBuffer sql = new StringBuffer();

			String selectList = "atf.attempt_pk1 atpk1, atf.file_type file_type, " +
					AttemptFileDbMap.MAP.getSelectColumnListSql("f");

			sql.append("SELECT " + selectList);
			// Walks from outcome definition through grade and attempt to files: gradebook_main,
			// then gradebook_grade, then attempt, then attempt_files, then files. A file attached
			// to several attempts under the same definition appears once per attempt.
			sql.append(" FROM   files f, attempt_files atf, attempt a, gradebook_grade gg ");
			sql.append(" WHERE gg.gradebook_main_pk1 = ?");
			sql.append("  AND  a.gradebook_grade_pk1 = gg.pk1");
			sql.append("  AND  atf.attempt_pk1 = a.pk1 ");
			sql.append("  AND  atf.files_pk1 = f.pk1 ");
			_id.assertIsSet();

			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _id);
			return stmt;
		}
	}
}
