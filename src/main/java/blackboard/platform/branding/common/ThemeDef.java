/*
 * Property-name keys for Theme's persistence, equal to the def values in Theme's Column
 * annotations. TABSTYLE through ICONSET repeat Theme's own constants, and COURSENAMEUSAGE has the
 * same value as Theme.COURSENAMEUSAGETYPE.
 */
package blackboard.platform.branding.common;

import blackboard.data.IdentifiableDef;

/**
 * ThemeDef Interface for DAO operations
 */
public interface ThemeDef extends IdentifiableDef
{
  public static final String EXT_REF = "extRef";
  public static final String NAME = "name";
  public static final String DEFAULT_IND = "isDefault";
  public static final String DESCRIPTION = "description";
  public static final String TABSTYLE = "tabStyle";
  public static final String TABALIGNMENT = "tabAlignment";
  public static final String FRAMESIZE = "frameSize";
  public static final String ICONSET = "iconSet";
  public static final String COURSENAMEUSAGE = "courseNameUsage";
}
