/*
 * Property names that ListCriterionMappingFactory binds to list_criterion columns.
 * LIST_DEFINITION_ID is also the key used to load or delete the criteria of a definition.
 */
package blackboard.platform.listmanager.service.impl;

public interface ListCriterionDef
{
  public static final String ID         = "id";
  public static final String LIST_DEFINITION_ID = "listDefinitionId";
  public static final String ENTITY_TYPE  = "entityType";
  public static final String ATTRIBUTE_NAME = "attributeName";
  public static final String OPERATOR   = "operator";
}
