package blackboard.persist;

import blackboard.base.AppVersion;
import blackboard.base.InitializationException;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.config.PersistenceManagerConfig;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.persistence.impl.Bb6PersistenceService;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BbPersistenceManager
{
    private Container          _container = null;
    private PersistenceContext _context   = null;
    private CacheEh            _cache     = null;
    /**
     * One cached manager per container; Hashtable keeps single reads and writes synchronized
     * across threads.
     */
    private static Map<Container, BbPersistenceManager> _containerToInstance = new Hashtable<Container, BbPersistenceManager>();
    private static Map<VirtualInstallation, Container> _viToContainer = new Hashtable<VirtualInstallation, Container>();
    
    private LogService _log        = null;
	
	/**
	 * Loaders and persisters share this cache, keyed by type name and application version.
	 */
	private Map<String,Object> _lpCache = new Hashtable<String,Object>();
	

    private BbPersistenceManager(Container container, PersistenceContext context) throws InitializationException
    {
        _container = container;
        _context = context;
        // These maps are assigned here, so they exist before any loader can register a cache
        // listener.
        _listenerMap = new HashMap<String,CacheListener>();
        _listenerToSignalMap = new HashMap<String, Map<String, Signal>>();
        PersistenceManagerConfig.init();
        _log = LogServiceFactory.getInstance();
    }

    /**
     * Helper method to initialize all loaders and persisters that are bound in the configuration.
     * 
     * @throws InitializationException
     */
    protected void initLoadersAndPersisters() throws InitializationException
    {
        Set<String> bindings = PersistenceManagerConfig.getBindings();
        for (String key : bindings)
        {
            // try to get a loader with this key
            try
            {
                // Each binding is tried as a loader first; failing that, as a persister; failures
                // of both are only logged at debug level.
                this.getLoader(key);
            }
            catch (Throwable exc)
            {
                // ok, seems like that didn't work, try getting it as a persister instead
                try{ this.getPersister(key); }
                catch (Throwable t){ LogServiceFactory.getInstance().logDebug("initLoadersAndPersisters", t); }
            }
        }
    }
    
    
    /**
     * Returns a BbPersistenceManager for the given container. If one has already been created,
     * that existing instance will be returned.
     * 
     * @param targetContainer
     * @return BbPersistenceManager
     * @throws InitializationException
     */
    public static BbPersistenceManager getInstance(final Container targetContainer) throws InitializationException
    {
        // Lookup and insert share one lock, so two threads cannot create separate managers for the
        // same container.
        synchronized(_containerToInstance)
        {
            BbPersistenceManager instance = _containerToInstance.get(targetContainer);
            if (instance == null)
            {
                instance = new BbPersistenceManager(targetContainer, null);
                _containerToInstance.put(targetContainer, instance);
            }
            
            return instance;
        } 
    }

    /**
     * Returns a BbPersistenceManager for the given container. If one has already been created,
     * that existing instance will be returned.
     * 
     * @param vi The VirtualInstallation instance from which the BbPersistenceManager should be derived.
     * @return BbPersistenceManager
     * @throws InitializationException
     */
    public static BbPersistenceManager getInstance(VirtualInstallation vi) throws InitializationException
    {
        synchronized(_containerToInstance)
        {
            // The container is resolved under the instance lock and then under its own lock; both
            // overloads take the locks in this order.
            Container targetContainer = getContainer(vi);
            BbPersistenceManager instance = _containerToInstance.get(targetContainer);
            if (instance == null)
            {
                instance = new BbPersistenceManager(targetContainer, null);
                _containerToInstance.put(targetContainer, instance);
            }
            
            return instance;
        } 
    }
    
    /**
     * Helper method to obtain the container for a given VirtualInstallation. Remote installations
     * share the default remote container; others get a named database container.
     * 
     * TODO fix this method so that the actual container name (perhaps derived from the VI bb_uid) gets used as the key to 
     * the _containerToInstance map. At present it uses the hashkey of the container instance.
     * 
     * @param vi The VirtualInstallation instance from which the container should be derived.
     * @return Container
     */
    private static Container getContainer(VirtualInstallation vi)
    {
        synchronized(_viToContainer)
        {
            Container dc = _viToContainer.get(vi);
            // Remote installations always map to the shared default remote container, replacing
            // any earlier entry.
            if(vi.getIsRemote())
            {
                _viToContainer.put(vi, RemoteDbContainer.getDefaultInstance());
                return RemoteDbContainer.getDefaultInstance();
            }
            else
            {
                if (dc == null)
                {
                    // Non-remote installations get a database container named by their bb_uid,
                    // created once and reused.
                    dc = DatabaseContainer.getNamedInstance(vi.getBbUid());
                    _viToContainer.put(vi, dc);
                }
                
                return dc;
            }
        }
    }
    
    
    /**
     * Returns a new BbPersistenceManager instance with
     * the given context. The instance is not cached.
     * 
     * @param targetContainer
     * @param context
     * @return BbPersistenceManager
     * @throws InitializationException
     */
    public static BbPersistenceManager getInstance(Container targetContainer, PersistenceContext context) throws InitializationException
    {
        // Each call builds a new manager with its own loader cache and listeners.
        return new BbPersistenceManager(targetContainer, context);
    }

    /**
     * Returns the container from which this PersistenceManager
     * is associated.
     * 
     * @return Container
     */
    public final Container getContainer()
    {
        return _container;
    }

    /**
     * Returns the cache instance from which this PersistenceManager
     * is associated. 
     * 
     * @return CacheEh
     */
    public final synchronized CacheEh getCache()
    {
    	// Created lazily on first request; the lock ensures concurrent first calls share one
    	// instance.
    	if (_cache == null)
    	{
    		_cache = CacheEh.getNewInstance();
    	}
    	
        return _cache;
    }

    /**
     * Returns the context from which this PersistenceManager
     * is associated.
     * 
     * @return PersistenceContext
     */
    public final PersistenceContext getContext()
    {
        return _context;
    }

    /**
     * Returns the log service on which acts as a mechanism to log debug messages.
     * 
     * @return LogService
     */
    public final LogService getLogService()
    {
        return _log;
    }

    /**
     * Obtains a loader for object type 'loaderType'. (This method uses
     * the generic-based typing mechanism--thus no casting is needed.)
     * 
     * <code>
     * MyLoader myLoader = bbPersistenceManager.getLoader(MyLoader.class);
     * </code>
     * 
     * @param loaderType
     * @return T
     */
    public final <T extends Loader> T getLoader(Class<T> loaderType) throws PersistenceException
    {
        return getLoader(loaderType, _container.getAppVersion());
    }

    /**
     * Obtains a loader for object type 'loaderType'. (This method uses
     * the generic-based typing mechanism--thus no casting is needed.)
     * 
     * <code>
     * MyLoader myLoader = bbPersistenceManager.getLoader(MyLoader.class, appVersion);
     * </code>
     * 
     * @param loaderType
     * @param appVersion
     * @return T
     */
    public final <T extends Loader> T getLoader(Class<T> loaderType, AppVersion appVersion) throws PersistenceException
    {
        return (T)getLoader(loaderType.getName(), appVersion);
    }

    /**
     * Obtains a loader for object type 'loaderType'.
     * 
     * @param loaderType
     * @return Loader
     */
    public final Loader getLoader(String loaderType) throws PersistenceException
    {
        return getLoader(loaderType, _container.getAppVersion());
    }

    /**
     * Obtains a loader of type 'loaderType'.
     * 
     * @param loaderType
     * @param appVersion
     * @return Loader
     */
    public final Loader getLoader(String loaderType, AppVersion appVersion) throws PersistenceException
    {
        // Cached instances are returned as they are; init runs only for a new one.
        Loader l = (Loader)checkLPCache(loaderType, appVersion);
        if (l == null)
        {
            l = (Loader)PersistenceManagerConfig.getBoundImplementation(loaderType, appVersion);
            l.init(this, appVersion);
            
            // caching loaders of the administrative container register no cache listener
            if (l instanceof CachingLoader)
            {
				CachingLoader cl = (CachingLoader)l;
				
				// Loaders of the administrative container skip listener registration, so they are
				// never refreshed by signals.
				if (_container != ((Bb6PersistenceService)PersistenceServiceFactory.getInstance()).getAdministrativeDbPersistenceManager().getContainer())
				{
					registerCacheListener(new CachingLoaderListener(cl));
				}
			}
			
            // Cached only after init succeeds; a failing init leaves nothing in the cache and is
            // retried next time.
            addToLPCache(loaderType, appVersion, l);
        }
        
        return l;
    }


    /**
     * Obtains a persister for object type 'persisterType'.
     * 
     * @param persisterType
     * @return Persister
     */
    public final Persister getPersister(String persisterType) throws PersistenceException
    {
        return getPersister(persisterType, _container.getAppVersion());
    }

    /**
     * Obtains a persister of type 'persisterType'.
     * 
     * @param persisterType
     * @param appVersion
     * @return Persister
     */
    public final Persister getPersister(String persisterType, AppVersion appVersion) throws PersistenceException
    {
        Persister p = (Persister)checkLPCache(persisterType, appVersion);
        if (p == null)
        {
            p = (Persister)PersistenceManagerConfig.getBoundImplementation(persisterType, appVersion);
            p.init(this, appVersion);
            addToLPCache(persisterType, appVersion, p);
        }
        
        return p;
    }

    /**
     * Creates a object ID when given a dataType and a key.
     * 
     * @param dataType
     * @param strKey
     * @return Id
     * @throws PersistenceException
     */
    public Id generateId(DataType dataType, String strKey) throws PersistenceException
    {
        return _container.generateId(dataType, strKey);
    }

    /**
     * Creates a object ID when given a dataType and two numeric keys.
     * 
     * @param dataType
     * @param nKey1
     * @param nKey2
     * @return Id
     * @throws PersistenceException
     */
    public Id generateId(DataType dataType, int nKey1, int nKey2) throws PersistenceException
    {
        return _container.generateId(dataType, nKey1, nKey2);
    }

    /**
     * Creates a object ID when given a dataType and a numeric key.
     * 
     * @param dataType
     * @param nKey
     * @return Id
     * @throws PersistenceException
     */
    public Id generateId(DataType dataType, int nKey) throws PersistenceException
    {
        return _container.generateId(dataType, nKey);
    }

    /**
     * Checks the validity of a given Id against this
     * manager's container.
     * 
     * @param id
     * @return boolean
     */
    public boolean isValidId(Id id)
    {
        return _container.isValidId(id);
    }

    /**
     * Runs the given query on the database container.
     * 
     * @param query
     * @throws PersistenceException
     */
    public void runDbQuery(final Query query) throws PersistenceException
    {
    	runDbQuery(query, null);
    }
    /**
     * Runs the given query on the passed in database container connection.
     * If the connection is null, the query obtains its own connection.
     * 
     * @param query
     * @param con
     * @throws PersistenceException
     */
    public void runDbQuery(final Query query, final Connection con) throws PersistenceException
    {
        try
        {
            // The query runs with the privileges of this code rather than those of the caller.
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
            {
                @Override
                public Object run() throws PersistenceException
                {

                	// Only database containers can run SQL; others fail at once.
                	if (!(_container instanceof DatabaseContainer))
                        throw new PersistenceException("Can't execute database query on non-database container");

                    try
                    {
                        query.init(((DatabaseContainer)_container).getBbDatabase(), _container);
                        query.executeQuery(con);
                    }
                    catch (ConnectionNotAvailableException e)
                    {
                        throw new PersistenceException("Error running query: " + e.getMessage(), e);
                    }
                    catch (SQLException e)
                    {
                        throw new PersistenceException("Error running query: " + e.getMessage(), e);
                    }
                    catch (KeyNotFoundException e)
                    {
                        throw new PersistenceException("Error running query: " + e.getMessage(), e);
                    }
                    finally
                    {
                        // The query is closed whether it succeeded or failed.
                        query.close();
                    } // try/catch

                    return null;
                }//run()
            }//PrivilegedExceptionAction anonymous inner class

            );//end doPrivileged method
        }
        catch (PrivilegedActionException e)
        {
            // The original PersistenceException is unwrapped so callers see it unchanged; other
            // causes are wrapped.
            Throwable t = e.getCause();

            if (t instanceof PersistenceException)
                throw (PersistenceException)t;
            else
                throw new PersistenceException(t);
        }//try/catch
    }//runDbQuery(Query)



    private Object checkLPCache(String strType, AppVersion appVersion)
    {
        return _lpCache.get(generateLPCacheKey(strType, appVersion));
    }
    
    private void addToLPCache(String strType, AppVersion appVersion, Loader loader)
    {
        _lpCache.put(generateLPCacheKey(strType, appVersion), loader);
    }
    
    private void addToLPCache(String strType, AppVersion appVersion, Persister persister)
    {
        _lpCache.put(generateLPCacheKey(strType, appVersion), persister);
    }
    
    private String generateLPCacheKey(String strType, AppVersion appVersion)
    {
         // For example, type "X" under version v gives the key "X:" plus the text of v.
         return strType + ":" + appVersion;
    }


    /**
     * Adds the configuration bindings read from the given file.
     * 
     * @param strConfigFile
     * @throws InitializationException
     */
    public void addConfigurationBindings(String strConfigFile) throws InitializationException
    {
        PersistenceManagerConfig.addBindingsFromFile(strConfigFile);
    }

    /**
     * Adds the configuration bindings given in the stream 'in'.
     * 
     * @param in
     * @throws InitializationException
     */
    public void addConfigurationBindings(InputStream in) throws InitializationException
    {
        PersistenceManagerConfig.addBindingsFromInputStream(in);
    }

    /**
     * The method runSignalUpdate() polls the database for the last-modified
     * time of each cache token. If a token's time is greater than the one
     * previously recorded for its Signal, the registered listener is
     * refreshed for that token.
     */
    protected void runSignalUpdate()
    {
        try
        {
            LoadSignalTimesQuery query = new LoadSignalTimesQuery();
            runDbQuery(query);
            synchronized(_listenerToSignalMap)
            {
                // Reads every token time in one query, then refreshes only listeners whose token
                // changed since last seen.
                for(Iterator<Map<String,Signal>> listenerIt = _listenerToSignalMap.values().iterator(); listenerIt.hasNext();)
                {
                    Map<String, Signal> tmpMap = listenerIt.next();
                    for(Iterator<Signal> signalIt = tmpMap.values().iterator(); signalIt.hasNext();)
                    {
                        Signal signal = signalIt.next();
                        long time = query.getLastModified(signal.tokenName);
                        CacheListener listener = _listenerMap.get(signal.listenerName);
                        // Missing tokens read as UNTOUCHED (-1), which is never greater than the
                        // initial 0, so they never refresh.
                        if (time > signal.lastModified)
                        {
                            signal.lastModified = time;
                            listener.refresh(signal.tokenName);
                        } // if
                    } // for
                } // for
            } // synchronized
        }
        catch (Exception e)
        {
           _log.logError("Failed to run cache update.", e);
        }
    }

    public void registerCacheListener(CacheListener lstn)
    {
        // The signal map is swapped whole under its lock; registering a name again replaces its
        // earlier tokens.
        String[] tokens = lstn.getTokens();
        Map<String, Signal> tokenMap = new HashMap<String,Signal>();
        for (int cnt = 0; cnt < tokens.length; cnt++)
        {
            Signal sig = new Signal(tokens[cnt], lstn.getName());
            tokenMap.put(sig.tokenName, sig);
        } // for

        synchronized(_listenerToSignalMap)
        {
            _listenerToSignalMap.put(lstn.getName(), tokenMap);
        }

        synchronized(_listenerMap)
        {
            _listenerMap.put(lstn.getName(), lstn);
        }
    }

    public void refreshLoader(String loaderType) throws PersistenceException
    {
		CachingLoader cl = (CachingLoader)getLoader(loaderType);
		String tknString = cl.getCacheFileName();
		// Strips the ".db" suffix so the token matches the names Signal stores.
		if (tknString.endsWith(".db")) tknString = tknString.substring(0, tknString.indexOf(".db"));
        notifyCache(cl.getClass().getName(), tknString);    	
    }
    
    public void notifyCache(String listener, String token) throws PersistenceException
    {
        try
        {
            // The refresh is registered with the connection manager before local signalling.
            ConnectionManager.registerPendingCacheRefresh(this, listener, token);

            Map<String, Signal> sigMap = _listenerToSignalMap.get(listener);
            // An unknown listener or token returns quietly after the pending refresh is
            // registered.
            if (sigMap == null) return;
            Signal signal = sigMap.get(token);
            if (signal == null) return;
            // Touching the token stamps this signal's time, so the next poll does not refresh this
            // manager a second time.
            signal.notifyEvent();
            notifyListener(listener, token);            
        }
        catch (Exception e)
        {
            throw new PersistenceException("Error on generateTouch; the cache could not be signalled.", e);
        } // try/catch
    }
    
    public void notifyListener(String listener, String token) throws PersistenceException
    {
        CacheListener lstn = _listenerMap.get(listener);
        if (lstn == null) return;
        lstn.refresh(token);
    }



    //===
    // Implementation Details
    //===
    private class Signal
    {
        public String                     tokenName;
        public String                     listenerName;
        public long                       lastModified;
        
        public Signal(String tok, String lstr)
        {
            // Token names are kept without ".db", matching the keys touched and polled in the
            // database.
            if (tok.endsWith(".db")) tok = tok.substring(0, tok.indexOf(".db"));
            tokenName = tok;
            listenerName = lstr;
            // Starts at 0, so any recorded token time causes a refresh on the first poll.
            lastModified = 0;
        }

        void notifyEvent()
        {
            TouchSignalQuery query = new TouchSignalQuery(tokenName);
            
            try
            {
                runDbQuery(query);
                // Storing the database's own stamp keeps this signal aligned with the polled
                // times.
                lastModified = query._result;
            }
            catch (PersistenceException pe)
            {
                // Failure is only logged; the local listener is still refreshed by the caller.
                _log.logError("Failed to notifyCache()", pe);
            }
        }
    }


    private class TouchSignalQuery extends StoredProcedureQuery
    {
        String _cacheKey;
        long   _result;
        
        TouchSignalQuery(String cacheKey)
        {
            super("touch_cache");
            _cacheKey = cacheKey;
            super.addInputParameter("p_cache_key");
            super.addOutputParameter("p_last_modified");
        }

        protected void marshallParams(CallableStatement stmt) throws SQLException
        {
            stmt.setString(1, _cacheKey);
            // Parameter 2 is the procedure's output of the token's new timestamp.
            stmt.registerOutParameter(2, Types.TIMESTAMP);
        }

        public void processResults(CallableStatement stmt) throws SQLException
        {
            // A null timestamp from the procedure would throw here.
            _result = stmt.getTimestamp(2).getTime();
        }

        public boolean getUseResultSet()
        {
            return false;
        }
    }

    private Map<String, CacheListener>           _listenerMap;
    private Map<String, Map<String, Signal>>    _listenerToSignalMap;
    private static final long                         UNTOUCHED = -1;


    private class LoadSignalTimesQuery extends SelectQuery
    {
        private Map<String, Long> _mapTimes = new HashMap<String, Long>(); 

        protected void processRow(ResultSet rst) throws SQLException
        {
            String cacheKey = rst.getString("cache_key");
            Timestamp tStamp = rst.getTimestamp("last_modified");
            // A null database stamp becomes UNTOUCHED, so that token never triggers a refresh.
            long lastModified = UNTOUCHED;
            if (tStamp != null)
            {
                lastModified = tStamp.getTime();
            } // if
            _mapTimes.put(cacheKey, lastModified);
        }

        long getLastModified(String signalKey)
        {
            Long value = _mapTimes.get(signalKey);
            if (value == null)
            {
                return UNTOUCHED;
            } // if
            return value.longValue();
        }

        protected Statement prepareStatement(Connection cn) throws SQLException
        {
            String sql =  "select cache_key, last_modified from cache_tokens";
            return cn.prepareStatement(sql);
        }
    }

}
