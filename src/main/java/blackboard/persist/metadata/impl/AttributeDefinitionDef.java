/*
 * Property names used as keys for the attribute definition column mappings and for looking those
 * mappings up again when rows are read.
 */
package blackboard.persist.metadata.impl;

import blackboard.data.BbObjectDef;

public interface AttributeDefinitionDef 
 extends
  BbObjectDef
{
  String ATTRIBUTE_DEFINITION_TYPE = "definitionType";
  String TABLE_NAME = "tableName";
  String COLUMN_NAME = "columnName";
  String COLUMN_NAME_2 = "columnName2";
  String COLUMN_NAME_3 = "columnName3";
  
  String NAME = "name";
  String DESCRIPTION = "description";
  String ENTITY_DATA_TYPE = "entityDataTypeKey";
  String ENUMERATED_ATTRIBUTE_TYPE_ID = "enumeratedAttributeType";
  
  String IS_WRITABLE = "writable";
  String VALUE_TYPE = "valueType";
  String IS_EXTERNAL = "external";
  
  /**
   * Lists the three column name properties in order, first to third, so callers can loop over
   * them.
   */
  String[] COLUMN_NAMES = new String[]{COLUMN_NAME, COLUMN_NAME_2, COLUMN_NAME_3};
  
  //properties for BasePropertyDefinition
  String STATUS = "status"; 
  String LABEL = "label"; 
  String IS_SECURE = "secure";
  String IS_SECURABLE = "securable";
  String IS_SYSTEM_REQUIRED = "systemRequired";
  String IS_USER_VISIBLE = "userVisible";
}
