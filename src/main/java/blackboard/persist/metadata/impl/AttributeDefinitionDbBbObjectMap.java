/*
 * Maps rows of the attribute_definition table to attribute definition objects and picks which
 * concrete definition class to build for each row. A static block builds the shared MAP once,
 * registering one column mapping per property key from AttributeDefinitionDef, and the mappings
 * are registered on MAP itself. When a row is read, newObjectInstance looks up the mappings it
 * needs by those same keys. It reads the enumerated type reference and the value type from the
 * result set to choose the class.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class AttributeDefinitionDbBbObjectMap
    extends ReflectionObjectMap 
{
  /**
   * Shared map instance, filled in by the static block below, so it holds every mapping before any
   * caller can reach it through the class.
   */
  public static DbObjectMap MAP = null;
  
  static
  {
    MAP = new AttributeDefinitionDbBbObjectMap(BasePropertyDefinition.class, "attribute_definition");
    // The id property comes from pk1 with the entity's DATA_TYPE, and its Use flags differ from
    // every other column here, which all pass INPUT for both.
    MAP.addMapping(new DbIdMapping("id", BasePropertyDefinition.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping(AttributeDefinitionDef.NAME, "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping(AttributeDefinitionDef.DESCRIPTION, "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping(AttributeDefinitionDef.LABEL, "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping(AttributeDefinitionDef.TABLE_NAME, "table_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping(AttributeDefinitionDef.COLUMN_NAME, "column_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping(AttributeDefinitionDef.COLUMN_NAME_2, "column_name_2", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping(AttributeDefinitionDef.COLUMN_NAME_3, "column_name_3", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // Enum-valued columns get the enum's values() array so the mapping can convert between stored
    // and Java values.
    MAP.addMapping(new DbJavaEnumMapping(AttributeDefinitionDef.ATTRIBUTE_DEFINITION_TYPE, "attribute_def_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, AttributeDefinition.DefinitionType.values()));
    MAP.addMapping(new DbBooleanMapping(AttributeDefinitionDef.IS_EXTERNAL, "is_external", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping(AttributeDefinitionDef.IS_SECURE, "is_secure", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping(AttributeDefinitionDef.IS_SECURABLE, "is_securable", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping(AttributeDefinitionDef.IS_USER_VISIBLE, "user_visible_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping(AttributeDefinitionDef.IS_WRITABLE, "writable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping(AttributeDefinitionDef.IS_SYSTEM_REQUIRED, "is_system_required", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    //Custom management
    MAP.addMapping(new DbStringMapping(AttributeDefinitionDef.ENTITY_DATA_TYPE, "entity_datatype", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    
    // The value type read from this column decides the definition class in newObjectInstance when
    // the row has no enumerated attribute type.
    MAP.addMapping(new DbJavaEnumMapping(AttributeDefinitionDef.VALUE_TYPE, "value_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, PropertyAttributeDefinition.ValueType.values()));
    MAP.addMapping(new DbJavaEnumMapping(AttributeDefinitionDef.STATUS, "status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, AttributeDefinition.Status.values()));
    //Enumeration management
    MAP.addMapping(new DbEnumeratedAttributeTypeMapping(AttributeDefinitionDef.ENUMERATED_ATTRIBUTE_TYPE_ID, "enum_attribute_type_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT));
  }
  
  @Override
  public List<DbMapping> getMappingList()
  {
    return super.getMappingList();
  }

  public AttributeDefinitionDbBbObjectMap(Class<?> objectClass, String strTableName) {
    super(objectClass, strTableName);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.ObjectInstantiator#newObjectInstance(java.sql.ResultSet, java.lang.String)
   */
  @Override
  @SuppressWarnings("unchecked")
  public Object newObjectInstance(ResultSet rst,
                                 String strTableAlias)
      throws SQLException, PersistenceException {
    
    // Mappings are fetched by the same property keys used when they were registered; the literal
    // "name" matches AttributeDefinitionDef.NAME.
    final DbJavaEnumMapping definitionTypeMap = (DbJavaEnumMapping) getMapping(AttributeDefinitionDef.ATTRIBUTE_DEFINITION_TYPE);
    final DbMapping valueTypeMap = getMapping(AttributeDefinitionDef.VALUE_TYPE);
    final DbMapping nameMap = getMapping("name");
    final DbMapping dataTypeMap = getMapping(AttributeDefinitionDef.ENTITY_DATA_TYPE);
    final DbEnumeratedAttributeTypeMapping enumTypeMap = (DbEnumeratedAttributeTypeMapping) getMapping(AttributeDefinitionDef.ENUMERATED_ATTRIBUTE_TYPE_ID);
    AttributeDefinition.DefinitionType definitionType = (AttributeDefinition.DefinitionType) definitionTypeMap.unmarshall(null, rst, strTableAlias);
    PropertyAttributeDefinition.ValueType valueType = (PropertyAttributeDefinition.ValueType) valueTypeMap.unmarshall(null, rst, strTableAlias);
    
    PropertyAttributeDefinition definition = null;
    
    // enumerated attribute types take precedence over the value type
    if (enumTypeMap.isEnumeratedAttributeImpl(null, rst, strTableAlias)){
      // Loads the referenced enumerated type through the default database container; its
      // implementation class name, if set, names a custom definition class.
      EnumeratedAttributeType type = (EnumeratedAttributeType) enumTypeMap.unmarshall(DatabaseContainer.getDefaultInstance(), rst, strTableAlias);
      if (type.getImplementationClass() != null){
        try{
          // Uses the thread's context class loader and newInstance, so the class needs an
          // accessible no-argument constructor. Load, instantiation and cast failures inside this
          // try all surface as a PersistenceException.
          Class<?> implClass = Thread.currentThread().getContextClassLoader().loadClass(type.getImplementationClass());
          definition = (PropertyAttributeDefinition) implClass.newInstance();
        }catch (Exception e){
          throw new PersistenceException("Unable to load custom enumeration type.", e);
        }
      }else{
        // Without a custom implementation class, the stock enumerated definition is used.
        definition = new EnumeratedAttributeDefinitionImpl();
      }
    } else {
      switch (valueType) {
      // The Enum definition constructor needs the name and entity data type key, so both are read
      // straight from the row here.
      case Enum:{
        String name = (String) nameMap.unmarshall(null, rst, strTableAlias);
        String dataTypeKey = (String) dataTypeMap.unmarshall(null, rst, strTableAlias);
        definition = new EnumAttributeDefinition(name, dataTypeKey);
        break;
      }
      default:
        // Every other value type returns a plain BasePropertyDefinition at once.
        return new BasePropertyDefinition();
      }
    }
    return definition;
  }
}
