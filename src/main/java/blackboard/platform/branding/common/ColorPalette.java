package blackboard.platform.branding.common;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

import org.apache.commons.lang.ObjectUtils;

/**
 * ColorPalette business object
 */
@Table(value = "color_palette")
public class ColorPalette extends AbstractIdentifiable
{

  /**
   * Type tag for this class, kept beside the Def property names used for persistence.
   */
  public static final DataType DATA_TYPE = new DataType(ColorPalette.class);
  // file name of the required version info
  public static final String REQUIRED_VERSION = "colorpalette.required.version";

  // name of the palette - defaults can be localized
  @Column(value = "name", def = "name", multiByte = true)
  private String _name;

  // for creating location for css code
  @Column(value = "ext_ref", def = "extRef")
  private String _extRef;
  /**
   * Chooses between the two CSS roots in getCssLocation.
   */
  @Column(value = "default_ind", def = "isDefault")
  private boolean _isDefault;
  // description of the palette - defaults can be localized
  @Column(value = "description", def = "description", multiByte = true)
  private String _description;

  public ColorPalette()
  {
  // dummy default constructor
  }

  /**
   * @return the name
   */
  public String getName()
  {
    return _name;
  }

  /**
   * @param name the name to set
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * @return the extRef
   */
  public String getExtRef()
  {
    return _extRef;
  }

  /**
   * @param extRef
   *          the extRef to set
   */
  public void setExtRef(String extRef)
  {
    _extRef = extRef;
  }

  /**
   * @return the isDefault
   */
  public boolean getIsDefault()
  {
    return _isDefault;
  }

  /**
   * @param isDefault
   *          the isDefault to set
   */
  public void setIsDefault(boolean isDefault)
  {
    _isDefault = isDefault;
  }

  /**
   * @return the description
   */
  public String getDescription()
  {
    return _description;
  }

  /**
   * @param description
   *          the description to set
   */
  public void setDescription(String description)
  {
    _description = description;
  }

  /**
   * Returns the location of the color pallete CSS 
   * @return
   */
  public String getCssLocation()
  {
    // Default palettes live under "/colorpalettes", others under "/branding/colorpalettes". With
    // extRef "blue" and not default, the result is
    // "/branding/colorpalettes/blue/colorpalette.css".
    if (_isDefault == true)
    {
      // A null extRef yields the text "null" in the path.
      return "/colorpalettes/" + _extRef + "/colorpalette.css";
    }
    else
    {
      return "/branding/colorpalettes/" + _extRef + "/colorpalette.css";
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object rhs)
  {
    if (null != rhs && rhs instanceof ColorPalette)
    {
      if (rhs == this)
      {
        return true;
      }
      else
      {
        ColorPalette palette = (ColorPalette) rhs;
        // The boolean default flags are autoboxed before comparison, so equal flags match.
        return ObjectUtils.equals(palette.getExtRef(), getExtRef())
            && ObjectUtils.equals(palette.getName(), getName())
            && ObjectUtils.equals(palette.getId(), getId())
            && ObjectUtils.equals(palette.getIsDefault(), getIsDefault())
            && ObjectUtils.equals(palette.getDescription(), getDescription());
      }
    }
    else
    {
      return false;
    }
  }

}
