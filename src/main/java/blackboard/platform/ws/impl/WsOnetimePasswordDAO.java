package blackboard.platform.ws.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.ws.WebserviceLogger;
import blackboard.platform.ws.WsOnetimePassword;

import java.util.Calendar;

/**
 * DAO class for {@link WsOnetimePassword} object used in the Web Service Authentication.
 *
 * @see WsOnetimePassword
 */
public class WsOnetimePasswordDAO extends SimpleDAO<WsOnetimePassword>
{
    /** The log used by this class. */
    private static final WebserviceLogger LOG = WebserviceLogger.getInstance();

    /**
     * Please use this method to instantiate the DAO object.
     *
     * @return a new <code>WsOnetimePasswordDAO</code> instance.
     */
    public static WsOnetimePasswordDAO get()
    {
        return new WsOnetimePasswordDAO();
    }

    /**
     * Please use the instantiation of this class using the static {@link #get()} method.
     */
    public WsOnetimePasswordDAO()
    {
        super(WsOnetimePassword.class);
        getDAOSupport().setPermissionTarget("WsOnetimePassword");
    }

    /**
     * Maps {@code WsOnetimePassword} attributes to its table.
     *
     * The attributes are mapped through the annotation.
     */
    public DbObjectMap getMap()
    {
        DbObjectMap map = AnnotationMappingFactory.getMap(WsOnetimePassword.class);
        return map;
    }

    /**
     * Load by onetime password value
     *
     * @param password the onetime password value
     * @return the matching entry, or null if none is found
     * @throws PersistenceException
     */
    public WsOnetimePassword loadByPassword(String password) throws PersistenceException
    {
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
            "webservice/webservice/load.onetime.by.password", getMap());

        query.setValue("password", password);
        query.run();

        // A password that is not found gives null instead of an exception.
        if (null == query.getResult())
        {
            return null;
        }
        return (WsOnetimePassword) query.getResult();
    }


    /**
     * Delete any expired onetime password entries.
     *
     * @param lifetimeMs The number of milliseconds before an entry is considered expired.
     */
    public void deleteExpired(long lifetimeMs)
    {
        DeleteQuery query = new DeleteQuery(getMap());
        // The cutoff is the current time minus the lifetime; for example, at 1,000,000 ms with a
        // 300,000 ms lifetime, entries created before 700,000 ms are deleted.
        long oldestValid = System.currentTimeMillis();
        oldestValid -= lifetimeMs;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(oldestValid);
        // The comparison is strict, so an entry created exactly at the cutoff is kept.
        query.getCriteria().add(query.getCriteria().lessThan(WsDef.CREATION_TIME, c));
        try
        {
            query.run();
        }
        catch (PersistenceException e)
        {
            LOG.logError("Failed to delete expired onetime passwords", e);
        }
    }
}
