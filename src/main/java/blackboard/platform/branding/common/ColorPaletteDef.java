/*
 * Property-name keys for ColorPalette that match the def values in its Column annotations, such as
 * extRef and isDefault.
 */
package blackboard.platform.branding.common;

import blackboard.data.IdentifiableDef;

/**
 * ColorPaletteDef interface
 */
public interface ColorPaletteDef extends IdentifiableDef
{
  public static final String EXT_REF = "extRef";
  public static final String NAME = "name";
  public static final String DEFAULT_IND = "isDefault";
  public static final String DESCRIPTION = "description";
}
