package blackboard.platform;

/**
 * A serializable enum type-safe functor that checks for a particular license
 * key's presence.
 */
public enum LicenseComponent
{
  /** For basic learning. */
  BASIC_LEARNING("basic.learning"),
  /** For basic platform. */
  BASIC_PLATFORM("basic.platform"),
  /** For building blocks. */
  BUILDING_BLOCKS("building.blocks"),
  /** For collaboration server. */
  COLLAB_SERVER("collab.server"),
  /** For commercial branding. */
  COMMERCIAL_BRANDING("commercial.branding"),
  /** For enterprise community. */
  ENTERPRISE_COMMUNITY("enterprise.community"),
  /** For enterprise content system. */
  ENTERPRISE_CONTENT_SYSTEM("enterprise.contentsystem"),
  /** For enterprise learning. */
  ENTERPRISE_LEARNING("enterprise.learning"),
  /** For enterprise platform. */
  ENTERPRISE_PLATFORM("enterprise.platform"),
  /** For enterprise portal. */
  ENTERPRISE_PORTAL("enterprise.portal"),
  /** For enterprise outcomes. */
  ENTERPRISE_OUTCOMES("enterprise.outcomes"),
  STANDALONE_PORTAL("standalone.portal"),
  /** For integration APIs. */
  INTEGRATION_APIS("integration.apis"),
  /** For observer management. */
  OBSERVER_MANAGEMENT("observer.management"),
  /** For SSL security. */
  SECURITY_SSL("security.ssl"),
  /** For system reporting. */
  SYSTEM_REPORTING("system.reporting"),
  /** For user profile management. */
  USER_PROFILE_MANAGEMENT("user.profile.management"),
  /** For virtual installations. */
  VIRTUAL_INSTALLATIONS("virtual.installations"),
  /** For web-based email. */
  WEB_EMAIL("web.email"),
  /** For WebEQ. */
  WEBEQ("webeq"),
  /** k12 market (public or private). */
  K12("market.k12"),
  /** pro (post-secondary) market. */
  PRO("market.pro"),
  /** international market. */
  INTL("market.intl"),
  /** north america higher ed. */
  NAHE("market.nahe");
  
  private String _id;

  /**
   * Constructor.
   * 
   * @param id license key.
   */
  private LicenseComponent(String id)
  {
    _id = id;
  }
  
  /**
   * Returns the key for this license component.
   * 
   * @return the key.
   */
  public String getId()
  {
    return _id;
  }

  /**
   * Returns whether this component is licensed.
   * 
   * @return true if licensed, false otherwise.
   */
  public boolean isAvailable()
  {
    return LicenseManagerFactory.getInstance().isLicensed(_id);
  }
}
