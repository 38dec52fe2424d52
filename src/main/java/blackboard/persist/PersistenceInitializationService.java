/*
 * Readies persistence managers when the service initializes: first one manager per virtual
 * installation, then the administrative database's manager. Unless the fast-init property is
 * "true", each manager initializes its loaders and persisters. Each manager then gets the cache
 * listeners from its extension point: the per-installation point for installation managers, the
 * admin point for the admin manager. The fast-init flag is read once and used by both phases, and
 * any failure stops init as an InitializationException.
 */
package blackboard.persist;

import blackboard.base.InitializationException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.persistence.impl.Bb6PersistenceService;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This service initializes the "Bb6" persistence managers of all virtual installations and of the administrative
 * database. Unless fast initialization is configured, it requests all of the persistence loaders and persisters to
 * initialize themselves. It also registers the configured cache listeners with each persistence manager.
 */
public class PersistenceInitializationService implements CorePlatformService, SingletonService {

    private static final String FAST_INIT_PARAM = "blackboard.service.persistence.param.fastInit";

    /**
     * {@inheritDoc}
     */
    public void serviceInit(ConfigurationService config) throws InitializationException {
        try {
            /*
             * get BbPersistenceManagers for all VirtualInstallations/AdminDbs and use them to explicitly trigger the loading
             * of all persisters and loaders.
             */
            List<VirtualInstallation> vList = VirtualInstallationManagerFactory.getInstance().getAllVirtualInstallations();
            Iterator<VirtualInstallation> iter = vList.iterator();
            // Boolean.valueOf gives true only for "true", ignoring case, so a missing or other
            // value such as "yes" means full initialization.
            boolean fastInit = Boolean.valueOf(config.getBbProperties().getProperty(FAST_INIT_PARAM)).booleanValue();
            BbPersistenceManager bMgr = null;
            // With no installations this loop is skipped, and only the admin manager is
            // initialized.
            while (iter.hasNext()) {
                VirtualInstallation vInst = iter.next();
                bMgr = BbPersistenceManager.getInstance(vInst);
                if (!fastInit) {
                    bMgr.initLoadersAndPersisters();
                }
                // Looked up again for every installation, so each installation's manager gets the
                // same set of listeners.
                @SuppressWarnings("unchecked")
                Collection<CacheListener> cacheListeners = ExtensionRegistryFactory.getInstance().getExtensions(
                        "blackboard.platform.viCacheListener");
                for (CacheListener cacheListener : cacheListeners) {
                    LogServiceFactory.getInstance().logInfo(
                            "PersistenceInitializationService.init(): registering cacheListener " + cacheListener.getName());
                    bMgr.registerCacheListener(cacheListener);
                }
            }

            // Reuses bMgr. The cast requires the persistence service factory to return a
            // Bb6PersistenceService; a ClassCastException here is wrapped by the catch below.
            bMgr = ((Bb6PersistenceService) PersistenceServiceFactory.getInstance()).getAdministrativeDbPersistenceManager();
            if (!fastInit) {
                bMgr.initLoadersAndPersisters();
            }
            @SuppressWarnings("unchecked")
            Collection<CacheListener> cacheListeners = ExtensionRegistryFactory.getInstance().getExtensions(
                    "blackboard.platform.adminCacheListener");
            for (CacheListener cacheListener : cacheListeners) {
                LogServiceFactory.getInstance().logInfo(
                        "PersistenceInitializationService.init(): registering cacheListener " + cacheListener.getName());
                bMgr.registerCacheListener(cacheListener);
            }


        } catch (Throwable t) {
            // Catching Throwable means even Errors from a manager or listener abort init as an
            // InitializationException, while installations handled before the failure stay
            // initialized.
            throw new InitializationException(t);
        }

    }

    /**
     * {@inheritDoc}
     */
    public void serviceShutdown() {
    }

    /**
     * {@inheritDoc}
     */
    public void serviceStartup() {
    }

    /**
     * {@inheritDoc}
     */
    public Class<?> getServiceInterface() {
        return PersistenceInitializationService.class;
    }

}
