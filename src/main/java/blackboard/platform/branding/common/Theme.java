/*
 * Persisted theme record mapped to the "theme" table through Column annotations. It holds a name,
 * external reference, default flag and description, plus five enum-typed layout settings. Each
 * nested enum keeps its stored string and turns it back into a constant through a static list
 * whose indexes must line up with the constant order. Name and description are resolved through
 * the "branding" resource bundle when read. CSS paths are built from a base directory chosen by
 * the default flag and the external reference.
 */
package blackboard.platform.branding.common;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.branding.BrandingUtil;
import blackboard.platform.intl.LocalizationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

/**
 * Theme Business object to represent THEME in portal branding on the system.
 */
@Table(value = "theme")
public class Theme extends AbstractIdentifiable
{

  /**
   * Persistence type token keyed on this class.
   */
  public static final DataType DATA_TYPE = new DataType(Theme.class);
  /**
   * These keys equal the def names on the Column annotations of the enum fields below.
   * COURSENAMEUSAGETYPE matches the def "courseNameUsage".
   */
  public static final String TABSTYLE = "tabStyle";
  public static final String TABALIGNMENT = "tabAlignment";
  public static final String FRAMESIZE = "frameSize";
  public static final String ICONSET = "iconSet";

  public static final String REQUIRED_VERSION = "theme.required.version";

  public static final String COURSENAMEUSAGETYPE = "courseNameUsage";

  // name of the Theme - defaults can be localized
  @Column(value = "name", def = "name", multiByte = true)
  private String _name;

  // for creating location for css code
  @Column(value = "ext_ref", def = "extRef")
  private String _extRef;

  /**
   * Chooses between "/themes/" and "/branding/themes/" in getBaseLocation.
   */
  @Column(value = "default_ind", def = "isDefault")
  private boolean _isDefault;
  // description of the Theme - defaults can be localized
  @Column(value = "description", def = "description", multiByte = true)
  private String _description;

  /**
   * The annotation values, the constructor strings and _internalEnumList all list the same strings
   * in the same order. getEnum turns a list index into values()[index], so reordering the
   * constants without the list would return the wrong constant.
   */
  @EnumValueMapping(values = { "roundCorners", "roundEdges", "square" })
  public enum TabStyleValue
  {
    ROUNDCORNERS("roundCorners"),
    ROUNDEDGES("roundEdges"),
    SQUARE("square");

    private String _value;
    private static List<String> _internalEnumList;
    // Runs once when the enum class initializes, after the constants are built, and fills the
    // lookup list in declaration order.
    static
    {
      _internalEnumList = new ArrayList<String>();
      _internalEnumList.add("roundCorners");
      _internalEnumList.add("roundEdges");
      _internalEnumList.add("square");
    }

    private TabStyleValue(String type)
    {
      _value = type;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
      return _value;
    }

    // Exact, case-sensitive lookup. "roundEdges" is at index 1 and maps to ROUNDEDGES. "Square" or
    // null gives -1 and throws IllegalArgumentException with a localized message.
    public static TabStyleValue getEnum(String toTranslate)
    {
      int index = _internalEnumList.indexOf(toTranslate);
      if (index < 0)
      {
        throw new IllegalArgumentException(BrandingUtil
            .getLocalizedMessage("error.theme.illegalargument.tabstyle"));
      }
      // Index and ordinal agree because the list was filled in declaration order.
      return TabStyleValue.values()[index];
    }
  }

  @EnumValueMapping(values = { "left", "right", "center" })
  public enum TabAlignment
  {

    LEFT("left"),
    RIGHT("right"),
    CENTER("center");

    private String _value;
    private static List<String> _internalEnumList;
    static
    {
      _internalEnumList = new ArrayList<String>();
      _internalEnumList.add("left");
      _internalEnumList.add("right");
      _internalEnumList.add("center");
    }

    private TabAlignment(String type)
    {
      _value = type;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
      return _value;
    }

    // "center" is at index 2 and maps to CENTER. Any unlisted string, including null, throws
    // IllegalArgumentException.
    public static TabAlignment getEnum(String toTranslate)
    {
      int index = _internalEnumList.indexOf(toTranslate);
      if (index < 0)
      {
        throw new IllegalArgumentException(BrandingUtil
            .getLocalizedMessage("error.theme.illegalargument.tabalignment"));
      }
      return TabAlignment.values()[index];
    }
  }

  @EnumValueMapping(values = { "large", "small", "mixed" })
  public enum FrameSize
  {
    LARGE("large"),
    SMALL("small"),
    MIXED("mixed");

    private String _value;
    private static List<String> _internalEnumList;
    static
    {
      _internalEnumList = new ArrayList<String>();
      _internalEnumList.add("large");
      _internalEnumList.add("small");
      _internalEnumList.add("mixed");
    }

    private FrameSize(String type)
    {
      _value = type;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
      return _value;
    }

    // "mixed" is at index 2 and maps to MIXED. A case variant such as "Large" is not found and
    // throws.
    public static FrameSize getEnum(String toTranslate)
    {
      int index = _internalEnumList.indexOf(toTranslate);
      if (index < 0)
      {
        throw new IllegalArgumentException(BrandingUtil
            .getLocalizedMessage("error.theme.illegalargument.framesize"));
      }
      return FrameSize.values()[index];
    }
  }

  /**
   * The stored values are digit strings, not numbers, so the lookup compares text.
   */
  @EnumValueMapping(values = { "0", "1", "2" })
  public enum IconSet
  {
    Set0("0"),
    Set1("1"),
    Set2("2");

    private String _value;
    private static List<String> _internalEnumList;
    static
    {
      _internalEnumList = new ArrayList<String>();
      _internalEnumList.add("0");
      _internalEnumList.add("1");
      _internalEnumList.add("2");
    }

    private IconSet(String type)
    {
      _value = type;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
      return _value;
    }

    // "2" maps to Set2. "3" or " 2" is not in the list and throws.
    public static IconSet getEnum(String toTranslate)
    {
      int index = _internalEnumList.indexOf(toTranslate);
      if (index < 0)
      {
        throw new IllegalArgumentException(BrandingUtil
            .getLocalizedMessage("error.theme.illegalargument.iconset"));
      }
      return IconSet.values()[index];
    }
  }

  /**
   * Each constant is paired with the stored code at the same position: CourseName "N", CourseId
   * "I", CourseNameId "NI", CourseIdName "IN".
   */
  @EnumValueMapping(values = { "N", "I", "NI", "IN" })
  public enum CourseNameUsage
  {
    CourseName("N"),
    CourseId("I"),
    CourseNameId("NI"),
    CourseIdName("IN");

    private String _value;
    private static List<String> _internalEnumList;
    static
    {
      _internalEnumList = new ArrayList<String>();
      _internalEnumList.add("N");
      _internalEnumList.add("I");
      _internalEnumList.add("NI");
      _internalEnumList.add("IN");
    }

    private CourseNameUsage(String type)
    {
      _value = type;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
      return _value;
    }

    // "NI" is at index 2 and maps to CourseNameId. Matching is on the whole string, so "N" never
    // matches "NI".
    public static CourseNameUsage getEnum(String toTranslate)
    {
      int index = _internalEnumList.indexOf(toTranslate);
      if (index < 0)
      {
        throw new IllegalArgumentException(BrandingUtil
            .getLocalizedMessage("error.theme.illegalargument.iconset"));
      }
      return CourseNameUsage.values()[index];
    }
  }

  /**
   * The enum fields stay null until set or loaded. The persistence layer stores them as the
   * strings listed in each enum's EnumValueMapping.
   */
  @Column(value = "tabstyle", def = "tabStyle")
  private TabStyleValue _tabStyle;
  @Column(value = "tabalignment", def = "tabAlignment")
  private TabAlignment _tabAlignment;
  @Column(value = "frameSize", def = "frameSize")
  private FrameSize _frameSize;
  @Column(value = "iconset", def = "iconSet")
  private IconSet _iconSet;

  @Column(value = "coursenameusage", def = "courseNameUsage")
  private CourseNameUsage _courseNameUsage;

  public Theme()
  {
    // dummy default constructor
  }

  /**
   * @return the name
   */
  public String getName()
  {
    // Does not return _name directly. It passes _name as the key to
    // LocalizationUtil.getSafeBundleString for the "branding" bundle, so the result is whatever
    // that lookup yields, not necessarily the value given to setName.
    return LocalizationUtil.getSafeBundleString("branding", _name);
  }

  /**
   * @param name
   *          the name to set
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
    // Resolved through the "branding" bundle in the same way as getName, so the stored text serves
    // as a lookup key.
    return LocalizationUtil.getSafeBundleString("branding", _description);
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
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object rhs)
  {
    if (null != rhs && rhs instanceof Theme)
    {
      if (rhs == this)
      {
        return true;
      }
      else
      {
        Theme theme = (Theme) rhs;
        // Name and description are compared through their getters, so the localized results are
        // compared, not the raw stored keys. courseNameUsage is not compared, so themes that
        // differ only in it are equal.
        return ObjectUtils.equals(theme.getExtRef(), getExtRef())
            && ObjectUtils.equals(theme.getName(), getName())
            && ObjectUtils.equals(theme.getId(), getId())
            && ObjectUtils.equals(theme.getIsDefault(), getIsDefault())
            && ObjectUtils.equals(theme.getDescription(), getDescription())
            && ObjectUtils.equals(theme.getTabAlignment(), getTabAlignment())
            && ObjectUtils.equals(theme.getTabStyle(), getTabStyle())
            && ObjectUtils.equals(theme.getFrameSize(), getFrameSize())
            && ObjectUtils.equals(theme.getIconSet(), getIconSet());
      }
    }
    else
    {
      return false;
    }
  }

  /**
   * @return tabStyle
   */
  public TabStyleValue getTabStyle()
  {
    return _tabStyle;
  }

  /**
   * @param style
   */
  public void setTabStyle(TabStyleValue style)
  {
    _tabStyle = style;
  }

  /**
   * @return tabAlignment
   */
  public TabAlignment getTabAlignment()
  {
    return _tabAlignment;
  }

  /**
   * @param alignment
   */
  public void setTabAlignment(TabAlignment alignment)
  {
    _tabAlignment = alignment;
  }

  /**
   * @return frameSize
   */
  public FrameSize getFrameSize()
  {
    return _frameSize;
  }

  /**
   * @param size
   */
  public void setFrameSize(FrameSize size)
  {
    _frameSize = size;
  }

  /**
   * @return iconSet
   */
  public IconSet getIconSet()
  {
    return _iconSet;
  }

  /**
   * @param set
   */
  public void setIconSet(IconSet set)
  {
    _iconSet = set;
  }

  /**
   * Get the location of the theme css.
   * @return
   */
  public String getCssLocation()
  {
    // With extRef "ocean", a default theme gives "/themes/ocean/theme.css" and a custom one gives
    // "/branding/themes/ocean/theme.css".
    return getBaseLocation() + "/theme.css";
  }

  /**
   * Get the location of the rtlversion of the theme css.
   * @return theme_rtl.css location
   */
  public String getRtlCssLocation()
  {
    // Same base as getCssLocation. For a custom theme with extRef "ocean" this is
    // "/branding/themes/ocean/theme_rtl.css".
    return getBaseLocation() + "/theme_rtl.css";
  }


 /**
   * Get the base location of theme it depends on default theme or not
   * @return
   */
  public String getBaseLocation()
  {
    // A null _extRef is concatenated as the text "null", giving for example "/themes/null".
    if (_isDefault == true)
    {
      return "/themes/" + _extRef;
    }
    else
    {
      return "/branding/themes/" + _extRef;
    }
  }


  /**
   * @return the courseNameUsage
   */
  public CourseNameUsage getCourseNameUsage()
  {
    return _courseNameUsage;
  }

  /**
   * @param courseNameUsage
   *          the courseNameUsage to set
   */
  public void setCourseNameUsage(CourseNameUsage courseNameUsage)
  {
    _courseNameUsage = courseNameUsage;
  }
}
