/*
 * Property-name constants for MaterializedList, used in criteria such as the loader's parent and
 * name filters and the orphan delete.
 */
package blackboard.platform.listmanager.service.impl;

/**
 * MaterializedListDef
 */
public interface MaterializedListDef
{
  public static final String ID  = "id";
  public static final String PARENT_LIST_DEFINITION_ID  = "parentListDefinitionId";
  public static final String NAME  = "name";
  public static final String DESCRIPTION  = "description";
  public static final String TIMESTAMP = "timestamp";
}
