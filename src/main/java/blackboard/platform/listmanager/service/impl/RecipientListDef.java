/*
 * Names the RecipientListImpl properties that RecipientListDbMap maps; the loader filters by the
 * LIST_DEFINITION_PK1 text written as a literal.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.BbObjectDef;

/**
 * Columns in materialized_list table we care about
 */
public interface RecipientListDef extends BbObjectDef
{
  public static final String LIST_DEFINITION_PK1 = "parentListDefinitionId";
  public static final String NAME = "name";
  public static final String DESCRIPTION = "description";
  public static final String TIMESTAMP = "timestamp";
}
