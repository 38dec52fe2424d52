/*
 * Defines the one shared mapping between PermanentColumnDefinition objects and the
 * attribute_list_perm_column table. The map is created once and filled in a static block, so every
 * user of MAP sees all five mappings once the class has loaded. Property names come from
 * PermanentColumnDefinitionDef, which ties each table column to its property key.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListColumnDefinitionImpl;
import blackboard.platform.attributelist.PermanentColumnDefinition;

public class PermanentColumnDefinitionDbMap extends ReflectionObjectMap
{
  public final static DbObjectMap MAP = new PermanentColumnDefinitionDbMap
  (PermanentColumnDefinition.class,"attribute_list_perm_column");
  static
  {
    // The id maps to pk1 with OUTPUT and NONE as its two uses, unlike the fields below, which are
    // INPUT in both.
    MAP.addMapping(new DbIdMapping("id",AttributeListColumnDefinitionImpl.
        DATA_TYPE, "pk1",
        DbMapping.Use.OUTPUT,DbMapping.Use.NONE, true));

    // Links the row to its parent by an id of the AttributeList data type.
    MAP.addMapping(new DbIdMapping(PermanentColumnDefinitionDef.COLUMN_SET_PK1,
        AttributeList.DATA_TYPE, "attr_list_col_set_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping(
        PermanentColumnDefinitionDef.ATTRIBUTE_NAME, "attribute_name",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping(
        PermanentColumnDefinitionDef.ATTRIBUTE_ENTITY_KEY, "attribute_datatype",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // Stores the reference flag, the same flag AttributeListSelectQuery compares when merging
    // permanent columns.
    MAP.addMapping(new DbBooleanMapping(
        PermanentColumnDefinitionDef.IS_REFERENCE, "reference",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

  public PermanentColumnDefinitionDbMap( Class<?> objectClass, String tableName )
  {
    super( objectClass, tableName );
  }
}
