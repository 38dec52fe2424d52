/*
 * Maps Field objects to database columns and rebuilds them from query rows. A single shared
 * instance, MAP, is created and then filled with one mapping per property in the static block, and
 * the Field loader and persister pass MAP to their queries. The concrete Field class depends on
 * the stored field type and on an attribute definition, so newObjectInstance reads three columns
 * first, resolves the definition through the entity type registry and the definition manager, and
 * then builds the object reflectively.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.RelationshipAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Step;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FieldDbMap extends DbBbObjectMap
{

  /**
   * Since MAP is the only instance created here, these two lookups serve every row read through
   * it.
   */
  AttributeDefinitionManager _adm = AttributeDefinitionManagerFactory.getInstance();
  EntityTypeRegistry _registry = EntityTypeRegistryFactory.getInstance();
  public FieldDbMap()
  {
    super(Field.class, "Field");
  }

  /**
   * Declared before the static block so MAP already exists when the block adds mappings to it;
   * static initializers run in textual order, so placing this below the block would make those
   * calls hit a null field.
   */
  public static final DbBbObjectMap MAP = new FieldDbMap();
  
  static
  {
    MAP.addMapping(new DbIdMapping("id", Field.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("AttributeName", "attribute_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("AttributeEntityType", "attribute_entity_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("Cols", "cols_width", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbClobMapping("Help", "help", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false,true));
    MAP.addMapping(new DbBooleanMapping("IsBbRequired", "bb_required_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsHidden", "hidden_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsRequired", "required_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsWritable", "writable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Label", "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false,true));
    MAP.addMapping(new DbStringMapping("defaultValue", "default_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false,true));
    MAP.addMapping(new DbIntegerMapping("Rows", "rows_height", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Links a field to its step; loadByStepId, the step join in loadByFormId and deleteByStepId
    // all work through this StepId property.
    MAP.addMapping(new DbIdMapping("StepId", Step.DATA_TYPE, "step_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("Order","display_order", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));    
    MAP.addMapping(new DbJavaEnumMapping("fieldType", "field_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, Field.FieldType.values())); 
  }
  
  @Override
  public Field newObjectInstance(ResultSet rst, String strTableAlias)
    throws SQLException, PersistenceException
  {
    DbJavaEnumMapping map = (DbJavaEnumMapping)getMapping("fieldType");
    Field f = null;
    // The type, attribute name and entity key are read before any Field exists, since they decide
    // which class to build and which definition to hand it.
    Field.FieldType type = (Field.FieldType)map.unmarshall(null, rst,strTableAlias);
    String attributeName = (String) getMapping("AttributeName").unmarshall(null,rst,strTableAlias);
    String entityTypeKey = (String) getMapping("AttributeEntityType").unmarshall(null,rst,strTableAlias);
    // The stored entity type key is turned back into a DataType, and that data type plus the
    // attribute name selects the definition the new field wraps.
    DataType attributeEntityDataType = _registry.getDataType(entityTypeKey);
    AttributeDefinition definition = _adm.getDefinition(attributeEntityDataType, attributeName);
    
    String typeClass = type.getFieldClass();
    
    try {
      Class<?> fieldClass = Class.forName(typeClass);
      // A relationship definition goes to the constructor taking RelationshipAttributeDefinition;
      // anything else, including null, is cast and passed to the PropertyAttributeDefinition
      // constructor.
      if (definition instanceof RelationshipAttributeDefinition)
      {
        f = (Field)fieldClass.getConstructor(RelationshipAttributeDefinition.class).newInstance((RelationshipAttributeDefinition)definition);
      }
      else
      {
        f = (Field)fieldClass.getConstructor(PropertyAttributeDefinition.class).newInstance((PropertyAttributeDefinition)definition);
      }
      return f;
    } catch(Exception e) {
      // An unknown class name, a missing constructor of the needed kind or a failing cast all
      // surface here as a PersistenceException naming the class.
      throw new PersistenceException("Unable to instanciate field instance for type: " + typeClass,e);
    }
  }


}
