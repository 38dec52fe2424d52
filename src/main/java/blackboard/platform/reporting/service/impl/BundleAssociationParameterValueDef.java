/*
 * Property names for the owning association id and the report definition id, matching those used
 * in the parameter mapping.
 */
package blackboard.platform.reporting.service.impl;

public interface BundleAssociationParameterValueDef
    extends ParameterValueDef
{
  public static final String BUNDLE_ASSOC_ID = "bundleAssociationId";
  
  public static final String REPORT_DEF_ID = "reportDefinitionId";
}
