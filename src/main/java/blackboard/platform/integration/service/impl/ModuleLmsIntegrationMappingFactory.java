/*
 * Declares how ModuleLmsIntegration objects map onto rows of the module_lms_integration table: a
 * pk1 primary key plus two id columns linking an integration and a module. The mapping is built
 * once when the class loads and is then shared through getMap.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.integration.ModuleLmsIntegration;

/**
 * Maps a {@link ModuleLmsIntegration} object to a module_lms_integration db
 * table
 * 
 */
public class ModuleLmsIntegrationMappingFactory implements MappingStrategy
{

    /**
     * This static initializer runs once at class load and passes a fresh instance of this class to
     * MappingBuilder as the strategy. Every getMap call afterwards returns this same map object.
     */
    private static DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(ModuleLmsIntegration.class, "module_lms_integration"),
                    new ModuleLmsIntegrationMappingFactory());

    /*
     * (non-Javadoc)
     * 
     * @see
     * blackboard.persist.impl.mapping.MappingStrategy#buildMapping(blackboard
     * .persist.impl.mapping.DbObjectMap)
     */
    public DbObjectMap buildMapping(DbObjectMap map)
    {
        // The pk1 column is the only one flagged OUTPUT/NONE with a trailing true. The two link
        // columns below are both INPUT/INPUT with false.
        map.addMapping(new DbIdMapping("id", ModuleLmsIntegration.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        map.addMapping(new DbIdMapping("lmsIntegrationId", ModuleLmsIntegration.DATA_TYPE, "lms_integrations_pk1", DbMapping.Use.INPUT,
                        DbMapping.Use.INPUT, false));
        map.addMapping(new DbIdMapping("moduleId", ModuleLmsIntegration.DATA_TYPE, "module_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

        return map;
    }

    /**
     * Returns the shared static map rather than building a new one.
     */
    public static final DbObjectMap getMap()
    {
        return MAP;
    }
}
