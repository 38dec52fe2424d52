/*
 * Attribute keys for BrandAssociation. For the role and branding keys, the constant names differ
 * from their stored values.
 */
package blackboard.portal.data;

import blackboard.data.BbObjectDef;

public abstract interface BrandAssociationDef extends BbObjectDef
{
  public static final String HOSTNAME = "Hostname";
  public static final String AVAILABLE_IND = "AvailableInd";
  public static final String INSTITUTION_ROLE_ID = "PortalRole";
  public static final String VIRTUAL_HOST_ID = "PortalBranding";
}
