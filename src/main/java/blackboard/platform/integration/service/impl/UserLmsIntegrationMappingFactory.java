/*
 * Declares how UserLmsIntegration objects map onto rows of the user_lms_integration table. Each
 * row links a user to an integration and carries a remote username and two sourcedid strings. The
 * mapping is built once when the class loads and is then shared through getMap.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;

/**
 * Maps a {@link UserLmsIntegration} object to a user_lms_integration db table
 * 
 * 
 */
public class UserLmsIntegrationMappingFactory implements MappingStrategy
{

    /**
     * This static initializer runs once at class load, with a new instance of this class supplied
     * as the mapping strategy. Later calls to getMap return this same instance.
     */
    private static DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(UserLmsIntegration.class, "user_lms_integration"),
                    new UserLmsIntegrationMappingFactory());

    /*
     * (non-Javadoc)
     * 
     * @see
     * blackboard.persist.impl.mapping.MappingStrategy#buildMapping(blackboard
     * .persist.impl.mapping.DbObjectMap)
     */
    public DbObjectMap buildMapping(DbObjectMap map)
    {
        // The pk1 primary key uses OUTPUT/NONE flags and true. All other columns in this mapping
        // use INPUT/INPUT with false.
        map.addMapping(new DbIdMapping("id", UserLmsIntegration.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        // The two foreign-key columns are tagged with the LmsIntegration and User data types
        // respectively, so ids read from them carry those types.
        map.addMapping(new DbIdMapping("lmsIntegrationId", LmsIntegration.DATA_TYPE, "lms_integrations_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        map.addMapping(new DbIdMapping("userId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

        // The three string columns share identical flags. lmsUsername stores the remote system
        // username that the session's getRemoteUserName lookup returns per integration and user.
        map.addMapping(new DbStringMapping("lmsUsername", "lms_username", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        map.addMapping(new DbStringMapping("sourcedidSource", "sourcedid_source", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        map.addMapping(new DbStringMapping("sourcedidId", "sourcedid_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

        return map;
    }

    /**
     * Returns the single map built at class load.
     */
    public static final DbObjectMap getMap()
    {
        return MAP;
    }
}
