package blackboard.platform.plugin;

import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.util.List;

/**
 * Interface to PlugIn DB Loader, responsible for loading objects from DB.
 *
 *
 */
public interface PlugInDbLoader extends Loader, CachingLoader
{
    /**
     * Key under which this loader type is registered and looked up.
     */
    public static final String TYPE = "PlugInDbLoader";

    public static final class Default
    {
        public static PlugInDbLoader getInstance() throws PersistenceException
        {
            BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            return (PlugInDbLoader) pm.getLoader(TYPE);
        }
    }

    /**
     * loadAll
     * @return List of all PlugIns.
     * @throws PersistenceException */
    List<PlugIn> loadAll(VirtualInstallation vi) throws PersistenceException;

    /**
     * Tells whether the plug-in has modules that are disabled and belong to no module group.
     */
    boolean hasDisabledModulesWithNoModuleGroupAssociations(Id pluginId) throws PersistenceException;

}
