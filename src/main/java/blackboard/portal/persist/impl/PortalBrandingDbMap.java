/*
 * Describes how PortalBranding properties map to columns of the virtual_hosts table. The property
 * names registered here are the names the branding loader passes to addWhere and addOrderBy ("id",
 * "DefaultInd", "Name", "VirtualHost", "ThemeId", "ColorPaletteId"), so renaming a mapping breaks
 * those queries. All mappings are added in a static initializer, which the JVM runs on first use
 * of the class, before any loader or persister can read MAP.
 */
package blackboard.portal.persist.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.branding.common.ColorPalette;
import blackboard.platform.branding.common.Theme;
import blackboard.portal.data.PortalBranding;

/**
 * PortalBranding database store map.
 * 
 */
public class PortalBrandingDbMap
{
  /**
   * Public and static: the loader and persister both build their queries from this one shared
   * object.
   */
  public static DbObjectMap MAP = new DbBbObjectMap(PortalBranding.class, "virtual_hosts");

  static
  {
    // The id property maps to the pk1 key column with PortalBranding.DATA_TYPE, and its Use flags
    // are OUTPUT and NONE, unlike the INPUT and INPUT of the editable columns below.
    MAP.addMapping(new DbIdMapping     ("id",               PortalBranding.DATA_TYPE, "pk1",                           DbMapping.Use.OUTPUT, DbMapping.Use.NONE,  true));
    // modifiedDate uses NONE for both Use flags, so it is the only mapping here that has neither
    // OUTPUT nor INPUT.
    MAP.addMapping(new DbCalendarMapping("modifiedDate",                                                                       "dtmodified", DbMapping.Use.NONE,  DbMapping.Use.NONE,  false));
    
    // The loaders' "VirtualHost" property points at the vhost column; loadByVirtualHost compares
    // this column against an upper-cased host.
    MAP.addMapping(new DbStringMapping ("VirtualHost",                                                                         "vhost", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping ("BannerImage",			                                                                   "portal_options_banner_src", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping ("BannerText",                                                                          "portal_options_banner_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping ("BannerUrl",                                                                           "portal_options_banner_link", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping ("CustomTopFrameUrl",                                                                 "portal_src", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("DisplayHotLinks",                                                                    "display_hot_links", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("StandardHelpUrlInd",                                                          "standard_support_link_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping ("HelpUrl",                                                                             "portal_options_support_link", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping ("HomeUrl",                                                                             "homepage", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
    MAP.addMapping(new DbIntegerMapping("IconSet",                                                                             "portal_options_icon_set", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Id mappings carry the data type of the object they refer to, here PortalRole for the
    // institution_roles_pk1 column.
    MAP.addMapping(new DbIdMapping     ("PDEInstitutionRole",                PortalRole.DATA_TYPE, "institution_roles_pk1",              DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping ("PageTitle",                                                                           "page_title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping ("TabAlignment",                                                                        "tab_alignment", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping ("TabDisplayStyle",                                                              "tab_display_style", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("TopFrameHeight",                                                                     "portal_row_height", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The flag loadDefault filters on and loadAll checks through isDefault().
    MAP.addMapping(new DbBooleanMapping("DefaultInd",                                                                           "default_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("CourseFrameHeight",                                                                  "courses_row_height", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping ("Name",                                                                                 "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping ("GatewaySrc",                                                                          "gateway_src", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The "ThemeId" and "ColorPaletteId" mappings back the loader's loadByThemeId and
    // loadByColorPaletteId queries, referring to Theme and ColorPalette ids.
    MAP.addMapping(new DbIdMapping     ("ThemeId",            Theme.DATA_TYPE, "theme_pk1",                               DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping     ("ColorPaletteId",    ColorPalette.DATA_TYPE, "color_palette_pk1",                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
    // The course name usage enum is stored as a short code in the coursenameusage column rather
    // than as an object.
    DbBbEnumMapping courseNameUsageMapping = new DbBbEnumMapping("CourseNameUsage", "coursenameusage", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Each enum value is bound to exactly one code ("I", "IN", "N", "NI"); these codes are what
    // the column holds, so existing rows are read back through them.
    courseNameUsageMapping.bind(PortalBranding.CourseNameUsageType.COURSEID, "I");
    courseNameUsageMapping.bind(PortalBranding.CourseNameUsageType.COURSEIDANDNAME, "IN");
    courseNameUsageMapping.bind(PortalBranding.CourseNameUsageType.COURSENAME, "N");
    courseNameUsageMapping.bind(PortalBranding.CourseNameUsageType.COURSENAMEANDID, "NI");
    MAP.addMapping(courseNameUsageMapping);
  }
}
