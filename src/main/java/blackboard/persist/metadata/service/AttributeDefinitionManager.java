/*
 * Declares the platform service that answers questions about the attributes of an entity type,
 * given its DataType. It offers property definitions, split into custom and core or non-custom
 * ones, and relationship and reference definitions that link an entity type to others.
 * getReferenceId and getIdDataType resolve ids from a data object and from an id definition.
 * Callers fetch it through AttributeDefinitionManagerFactory, which looks the service up by this
 * interface's class.
 */
package blackboard.persist.metadata.service;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.ReferenceAttribute;
import blackboard.persist.metadata.RelationshipAttributeDefinition;
import blackboard.persist.metadata.impl.AttributeDefinitionSet;
import blackboard.platform.CorePlatformService;

import java.util.List;
import java.util.Set;

/**
 * Knows the attributes of each entity type: the properties of its class, the custom attributes
 * defined for it and its relationships with other entity types.
 */
public interface AttributeDefinitionManager extends CorePlatformService
{
  public AttributeDefinitionSet getPropertyDefinitions(DataType dataType);

  /**
   * Results come back as a Set, so a definition appears at most once by its equals.
   */
  public Set<AttributeDefinition> getDefinitions(DataType dataType);

  public Set<PropertyAttributeDefinition> getCustomDefinitions(DataType dataType);

  public Set<PropertyAttributeDefinition> getNonCustomDefinitions(DataType dataType);

  public AttributeDefinition getDefinition(DataType dataType, String attributeName);

  public PropertyAttributeDefinition getPropertyDefinition(DataType dataType, String attributeName);

  /**
   * Takes a set the caller already holds instead of an entity type. getCoreDefinitions takes the
   * same kind of argument.
   */
  public Set<PropertyAttributeDefinition> getCustomDefinitions(Set<PropertyAttributeDefinition> definitions);

  public Set<PropertyAttributeDefinition> getCoreDefinitions(Set<PropertyAttributeDefinition> definitions);

  public Set<AttributeDefinition> getRelatedDefinitions(DataType entityDataType);

  public AttributeDefinition getRelatedDefinition(DataType entityDataType, String attributeName);

  public List<ReferenceAttribute> getReferenceAttributes(DataType entityDataType);

  /**
   * Takes the data object as Object, so one method serves every entity class. The attribute
   * argument selects which reference becomes the returned Id.
   */
  public Id getReferenceId(Object dataObject, AttributeDefinition relatedAttribute);

  public DataType getIdDataType(PropertyAttributeDefinition idDefinition);

  public Set<RelationshipAttributeDefinition> getRelationshipDefinitions(DataType entityDataType);

  /**
   * Returns DataTypes linked to the source type as a Set, so each type is listed once.
   */
  public Set<DataType> getRelatedEntityDataTypes(DataType sourceEntityDataType);
}
