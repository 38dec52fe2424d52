package blackboard.platform.intl;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface BbLocaleDbPersister extends Persister 
{
	/**
	 * Key under which the persistence manager registers this persister; getInstance looks it up by
	 * this exact string.
	 */
	final static String TYPE = "BbLocaleDbPersister";
	
	/**
     * Saves the supplied BbLocale in the db.
     * 
     * @param bblocale
     *            BbLocale object to save.
     * @throws ValidationException
     *             A problem encountered validating the content of the data.
     * @throws PersistenceException
     *             A problem encountered communicating with the persistence
     *             layer.
     */
	public void persist(BbLocale bblocale)
        throws PersistenceException, ValidationException;
	
    /**
     * Saves the supplied BbLocale
     * 
     * @param bblocale
     *            BbLocale object to save.
     * @param connection
     * @throws ValidationException
     *             A problem encountered validating the content of the data.
     * @throws PersistenceException
     *             A problem encountered communicating with the persistence
     *             layer.
     */
    public void persist(BbLocale bblocale,
        Connection connection) throws PersistenceException, ValidationException;
    
    /**
     * Deletes a BbLocale based on the specified locale name.
     * 
     * @param localeId
     *            locale name
     * @throws KeyNotFoundException
     *             A locale with this name was not found.
     * @throws PersistenceException
     *             A problem encountered communicating with the persistence
     *             layer.
     */
    public void deleteByLocale(String localeId)
        throws KeyNotFoundException, PersistenceException;
    
    /**
     * Deletes a BbLocale based on the specified locale name.
     * 
     * @param bblocale locale name
     * @param connection
     * @throws KeyNotFoundException
     *             A locale with this name was not found.
     * @throws PersistenceException
     *             A problem encountered communicating with the persistence
     *             layer.
     */
    public void deleteByLocale(String bblocale,
        Connection connection) throws KeyNotFoundException, PersistenceException;

	public final static class Default
	{
		public static BbLocaleDbPersister getInstance() throws PersistenceException
		{
			// Fetched through the database persistence manager on every call; the cast fails if a
			// persister of another type is registered under TYPE.
			BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
			
			return (BbLocaleDbPersister)pm.getPersister(TYPE);
		}
	}

}
