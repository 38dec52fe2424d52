/*
 * Describes how a virtual host maps onto the bb_instance_host table, pairing each property name
 * with a column. The loader and persister both build their queries from this one MAP, and their
 * where clauses use these property names.
 */
package blackboard.platform.vxi.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;

public class VirtualHostDbMap
{
    public static final DbObjectMap MAP;
    static
    {
        // Built once in the static initializer, so all mappings are in place before any query uses
        // MAP.
        MAP = new DbBbObjectMap(VirtualHost.class, "bb_instance_host");

        MAP.addMapping(new DbIdMapping("id", VirtualHost.DATA_TYPE, "pk1",
                DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        MAP.addMapping(new DbStringMapping("Description", "description",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("HostName", "hostname",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("DefaultInd", "default_ind",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("OnlineInd", "online_ind",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // Holds the owning installation's primary key, typed with VirtualInstallation.DATA_TYPE,
        // and is what loadAllByVirtualInstallationId filters on.
        MAP.addMapping(new DbIdMapping( "VirtualInstallationId",
                VirtualInstallation.DATA_TYPE, "bb_instance_pk1",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }

}
