package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.EMailMLMember;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persister for {@link EMailMLMember} objects
 *
 */
public interface EMailMLMemberDbPersister
{
	/**
	 * Registry key for the e-mail member persister, used by getPersister below.
	 */
	final String TYPE = "EMailMLMemberDbPersister";

	/**
	 * Utility for getting an instance of EMailMLMemberDbPersister
	 */
	public static final class Default
	{
		/**
		 * Looks the persister up on every call; it throws PersistenceException if the persistence
		 * manager cannot supply it.
		 */
		public static EMailMLMemberDbPersister getInstance() throws PersistenceException
		{
			BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
			// Cast fails with a ClassCastException if a different type is registered under TYPE.
			return (EMailMLMemberDbPersister)pm.getPersister(TYPE);
		}
	}

	/**
	 * Persists the <code>EMailMLMember</code>  entity. Sets the ID of the MLMember if it is not
	 * already set.
	 *
	 * @param co			<code>EMailMLMember</code> to persist
	 * @param con			optional external database connection
	 * @throws ValidationException	<code>EMailMLMember</code> failed validation
	 * @throws PersistenceException	problem persisting the <code>EMailMLMember</code>
	 */
	public void persist(EMailMLMember co, Connection con)
			throws ValidationException, PersistenceException;

}
