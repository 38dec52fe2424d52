/*
 * Property names of BundleAssociation fields, used as criteria keys and mapping lookups; the DAO
 * filters on DEPLOYMENT_ID and also uses it to choose the concrete association class.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

public interface BundleAssociationDef
    extends IdentifiableDef
{
  public String ARCHIVE_DESCRIPTION = "archiveDescription";

  public String ARCHIVE_IS_PUBLIC = "archiveIsPublic";

  public String ARCHIVE_IS_SECURE = "archiveIsSecure";

  public String ARCHIVE_OWNER = "archiveOwner";

  public String ARCHIVE_ROOT_NAME = "archiveRootName";

  public String DEPLOYMENT_ID = "deploymentId";

  public String REPORT_BUNDLE_ID = "reportBundleId";

  public String REPORT_SET_NAME = "reportSetName";
}
