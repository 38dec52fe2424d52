package blackboard.platform.reporting.service.impl;

/**
 * An object definition of the ReportDefContextAssociation datatype. This is used for
 * performing low-level operations such as creating SELECT and UPDATE statements against the
 * database.
 *
 *
 */
public class ReportDefContextAssociationDef
{
  /**
   * Mapped attribute names of ReportDefContextAssociation that are used to build criteria in the
   * loader and persister.
   */
  public static final String ID = "id";
  public static final String REPORT_DEFINITION_ID = "reportDefinitionId";
  public static final String WORK_CONTEXT_ID = "workContextId";
}
