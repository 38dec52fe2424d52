/*
 * Maps the attribute_list_column_set table onto AttributeList, providing the handle and type
 * properties that the loaders filter on to pick a list's customized or default set. Mappings are
 * registered in the static block after MAP is assigned.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListTypes;

import java.util.List;

public class AttributeListDbMap extends ReflectionObjectMap
{
    public static final DbObjectMap MAP = new AttributeListDbMap(AttributeList.class, "attribute_list_column_set");

    static 
    {
        MAP.addMapping(new DbIdMapping("id", AttributeList.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
                DbMapping.Use.NONE, true));

        // entityKey and handle take NONE as their second use, while customizable and type take
        // INPUT for both.
        MAP.addMapping(new DbStringMapping("entityKey", "entity_datatype",
        			DbMapping.Use.INPUT, DbMapping.Use.NONE, false, true));
        
        MAP.addMapping(new DbStringMapping("handle", "handle",
    			DbMapping.Use.INPUT, DbMapping.Use.NONE, false, true));
        
        MAP.addMapping(new DbBooleanMapping("customizable", "customizable", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // type is stored through the ColumnType enum, whose Default and Customized values the
        // loaders compare against.
        MAP.addMapping(new DbJavaEnumMapping("type", "type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, AttributeListTypes.ColumnType.values()));
    }

    public AttributeListDbMap(Class<?> objectClass, String strTableName)
    {
        super(objectClass, strTableName);
    }

    @Override
	public List<DbMapping> getMappingList() {
		return super.getMappingList();
	}


}
