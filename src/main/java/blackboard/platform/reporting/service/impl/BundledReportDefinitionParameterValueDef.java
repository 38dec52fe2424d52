package blackboard.platform.reporting.service.impl;

/**
 *  Data Definition Interface for BundledReportDefinitionParameterValue objects. Specifies the entity attributes for BundledReportDefinitionParameterValue objects, and constants to help work with this entity.
 */
public interface BundledReportDefinitionParameterValueDef extends ParameterValueDef
{
	/**
	 * The Id of the BundledReportDefinition that this parameter belong to.
	 */
	public static final String BUNDLED_REPORT_DEF_ID = "bundledReportDefId";
}
