package blackboard.platform.intl;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;
import java.util.List;

public interface BbLocaleDbLoader extends Loader, CachingLoader
{
	/**
	 * Key under which the persistence manager registers this loader; getInstance looks it up by
	 * this exact string.
	 */
	final static String TYPE = "BbLocaleDbLoader";
	
	/**
     * Loads all Blackboard locales for the given virtual installation.
     * 
     * @param virtualInstallation The virtual installation.
     * @return List of locales
     * @throws PersistenceException
     */
    List<BbLocale> loadAll(VirtualInstallation virtualInstallation)
            throws PersistenceException;

    /**
     * Load all Blackboard locales from the database.
     * 
     * @return List containing all Blackboard locales
     * @throws PersistenceException
     */
    List<BbLocale> loadAll() throws PersistenceException;

    /**
     * Load all editable Blackboard locales from the database.
     * 
     * @param connection database connection
     * @return List containing all editable Blackboard locales
     * @throws PersistenceException
     */
    public abstract List<BbLocale> loadAllEditable(Connection connection)
            throws PersistenceException;
    
    /**
     * Load all editable Blackboard locales from the database.
     * 
     * @return List containing all editable Blackboard locales
     * @throws PersistenceException
     */
    List<BbLocale> loadAllEditable()
            throws PersistenceException;
    
	public final static class Default
	{
		public static BbLocaleDbLoader getInstance() throws PersistenceException
		{
			// Fetched through the database persistence manager on every call; the cast fails if a
			// loader of another type is registered under TYPE.
			BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
			
			return (BbLocaleDbLoader)pm.getLoader(TYPE);
		}
	}

}
