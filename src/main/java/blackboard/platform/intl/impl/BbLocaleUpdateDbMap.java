/*
 * Lists the columns sent when an existing locale is updated through the _ud procedure. It maps the
 * same table as BbLocaleDbMap but stops after IsDefault. IsEditable, IsLeftToRight, BB_Version,
 * the vendor fields and the version columns are therefore not part of an update.
 */
package blackboard.platform.intl.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.intl.BbLocale;

/**
 * DbMap object for updating locales objects.
 */
public class BbLocaleUpdateDbMap
{
  /**
   * Map for updating locale objects.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(BbLocale.class, "locales");

  static
  {
    // Unlike the insert map, pk1 is mapped with INPUT for both settings. The persister only uses
    // this map for targets whose id is already valid.
    MAP.addMapping(new DbIdMapping("id", BbLocale.DATA_TYPE, "pk1", DbMapping.Use.INPUT,
                                   DbMapping.Use.INPUT, true));
    MAP.addMapping(new DbStringMapping("Locale", "locale", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Name", "name", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Alias", "alias", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("IsCourseEnabled", "is_enabled_course", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsOrganizationEnabled", "is_enabled_organization", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsUserEnabled", "is_enabled_user", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "is_enabled", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
    // IsDefault is the last field an update can change, so adding a mapping here changes what the
    // _ud procedure receives.
    MAP.addMapping(new DbBooleanMapping("IsDefault", "is_default", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
  }
}
