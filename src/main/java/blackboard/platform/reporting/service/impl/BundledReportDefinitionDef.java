package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Data Definition Interface for BundledReportDefinition object.  Specifies the entity attributes for BundledReportDefinition objects, 
 * and constants to help work with this entity.
 */
public interface BundledReportDefinitionDef extends IdentifiableDef 
{
	/** FORMAT TYPE **/
	public static final String FORMAT 						= "format";
	/** BUNDLE ID **/
	public static final String REPORT_BUNDLE_ID 			= "reportBundleId";
	/** REPORT DEFINITION ID **/
	public static final String REPORT_DEF_ID 				= "reportDefId";
	/** REPORT BRAND ID **/
	public static final String REPORT_BRAND_ID 				= "reportBrandId";

}
