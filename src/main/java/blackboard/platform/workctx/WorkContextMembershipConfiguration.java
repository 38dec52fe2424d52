package blackboard.platform.workctx;

import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * Interface to be implemented by points of integration with WorkContextMembershipInfo
 */
public interface WorkContextMembershipConfiguration
{

  /**
   * Extension point id for membership configuration; the picker configuration extends this
   * interface.
   */
  static final String EXTENSION_POINT = "blackboard.platform.workContextMembershipConfig";
  
  /**
   * Get the dbMap for Work Context Membership.
   * @return dbMap the WorkContextMembershipDbMap
   */
  public DbObjectMap getWorkContextMembershipDbMap();
  
  /**
   * Get the String value for the User ID in the Membership Def.
   * @return the column name for the User ID in the Membership Def
   */
  public String getMembershipDefUserIdValue();

  /**
   * Get the String value for the Work Context ID in the Membership Def.
   * @return the column name for the Work Context ID in the Membership Def
   */
  public String getMembershipDefWorkContextIdValue();

  /**
   * Get the extension point ID.
   * @return the extension point ID
   */
  public String getExtensionPointId();
  
}
