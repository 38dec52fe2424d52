/*
 * Describes how a virtual installation maps onto the bb_instance table, pairing each property with
 * a column: its key, creation and modification dates, connection settings for its database, a
 * second host, port and password set prefixed Stat, an online flag and connection pool bounds. The
 * loader and persister both build queries from this one MAP, and VirtualHostDbMap points back at
 * its key through bb_instance_pk1.
 */
package blackboard.platform.vxi.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.vxi.data.VirtualInstallation;

public class VirtualInstallationDbMap  {

	  public static final DbObjectMap MAP;

	  static
	  {
	    // Filled in the static initializer, so every mapping exists before MAP is first read.
	    MAP = new DbBbObjectMap(VirtualInstallation.class, "bb_instance");

	    // Same key mapping as the host map: property id on column pk1, with OUTPUT and NONE in
	    // place of the INPUT pair most columns use.
	    MAP.addMapping(new DbIdMapping("id", VirtualInstallation.DATA_TYPE, "pk1",
	        DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

	    // Both date columns carry NONE for both uses, unlike the INPUT, INPUT of the other data
	    // columns.
	    MAP.addMapping(new DbCalendarMapping("createdDate", "created_date",
	    		DbMapping.Use.NONE, DbMapping.Use.NONE, false));
	    
	    MAP.addMapping(new DbCalendarMapping("modifiedDate", "modified_date",
	    		DbMapping.Use.NONE, DbMapping.Use.NONE, false));
	    
	    MAP.addMapping(new DbStringMapping("DbHost", "db_host",
	        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	    
	    // Name, DbPass, Description and StatDbPass pass an extra trailing true that the other
	    // string mappings leave out.
	    MAP.addMapping(new DbStringMapping("Name", "name",
		        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
	    
	    MAP.addMapping(new DbStringMapping("DbType", "db_type",
		        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	    
	    MAP.addMapping(new DbStringMapping("Bbuid", "bbuid",
		        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	    
	    MAP.addMapping(new DbIntegerMapping("DbPort", "db_port", 
	    		DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	    
	    MAP.addMapping(new DbStringMapping("DbUser", "db_user",
		        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	    
	    MAP.addMapping(new DbStringMapping("DbPass", "db_pass",
		        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
	    	    
	    MAP.addMapping(new DbStringMapping("DbInstance", "db_instance",
		        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	    
	    MAP.addMapping(new DbStringMapping("Description", "description",
		        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
	    
	    MAP.addMapping(new DbBooleanMapping("OnlineInd", "online_ind", 
	    		DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	    
	    MAP.addMapping(new DbIntegerMapping("StatDbPort", "stat_db_port", 
	    		DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	    
	
	    MAP.addMapping(new DbStringMapping("StatDbPass", "stat_db_pass",
		        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
	    
	    MAP.addMapping(new DbStringMapping("StatDbHost", "stat_db_host",
		        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	    
	    MAP.addMapping(new DbBooleanMapping("StatEnabledInd", "stat_enabled_ind", 
	    		DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	    
	    // Pool bounds are stored as two separate integers; nothing in this map relates the minimum
	    // to the maximum.
	    MAP.addMapping(new DbIntegerMapping("MinConnPoolSize", "min_conn_pool_size", 
	    		DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	    
	    MAP.addMapping(new DbIntegerMapping("MaxConnPoolSize", "max_conn_pool_size", 
	    		DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	    
	  }

}
