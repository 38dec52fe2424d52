/*
 * Describes how the attribute_list_column table maps onto AttributeListColumnDefinitionImpl
 * properties, and the loaders and persister in this package build their queries from this one
 * shared MAP. The static block fills MAP when the class is initialized. Because the field
 * initializer comes first in the source, MAP is already set when addMapping runs.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListColumnDefinitionImpl;
import blackboard.platform.attributelist.AttributeListTypes;

/**
 * Maps columns from the database to AttributeListColumnDefinition bb objects.
 */
public class AttributeListColumnDefinitionDbMap extends ReflectionObjectMap
{
    public static final DbObjectMap MAP = new AttributeListColumnDefinitionDbMap(AttributeListColumnDefinitionImpl.class, "attribute_list_column");

	static
	{
		// The id is the only mapping here whose two use arguments are OUTPUT and NONE; every other
		// column takes INPUT for both.
		MAP.addMapping(new DbIdMapping("id", AttributeListColumnDefinitionImpl.DATA_TYPE,
				"pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
		// attr_list_col_set_pk1 links each column to its row in attribute_list_column_set, and
		// both the loaders' joins and deleteByColumnSetId match on this property.
		MAP.addMapping(new DbIdMapping("parentColumnSetId", AttributeList.DATA_TYPE,
				"attr_list_col_set_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("attributeName", "attribute_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbStringMapping("attributeEntityKey", "attribute_datatype", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbBooleanMapping("permanent", "permanent", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("sortable", "sortable", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("initialSort", "initial_sort", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("reference", "reference", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbIntegerMapping("position", "position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("customLabel", "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		// lock_type is read and written through the LockType enum constants passed here.
		MAP.addMapping(new DbJavaEnumMapping("lockType", "lock_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, AttributeListTypes.LockType.values()));
	}
    
    public AttributeListColumnDefinitionDbMap(Class<?> objectClass, String strTableName)
    {
        super(objectClass, strTableName); 
    }
    

}
