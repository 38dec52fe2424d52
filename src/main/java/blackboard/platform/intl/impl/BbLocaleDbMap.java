/*
 * Describes how a BbLocale maps onto the locales table. Each addMapping call pairs a property name
 * used by queries with a column and two usage settings. The loader builds its select queries from
 * this map, including the IsEditable filter. The persister uses it only to insert a locale that
 * has no valid id yet; updates go through the smaller update map instead.
 */
package blackboard.platform.intl.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.plugin.impl.DbVersionMapping;

/**
 * DbMap object for locales objects.
 */
public class BbLocaleDbMap
{
  /**
   * Map for locales objects.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(BbLocale.class, "locales");

  /**
   * The mappings are registered once, when the class is first loaded, so MAP is complete before
   * any loader or persister query reads it.
   */
  static
  {
    // The primary key pk1 is the only mapping here that uses OUTPUT and NONE instead of INPUT for
    // its two settings, unlike the same id entry in the update map.
    MAP.addMapping(new DbIdMapping("id", BbLocale.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
                                   DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("Locale", "locale", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    // Name and Alias are the only string mappings given an extra trailing true argument, and the
    // same holds in the update map.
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
    MAP.addMapping(new DbBooleanMapping("IsDefault", "is_default", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
    // The name IsEditable is what loadAllEditable filters on in its where clause, so renaming it
    // here would break that query.
    MAP.addMapping(new DbBooleanMapping("IsEditable", "is_editable", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsLeftToRight", "is_left_to_right", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
    // This and every mapping after it exist only in this map, so these columns are written on
    // insert but never sent on update.
    MAP.addMapping(new DbStringMapping("BB_Version", "bb_version", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("VendorId", "vendor_id", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("VendorName", "vendor_name", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("VendorURL", "vendor_url", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("VendorDescription", "vendor_description", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    // A single Version property spans three columns, major, minor and patch, through one mapping.
    MAP.addMapping(new DbVersionMapping("Version", "version_major", "version_minor", "version_patch",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

}
