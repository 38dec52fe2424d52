package blackboard.platform.listmanager.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.EMailMLMember;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for {@link EMailMLMember} objects
 *
 */
public interface EMailMLMemberDbLoader extends Loader
{
	/**
	 * Registry key for the e-mail member loader; it must equal the name the persistence manager
	 * registers.
	 */
	final String TYPE = "EMailMLMemberDbLoader";

	/**
	 * Utility for getting an instance of EMailMLMemberDbLoader
	 */
	public static final class Default
	{
		/**
		 * Each call asks the database persistence manager for the loader; nothing is cached here.
		 */
		public static EMailMLMemberDbLoader getInstance() throws PersistenceException
		{
			BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
			// Cast assumes the registered loader implements this interface.
			return (EMailMLMemberDbLoader)pm.getLoader(TYPE);
		}
	}

	/**
	 * Loads all <code>EMailMLMember</code>'s from the database.
	 *
	 * @param mlId Id of the Materialized List all the loaded members will belong to
	 * @param con optional external database connection
	 * @return List of <code>EMailMLMember</code>'s.
	 */
	List<EMailMLMember> loadByMLId(Id mlId, Connection con);
}
