package blackboard.platform.db;

import blackboard.db.BbDatabase;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

/**
 * Provides access to JdbcDatabase objects.
 * This service maintains a single reference to a default database, and a set of database objects keyed by config.xml entries.
 * Accessing the default database is done frequently,  so a reference to the default database gets cached here for better performance.
 * It should be noted that default database yields different jdbcdatabase objects in different contexts,  e.g. TOMCAT, EJB, Plugin.
 */
public interface JdbcService extends CorePlatformService, SingletonService
{
    /**
     * This method retrieves a default jdbc database.
     *
     * @return the default jdbc database,  or null if none specified.
     */
    public BbDatabase getDefaultDatabase();

    /**
     * Returns a Jdbc database matching the connectionConfig string. This will search the database.xml entries to find a connection entry whose database attribute matches
     * the connection config string, a Jdbc object will be returned. If no match is found,  null will be returned.
     * The connectionConfig string may optionally be ending with a _schema extension,  e.g. main_schema.
     * This string is case sensitive.
     *
     * @param connectionConfig the method inspects database.xml starting with for an attribute named database. The value of this attribute is expected to match connectionConfig
     * @return the Jdbc database corresponding to this connection information or null
     */
    public BbDatabase getDatabaseByKey(String connectionConfig);

}
