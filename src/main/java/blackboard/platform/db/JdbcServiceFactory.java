/*
 * Looks up the service that BbServiceManager holds under the JdbcService interface class and
 * returns it as a JdbcService.
 */
package blackboard.platform.db;

import blackboard.platform.BbServiceManager;

public class JdbcServiceFactory
{
    /**
     * Returns a JdbcService instance.
     * @return instance
     */
    public static final JdbcService getInstance()
    {
        // A null lookup result passes through this cast unchanged, but an object that is not a
        // JdbcService throws ClassCastException.
        return (JdbcService) BbServiceManager.safeLookupService(JdbcService.class);
    }
}
