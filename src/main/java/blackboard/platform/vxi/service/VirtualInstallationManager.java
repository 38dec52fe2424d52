/*
 * Caches virtual installations and their online hosts from the administration database when the
 * service initializes, then answers lookups from those in-memory maps. serviceInit calls
 * initVirtualCache, which loads hosts first and then installations; before each installation is
 * cached, it registers a main and a statistics data store descriptor built from per-database-type
 * templates. A hostname lookup resolves to a host, falling back to the default host, and the
 * host's installation id then selects the installation. updateViCache later adds entries that are
 * not yet cached. The count methods bypass the cache and query a database directly each time.
 */
package blackboard.platform.vxi.service;

import blackboard.base.InitializationException;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.DataStoreDescriptor;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.db.JdbcServiceFactory;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.persistence.impl.Bb6PersistenceService;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.persist.VirtualHostDbLoader;
import blackboard.platform.vxi.persist.VirtualInstallationDbLoader;
import blackboard.util.TextFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class VirtualInstallationManager implements CorePlatformService,
        SingletonService {
    /**
     * Returns the concrete class, so the service is registered under VirtualInstallationManager
     * itself, which is the key the factory looks up.
     */
    public Class<?> getServiceInterface() {
        return getClass();
    }

    /**
     * Does nothing, so the cached maps stay populated after shutdown.
     */
    public void serviceShutdown() {
    }

    public void serviceStartup() {
    }

    /**
     * Builds the whole cache once at init. A PersistenceException is wrapped in an
     * InitializationException, and an InitializationException raised while registering descriptors
     * passes through unchanged.
     */
    public void serviceInit(ConfigurationService config) throws InitializationException {
        try {
            initVirtualCache(config);
        } catch (PersistenceException bpe) {
            throw new InitializationException(
                    "VirtualInstallation initialization failed.", bpe);
        }
    }

    /**
     * Finds the installation whose bbuid is "bb_bb60" by a linear scan, and throws the unchecked
     * VirtualSystemException if none is cached.
     */
    public VirtualInstallation getDefaultVirtualInstallation() {
        return getVirtualInstallationByBbuid("bb_bb60");
    }

    public VirtualInstallation getVirtualInstallation(String hostName)
            throws VirtualSystemException {
        // getVirtualHost applies the default-host fallback and the online check, so an unknown
        // name can still yield the default host's installation.
        VirtualHost vh = getVirtualHost(hostName.toLowerCase());

        // The installation map is keyed by the external id string, so the host's installation id
        // is converted the same way before the lookup.
        VirtualInstallation vi = (VirtualInstallation) _hVirtualInstallationTable.get(vh
                .getVirtualInstallationId().toExternalString());

        if (vi == null) {
            String msg = buildMessage("platform.vi.err.load",
                    new Object[] { hostName });
            throw new VirtualSystemException(msg);
        }

        // The cached installation can carry an offline flag, so being cached is not enough for it
        // to be served.
        if (!vi.getOnlineIndicator())
        {
            throw new VirtualSystemException(
                    "Virtual Installation has been taken off-line. It is not available at this time.");
        }

        return vi;
    }

    public VirtualInstallation getVirtualInstallationById(Id id) throws VirtualSystemException {
        // Throws rather than returning null, so callers need no null check but must handle the
        // unchecked exception.
        VirtualInstallation vi = _hVirtualInstallationTable.get(id.toExternalString());
        if (vi == null) {
            throw new VirtualSystemException(buildMessage(
                    "platform.vi.err.load.vi.id", new Object[] { id }));
        }

        return vi;
    }

    /**
     * Scans every cached installation and returns the first bbuid match. Because the map is a
     * Hashtable, which installation comes first is unspecified if two share a bbuid.
     */
    public VirtualInstallation getVirtualInstallationByBbuid(String bbuid) throws VirtualSystemException {
        Collection<VirtualInstallation> s = _hVirtualInstallationTable.values();
        VirtualInstallation next = null;

        Iterator<VirtualInstallation> iter = s.iterator();
        while (iter.hasNext()) {
            next = iter.next();
            if (next.getBbUid().equals(bbuid)) {
                return next;
            }
        }
        throw new VirtualSystemException(buildMessage(
                "platform.vi.err.load.vi.bbuid", new Object[] { bbuid }));
    }

    /**
     * Each host is stored twice, under its name and under its id. The contains check drops the
     * second reference to the same object, so each host appears once. The order follows Hashtable
     * iteration and is unspecified.
     */
    public List<VirtualHost> getAllVirtualHosts() {
        Collection<VirtualHost> hosts = _hVirtualHostTable.values();
        List<VirtualHost> bList = new ArrayList<VirtualHost>();

        Iterator<VirtualHost> iter = hosts.iterator();
        VirtualHost vHost;

        while (iter.hasNext()) {
            vHost = iter.next();
            if (!bList.contains(vHost)) {
                bList.add(vHost);
            }
        }

        return bList;
    }

    /**
     * Applies the same deduplication as getAllVirtualHosts, keeping only hosts whose installation
     * id equals the given installation's id.
     */
    public List<VirtualHost> getVirtualHostsByVirtualInstallation(VirtualInstallation vi) {
        Collection<VirtualHost> hosts = _hVirtualHostTable.values();
        List<VirtualHost> bList = new ArrayList<VirtualHost>();

        Iterator<VirtualHost> iter = hosts.iterator();
        VirtualHost vHost;

        while (iter.hasNext()) {
            vHost = iter.next();
            if (!vHost.getVirtualInstallationId().equals(vi.getId())) {
                continue;
            }
            if (!bList.contains(vHost)) {
                bList.add(vHost);
            }
        }
        return bList;
    }

    /**
     * Counts the bb_instance_host rows joined to the bb_instance row with this installation's
     * bbuid, using the shared administration connection rather than the installation's own
     * database.
     */
    public long getHostCount(VirtualInstallation vi)
            throws VirtualSystemException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rst;

        String bbUID = vi.getBbUid();
        long cnt = 0L;

        try {
            conn = ConnectionManager.getAdministrationConnection();
            // The count returns a single row holding the number of hosts, zero when none match.
            stmt = conn
                    .prepareStatement("select count(bh.pk1 ) from bb_instance_host bh,bb_instance bi where bh.bb_instance_pk1 = bi.pk1 and bi.bbuid = ?");
            // The bbuid is bound as a parameter, not concatenated into the SQL.
            stmt.setString(1, bbUID);

            rst = stmt.executeQuery();
            rst.next();
            cnt = rst.getLong(1);
            rst.close();
            rst = null;
            stmt.close();
            stmt = null;

            // The connection is released here and conn set to null, so the finally block releases
            // it only when an exception skipped this step.
            ConnectionManager.releaseAdministrationConnection(conn);
            conn = null;
        } catch (Exception exc) {
            // Any failure is rethrown as a VirtualSystemException that carries only the original
            // message text.
            throw new VirtualSystemException(exc.getLocalizedMessage());
        } finally {
            if (stmt != null) {
                DbUtil.closeStatement(stmt);
            }
            if (conn != null) {
                ConnectionManager.releaseAdministrationConnection(conn);
            }
        }

        return cnt;
    }

    /**
     * Runs against the installation's own database through the connection manager from
     * BbDatabase.getInstance(vi), so each call opens a separate query and nothing is cached.
     */
    public long getUserCount(VirtualInstallation vi) throws VirtualSystemException {
        // select count(pk1) from users where row_status=0 and user_id not in
        // ('integration','guest')

        Connection con = null;
        PreparedStatement stmt = null;
        ConnectionManager cMgr = null;
        ResultSet rst;
        long cnt = 0L;
        try {
            // If getInstance or getConnectionManager throws, cMgr stays null and the finally block
            // skips the release.
            cMgr = BbDatabase.getInstance(vi).getConnectionManager();
            con = cMgr.getConnection();
            stmt = con
                    .prepareStatement("select count(pk1) from users where row_status=0 and user_id not in ('integration','guest')");

            rst = stmt.executeQuery();
            rst.next();
            cnt = rst.getLong(1);
        } catch (Exception exc) {
            throw new VirtualSystemException(exc.getLocalizedMessage());
        } finally {

            DbUtil.closeStatement(stmt);
            // The connection is released back to the manager it came from, not to the
            // administration pool.
            if (!(cMgr == null)) {
                cMgr.releaseConnection(con);
            }
        }

        return cnt;
    }

    /**
     * Uses the same pattern as getUserCount, counting course_main rows with row_status 0 and
     * service_level 'F'.
     */
    public long getCourseSiteCount(VirtualInstallation vi)
            throws VirtualSystemException {
        // select count(pk1) from course_main where row_status=0 and
        // service_level = 'F'

        Connection con = null;
        PreparedStatement stmt = null;
        ConnectionManager cMgr = null;
        ResultSet rst;
        long cnt = 0L;
        try {
            cMgr = BbDatabase.getInstance(vi).getConnectionManager();
            con = cMgr.getConnection();
            stmt = con
                    .prepareStatement("select count(pk1) from course_main where row_status=0 and service_level='F'");

            rst = stmt.executeQuery();
            rst.next();
            cnt = rst.getLong(1);
        } catch (Exception exc) {
            throw new VirtualSystemException(exc.getLocalizedMessage());
        } finally {

            DbUtil.closeStatement(stmt);
            if (!(cMgr == null)) {
                cMgr.releaseConnection(con);
            }
        }
        return cnt;
    }

    /**
     * Uses the same query as getCourseSiteCount with service_level 'C' instead of 'F'.
     */
    public long getOrganizationCount(VirtualInstallation vi)
            throws VirtualSystemException {
        // "select count(pk1) from course_main where row_status=0 and
        // service_level = 'C'"

        Connection con = null;
        PreparedStatement stmt = null;
        ConnectionManager cMgr = null;
        ResultSet rst;
        long cnt = 0L;

        try {
            cMgr = BbDatabase.getInstance(vi).getConnectionManager();
            con = cMgr.getConnection();
            stmt = con
                    .prepareStatement("select count(pk1) from course_main where row_status=0 and service_level='C'");

            rst = stmt.executeQuery();
            rst.next();
            cnt = rst.getLong(1);
        } catch (Exception exc) {
            throw new VirtualSystemException(exc.getLocalizedMessage());
        } finally {

            DbUtil.closeStatement(stmt);
            if (!(cMgr == null)) {
                cMgr.releaseConnection(con);
            }
        }
        return cnt;
    }

    /**
     * Copies the cached installations into a new list, so callers can change the list without
     * touching the cache. The order is unspecified.
     */
    public List<VirtualInstallation> getAllVirtualInstallations() {
        Collection<VirtualInstallation> insts = _hVirtualInstallationTable.values();
        List<VirtualInstallation> bList = new ArrayList<VirtualInstallation>();

        Iterator<VirtualInstallation> iter = insts.iterator();
        VirtualInstallation vInst;

        while (iter.hasNext()) {
            vInst = iter.next();
            bList.add(vInst);
        }

        return bList;
    }

    public VirtualHost getVirtualHost(String hostName)
            throws VirtualSystemException {
        // Lookups are case-insensitive because hosts are stored under their lower-cased names. A
        // null hostName throws a NullPointerException here.
        VirtualHost v = (_hVirtualHostTable.get(hostName.toLowerCase()));
        if (v == null) {
            // An unknown name resolves to the default host. If no host was flagged default,
            // _strDefHost is "" and this lookup also misses.
            v = (_hVirtualHostTable.get(_strDefHost.toLowerCase()));
        }
        if (v == null) {
            throw new VirtualSystemException(buildMessage("platform.vi.err.load",
                    new Object[] { hostName }));
        }
        // Only online hosts are cached, so this check rejects a host only if its cached object is
        // flagged offline later.
        if (!v.getOnlineIndicator())
        {
            throw new VirtualSystemException(
                    "Virtual Installation has been taken off-line. It is not available at this time.");
        }

        return v;
    }

    public VirtualHost getVirtualHostById(Id id) throws VirtualSystemException {
        // Works because every host is also cached under its external id string.
        VirtualHost vHost = _hVirtualHostTable.get(id.toExternalString());

        if (vHost == null) {
            throw new VirtualSystemException(buildMessage(
                    "platform.vi.err.load.vi.id", new Object[] { id
                    .toExternalString() }));
        }

        return vHost;
    }

    public boolean hasVirtualHost(String hostName) {
        // Unlike getVirtualHost, this applies no default fallback, and it also returns true for a
        // host's external id string, since ids are keys in the same map.
        return _hVirtualHostTable.containsKey(hostName.toLowerCase());
    }

    private void initVirtualCache(ConfigurationService config) throws PersistenceException, InitializationException {
        BbPersistenceManager dbPm = null;
        try {
            // The administration persistence manager comes from casting the platform persistence
            // service. Any failure, including a failed cast, becomes a PersistenceException with a
            // localized message.
            dbPm = ((Bb6PersistenceService) PersistenceServiceFactory
                    .getInstance()).getAdministrativeDbPersistenceManager();
        } catch (Exception ie) {
            throw new PersistenceException(buildMessage("db.persist.err.no.manager"), ie);
        }

        VirtualInstallationDbLoader viDbL = (VirtualInstallationDbLoader) dbPm
                .getLoader("VirtualInstallationDbLoader");
        VirtualHostDbLoader vhDbL = (VirtualHostDbLoader) dbPm
                .getLoader("VirtualHostDbLoader");

        // Hosts are loaded before installations, but nothing in the loops makes one depend on the
        // other.
        List<VirtualHost> vhl = vhDbL.loadAll();

        Iterator<VirtualHost> vhIter = vhl.iterator();
        while (vhIter.hasNext()) {
            VirtualHost vh = vhIter.next();
            // Offline hosts are never cached, so name and id lookups for them fail or fall back to
            // the default host.
            if (!vh.getOnlineIndicator()) {
                continue;
            }
            _hVirtualHostTable.put(vh.getHostname().toLowerCase(), vh);
            _hVirtualHostTable
                    .put(vh.getId().toExternalString(), vh);
            // If several hosts are flagged default, the last one loaded wins.
            if (vh.getIsDefault()) {
                _strDefHost = vh.getHostname();
            }
        }

        List<VirtualInstallation> vil = viDbL.loadAll();
        Iterator<VirtualInstallation> vIter = vil.iterator();
        while (vIter.hasNext()) {
            VirtualInstallation vi = vIter.next();
            // Registration comes before caching. If it throws, this installation and every later
            // one stay uncached and initialization fails.
            registerVirtualInstallationPersistence(config, vi);
            _hVirtualInstallationTable.put(vi.getId()
                    .toExternalString(), vi);
        }

        return;
    }

    /**
     * Adds only new entries; existing ones are never replaced or removed. As in init, hosts are
     * cached under both their hostname and their id.
     */
    public void updateViCache(ConfigurationService config) throws PersistenceException, InitializationException {
        BbPersistenceManager dbPm = null;
        try {
            dbPm = ((Bb6PersistenceService) PersistenceServiceFactory
                    .getInstance()).getAdministrativeDbPersistenceManager();
        } catch (Exception ie) {
            throw new PersistenceException(buildMessage("db.persist.err.no.manager"), ie);
        }

        VirtualInstallationDbLoader viDbL = (VirtualInstallationDbLoader) dbPm
                .getLoader("VirtualInstallationDbLoader");
        VirtualHostDbLoader vhDbL = (VirtualHostDbLoader) dbPm
                .getLoader("VirtualHostDbLoader");

        List<VirtualHost> vhl = vhDbL.loadAll();

        Iterator<VirtualHost> vhIter = vhl.iterator();
        while (vhIter.hasNext()) {
            VirtualHost vh = vhIter.next();
            if (!vh.getOnlineIndicator()) {
                continue;
            }

            if (!_hVirtualHostTable.containsKey(vh.getHostname().toLowerCase())) {
                _hVirtualHostTable.put(vh.getHostname().toLowerCase(), vh);
                _hVirtualHostTable.put(vh.getId().toExternalString(), vh);
                if (vh.getIsDefault()) {
                    _strDefHost = vh.getHostname();
                }
            }

            List<VirtualInstallation> vil = viDbL.loadAll();
            Iterator<VirtualInstallation> vIter = vil.iterator();
            while (vIter.hasNext()) {
                VirtualInstallation vi = vIter.next();
                if (!_hVirtualInstallationTable.containsKey(vi.getId()
                        .toExternalString())) {
                    registerVirtualInstallationPersistence(config, vi);
                    _hVirtualInstallationTable.put(vi.getId()
                            .toExternalString(), vi);
                }
            }
        }
        return;
    }

    /**
     * Both overloads read from the "platform" resource bundle. This one returns the message
     * without argument substitution.
     */
    private String buildMessage(String key) {
        return BundleManagerFactory.getInstance().getBundle("platform").getString(
                key);
    }

    private String buildMessage(String key, Object[] args) {
        return BundleManagerFactory.getInstance().getBundle("platform").getString(
                key, args);
    }

    private void registerVirtualInstallationPersistence(ConfigurationService config, VirtualInstallation vi)
            throws InitializationException {

        String dbKey = vi.getDbType().toLowerCase()
                + VirtualInstallationManager.DESCRIPTOR_TEMPLATE_STUB;
        DataStoreDescriptor template = JdbcServiceFactory.getInstance().getDatabaseByKey(
                dbKey).getDescriptor();

        String statDbKey = VirtualInstallationManager.DESCRIPTOR_TEMPLATE_STATS
                + vi.getDbType().toLowerCase()
                + VirtualInstallationManager.DESCRIPTOR_TEMPLATE_STUB;
        DataStoreDescriptor statsTemplate = JdbcServiceFactory.getInstance()
                .getDatabaseByKey(statDbKey).getDescriptor();

        // Builds two new descriptors, one for the main database and one for the statistics
        // database, both keyed by the installation's bbuid. Only statDsd is flagged as a statistic
        // instance.
        DataStoreDescriptor bbDsd = new DataStoreDescriptor();
        DataStoreDescriptor statDsd = new DataStoreDescriptor();

        statDsd.setIsStatisticInstance(true);

        bbDsd.setKey(vi.getBbUid());
        bbDsd.setAppVersion(template.getAppVersion());
        bbDsd.setIsDefault(false);

        statDsd.setKey(vi.getBbUid());
        statDsd.setAppVersion(statsTemplate.getAppVersion());
        statDsd.setIsDefault(false);

        String url = template.getJdbcUrl();
        // Check if running in PushUpdateTool context
        String pushUpdateTool = System.getProperty("BB_RUNNING_PUSHUPDATETOOL", "false");
        // When the system property BB_RUNNING_PUSHUPDATETOOL is "true", the installation's host,
        // port and instance are overwritten from the bb properties. This changes the installation
        // object that is then cached. The statistics instance is not overwritten.
        if ("true".equals(pushUpdateTool)) {
            // Take the database server values from the bb properties
            Properties props = config.getBbProperties();
            vi.setDbHost(props.getProperty("bbconfig.database.bbadmin.machine.fullhostname"));
            // Integer.parseInt throws NumberFormatException if the port property is missing or not
            // numeric, and that exception escapes this method.
            vi.setDbPort(
                    Integer.parseInt(props.getProperty("bbconfig.database.bbadmin.machine.portnumber")));
            vi.setDbInstance(props.getProperty("bbconfig.database.bbadmin.machine.instancename"));
            vi.setStatDbPort(
                    Integer.parseInt(props.getProperty("bbconfig.database.bbadmin.machine.portnumber")));
            vi.setStatDbHost(props.getProperty("bbconfig.database.bbadmin.machine.fullhostname"));
        }
        // Each placeholder in the template URL is replaced with this installation's value. For
        // bbuid "bb_bb60", the main database name becomes "bb_bb60" and the statistics name
        // becomes "bb_bb60_stats".
        if (url != null) {
            url = TextFormat.replace(url,
                    VirtualInstallationManager.DB_NAME, vi.getBbUid());
            url = TextFormat.replace(url,
                    VirtualInstallationManager.DB_PORT, String.valueOf(vi
                    .getDbPort()));
            url = TextFormat.replace(url,
                    VirtualInstallationManager.DB_SERVER, vi.getDbHost());
            url = TextFormat.replace(url,
                    VirtualInstallationManager.DB_INSTANCE, vi
                    .getDbInstance());
            bbDsd.setJdbcUrl(url);

            // The statistics URL is filled in only when the main template has a URL, and it uses
            // the statistics port, host and instance.
            url = statsTemplate.getJdbcUrl();
            url = TextFormat.replace(url,
                    VirtualInstallationManager.DB_NAME, vi.getBbUid() + "_stats");
            url = TextFormat.replace(url,
                    VirtualInstallationManager.DB_PORT, String.valueOf(vi
                    .getStatDbPort()));
            url = TextFormat.replace(url,
                    VirtualInstallationManager.DB_SERVER, vi.getStatDbHost());
            url = TextFormat.replace(url,
                    VirtualInstallationManager.DB_INSTANCE, vi
                    .getStatisticDbInstance());
            statDsd.setJdbcUrl(url);
        }

        bbDsd.setDbUser(vi.getDbUser());
        bbDsd.setDbPass(vi.getDbPass());
        bbDsd.setDbPort(vi.getDbPort());

        // The statistics user name is the main user name plus "_stats", while its password comes
        // from the installation's separate statistics field.
        statDsd.setDbUser(vi.getDbUser() + "_stats");
        statDsd.setDbPass(vi.getStatDbPass());
        statDsd.setDbPort(vi.getStatDbPort());

        String driver = template.getDriver();
        if (driver != null) {
            bbDsd.setDriver(driver);
        }

        String statsDriver = statsTemplate.getDriver();
        if (statsDriver != null) {
            statDsd.setDriver(statsDriver);
        }

        Properties props1 = null;
        Properties props2 = null;

        if (template.getDriverProps() != null) {
            // The template properties are cloned so that per-installation pool sizes never change
            // the shared template.
            props1 = (Properties) (template.getDriverProps()).clone();

            // maintain the min and max pool sizes from the JDBC driver unless
            // they are set on the Virtual Installation record

            int minpoolsize = vi.getMinConnPoolSize();
            int maxpoolsize = vi.getMaxConnPoolSize();

            Integer minpoolsizeInt = null;
            Integer maxpoolsizeInt = null;
            Properties minMaxProps;

            // The installation's own pool sizes are used only when both are zero or greater. For
            // example, min 2 and max 20 set MIN_POOL=2 and MAX_POOL=20 in the cloned properties.
            if (minpoolsize >= 0 && maxpoolsize >= 0) {
                // Min and Max set on VI so do not use the pool size
                // templates
                minMaxProps = new Properties();

                minpoolsizeInt = vi.getMinConnPoolSize();
                maxpoolsizeInt = vi.getMaxConnPoolSize();

                minMaxProps.setProperty("MIN_POOL", minpoolsizeInt.toString());
                minMaxProps.setProperty("MAX_POOL", maxpoolsizeInt.toString());

                props1.setProperty("MIN_POOL", minpoolsizeInt.toString());
                props1.setProperty("MAX_POOL", maxpoolsizeInt.toString());
                bbDsd.setDriverProps(props1);
            } else {
                // Otherwise the template's MIN_POOL and MAX_POOL are used, defaulting to 1 and 10,
                // and written back onto the installation. A non-numeric template value makes
                // Integer.valueOf throw NumberFormatException.
                String minpoolsizeFromProps = props1.getProperty("MIN_POOL",
                        "1");
                String maxpoolsizeFromProps = props1.getProperty("MAX_POOL",
                        "10");
                minpoolsizeInt = Integer.valueOf(minpoolsizeFromProps);
                maxpoolsizeInt = Integer.valueOf(maxpoolsizeFromProps);
                vi.setMinConnPoolSize(minpoolsizeInt);
                vi.setMaxConnPoolSize(maxpoolsizeInt);
                bbDsd.setDriverProps(props1);
            }
        }
        // If the main template has no driver properties, bbDsd gets none and the installation's
        // pool sizes are left unchanged.
        if (statsTemplate.getDriverProps() != null) {
            props2 = (Properties) statsTemplate.getDriverProps().clone();
            statDsd.setDriverProps(props2);
        }

        bbDsd.setPoolClassName(template.getPoolClassName());
        statDsd.setPoolClassName(statsTemplate.getPoolClassName());

        // props1 is reused here for a clone of the pool properties. The driver properties set
        // above are already held by bbDsd.
        if (template.getPoolProps() != null) {
            props1 = (Properties) (template.getPoolProps()).clone();
            bbDsd.setPoolProps(props1);
        }

        if (statsTemplate.getPoolProps() != null) {
            props2 = (Properties) (statsTemplate.getPoolProps()).clone();
            statDsd.setPoolProps(props2);
        }

        bbDsd.setDbHost(vi.getDbHost());
        statDsd.setDbHost(vi.getStatDbHost());

        // The type is compared case-insensitively. For Oracle, the database name is the instance
        // name. For other types, it is the bbuid, or the bbuid plus "_stats", and the instance is
        // set separately.
        if (vi.getDbType().equalsIgnoreCase(
                VirtualInstallationManager.ORACLE)) {
            bbDsd.setDbName(vi.getDbInstance()); // DB Instance
            statDsd.setDbName(vi.getStatisticDbInstance());
        }
        else {
            bbDsd.setDbName(vi.getBbUid());
            statDsd.setDbName(vi.getBbUid() + "_stats");
            bbDsd.setDbInstance(vi.getDbInstance());
            // The stats descriptor uses the statistics instance.
            statDsd.setDbInstance(vi.getStatisticDbInstance());
        }

        // Both contexts are registered under the same bbuid key, told apart by the
        // statistic-instance flag.
        BbDatabase.registerContext(bbDsd);
        BbDatabase.registerContext(statDsd);
    }

    /**
     * Maps each installation's external id string to the installation, with each installation
     * stored once. It is a Hashtable shared by all callers.
     */
    private Map<String, VirtualInstallation> _hVirtualInstallationTable = new Hashtable<String, VirtualInstallation>();

    /**
     * Holds each online host under two keys: its lower-cased hostname and its external id string.
     * Lookups by name and by id share this one map, so its values hold each host twice.
     */
    private Map<String, VirtualHost> _hVirtualHostTable = new Hashtable<String, VirtualHost>();

    /**
     * Starts empty; if no loaded host is flagged default, an unknown hostname in getVirtualHost
     * finds no fallback and the lookup fails.
     */
    private String _strDefHost = "";

    // placeholders in the JDBC URL templates, replaced with the
    // installation's values
    private static final String DB_NAME = "\\{db.name\\}";

    /**
     * Replaced with the port, main or statistics, as a decimal string.
     */
    private static final String DB_PORT = "\\{db.port\\}";

    private static final String DB_SERVER = "\\{db.server\\}";

    private static final String DB_INSTANCE = "\\{db.instance\\}";

    /**
     * Appended to the lower-cased database type to form a template key.
     */
    private static final String DESCRIPTOR_TEMPLATE_STUB = "-template";

    /**
     * Prefixed to the main template key to form the statistics template key.
     */
    private static final String DESCRIPTOR_TEMPLATE_STATS = "bbstats-";

    /**
     * Compared case-insensitively with the installation's database type to choose how the database
     * name is set.
     */
    private static final String ORACLE = "oracle";
}
