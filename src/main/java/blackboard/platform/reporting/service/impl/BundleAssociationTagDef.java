/*
 * Property names of the two link columns, used by the DAO's tag deletes and join conditions.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

public interface BundleAssociationTagDef
    extends IdentifiableDef
{
  public static final String BUNDLE_ASSOC_ID = "bundleAssocId";

  public static final String TAG_ID = "tagId";
}
