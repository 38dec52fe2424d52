package blackboard.platform.nautilus.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Property names for DistributorSetting queries; DISTRIBUTOR and USERID together select one
 * setting.
 */
public interface DistributorSettingDef extends IdentifiableDef
{
  /**
   * Parent distributor for the setting.
   */
  public static final String DISTRIBUTOR = "distributor";

  /**
   * User Id associated with the distributor setting
   */
  public static final String USERID = "userId";

  /**
   * Is Enabled for a given distributor setting.
   */
  public static final String ENABLED = "enabled";


}
