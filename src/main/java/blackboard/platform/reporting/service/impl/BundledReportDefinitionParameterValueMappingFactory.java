package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.BundledReportDefinition;

/**
 * Data Persistence Mapping Factory specific to the BundledReportDefinitionParameterValue object.  Instructs the query object how to save and/or persist a BundledReportDefinitionParameterValue object to the 
 *	database layer.
 */
public class BundledReportDefinitionParameterValueMappingFactory implements MappingStrategy<DbObjectMap>
{
	/**
	 * Constant representing the database mapping in code.
	 */
	private static final DbObjectMap MAP;

	/**
	 * Built once when the class loads; getMap always returns this same instance.
	 */
	static
	{
		MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(BundledReportDefinitionParameterValue.class,
			"report_bdl_def_param_reg"), new BundledReportDefinitionParameterValueMappingFactory());
	}

	/**
	 * All of the BundledReportDefinitionParameterValue data object fields added to the data mapping map.  This method is invoked by a static initializing need and not a 
	 *	calling object.
	 * @param map the mapping map from a calling object
	 * @return DbObjectMap the database mapping object
	 */
	public DbObjectMap buildMapping( DbObjectMap map)
	{
		// Used only to reach the interface constants. Static field access through a null reference
		// does not dereference it.
		BundledReportDefinitionParameterValueDef def = null;
		// Primary key column pk1. This is the only mapping flagged true, and it is the id the
		// DAO's "id" criteria and joins refer to.
		map.addMapping(new DbIdMapping("id", BundledReportDefinitionParameterValue.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));		
		
		//do not load(false) in order to make it easier to handle load, edit, then save operations
		map.addMapping(new DbIdMapping(def.BUNDLED_REPORT_DEF_ID, BundledReportDefinition.DATA_TYPE, "report_bdl_report_def_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		map.addMapping(new DbStringMapping(def.NAME, "param_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		// Stored as a CLOB, so parameter values are not held to a string column's length.
		map.addMapping(new DbClobMapping(def.VALUE_AS_STRING, "param_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

		return map;
	}

	/**
	 * Method that returns this classes mapping in code to other objects that wish to do database management.
	 * @return DbObjectMap the database mapping in code
	 */
	public static final DbObjectMap getMap()
	{
		return MAP;
	}
}
