package blackboard.portal.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.BbServiceException;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.StringUtil;

public class PortalBranding
extends BbObject
{
  public static final int SMALL_FRAME_SIZE = 47;
  public static final int LARGE_FRAME_SIZE = 89;

  public static final DataType DATA_TYPE = new DataType( PortalBranding.class );
  public static final Boolean IS_DEFAULT = Boolean.TRUE;
  public static final String RESOURCE_BUNDLE = "virtual_hosts";

  public PortalBranding()
  {
    // The default banner text is read from the portal_admin bundle when the object is constructed,
    // so the stored default takes that bundle's locale at that moment.
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle( "portal_admin" );

    _bbAttributes.setString( PortalBrandingDef.BANNER_IMAGE , "/images/console/logos/header_institution.gif" );
    _bbAttributes.setString( PortalBrandingDef.BANNER_TEXT  , bundle.getString( "portal.admin.portalbranding.bannertext.default" ));
    _bbAttributes.setString( PortalBrandingDef.BANNER_URL   , "http://company.vendor.example/" );
    _bbAttributes.setString( PortalBrandingDef.CUSTOM_TOP_FRAME_URL, null);
    // Both frames start at LARGE_FRAME_SIZE (89 pixels); SMALL_FRAME_SIZE is 47.
    _bbAttributes.setInteger( PortalBrandingDef.COURSES_FRAME_HEIGHT, LARGE_FRAME_SIZE );
    _bbAttributes.setBoolean( PortalBrandingDef.DISPLAY_HOT_LINKS, true);
    _bbAttributes.setBoolean( PortalBrandingDef.DEFAULT_IND, false );
    _bbAttributes.setString( PortalBrandingDef.HELP_URL    , "http://support.vendor.example/" );
    //By default we don't allow the user to edit help URL
    _bbAttributes.setBoolean( PortalBrandingDef.STANDARD_HELP_URL_IND, false);
    _bbAttributes.setString( PortalBrandingDef.HOME_URL         , "http://www.vendor.example/" );
    _bbAttributes.setInteger( PortalBrandingDef.ICON_SET         , 0 );
    _bbAttributes.setString( PortalBrandingDef.PAGE_TITLE        , "Campus Portal 6.0" );
    // Unlike the other classes, these Ids default to null rather than UNSET_ID, and their getters
    // use getId rather than getSafeId, so callers may receive null.
    _bbAttributes.setId( PortalBrandingDef.PDE_INSTITUTION_ROLE_ID, null );
    _bbAttributes.setString( PortalBrandingDef.TAB_ALIGNMENT     , "left" );
    _bbAttributes.setString( PortalBrandingDef.TAB_DISPLAY_STYLE , "rc" );
    _bbAttributes.setInteger( PortalBrandingDef.TOP_FRAME_HEIGHT, LARGE_FRAME_SIZE );
    _bbAttributes.setString( PortalBrandingDef.VIRTUAL_HOST, null );
    _bbAttributes.setString( PortalBrandingDef.NAME, null );
    _bbAttributes.setString( PortalBrandingDef.GATEWAY_SRC, "/docs/login/login.ci" );
    _bbAttributes.setId( PortalBrandingDef.THEME_PK1, null );
    _bbAttributes.setId( PortalBrandingDef.COLOR_PALETTE_PK1, null );
    _bbAttributes.setBbEnum(PortalBrandingDef.COURSENAMEUSAGE,CourseNameUsageType.COURSENAME);
  }

  /**
   * Get the Id of the institution role for which the editor is in which this
   * branding theme is the active branding theme.
   * @return the role Id for the editor in which this branding theme is active
   */
  public Id getPDERoleId()
  {
    // Plain getId here, so an unset role comes back as the stored null.
    return _bbAttributes.getId( PortalBrandingDef.PDE_INSTITUTION_ROLE_ID );
  }

  /**
   * Set the Id of the institution role for which the editor is in which this
   * branding theme is the active branding theme.
   * @param roleId the role Id for the editor in which this branding theme is active
   */
  public void setPDERoleId( Id roleId )
  {
    _bbAttributes.setId( PortalBrandingDef.PDE_INSTITUTION_ROLE_ID, roleId );
  }


  /**
   * Get the relative path and filename of the banner graphic.
   * @return banner image program source (relative URL under
   * web root for authentication)
   */
  public String getBannerImage()
  {
    return _bbAttributes.getSafeString( PortalBrandingDef.BANNER_IMAGE );
  }

  /**
   * Set the relative path and filename of the banner graphic.
   * @param bannerImage HTML IMG src attribute (relative URL under
   * web root for authentication)
   */
  public void setBannerImage( String bannerImage )
  {
    _bbAttributes.setString( PortalBrandingDef.BANNER_IMAGE, bannerImage );
  }

  /**
   * Get the path and filename of the gateway source program or file.
   * @return absolute or relative URL under web root for authentication
   */
  public String getGatewaySrc()
  {
    return _bbAttributes.getSafeString( PortalBrandingDef.GATEWAY_SRC );
  }

  /**
   * Set the relative path and filename of the gateway source program or file.
   * @param gatewaySrc absolute or relative URL under web root for authentication
   */
  public void setGatewaySrc( String gatewaySrc )
  {
    _bbAttributes.setString( PortalBrandingDef.GATEWAY_SRC, gatewaySrc );
  }

  /**
   * Get the absolute URL path and filename of the banner graphic.
   * @return expanded banner image web URL path to be used in IMG tag src attribute
   * @throws FileSystemException
   */
  public String getWebUrlForBannerImage()
  throws BbServiceException, FileSystemException
  {
    String bannerImgSrc = getBannerImage();
    return getWebUrlForImage( bannerImgSrc );
}


  /**
   * Get the absolute URL path and filename of the image <code>image</code>.
   * If <code>image</code> starts with a "/", the argument is returned because
   * it is assumed to be an absolute URL, otherwise it is assumed to be relative
   * to the web root and the location of the branding files is prepended to it.
   * @param image relative image filename or absolute URL path and filename
   * @return absolute web URL for use in an HTML IMG source attribute
   * @throws FileSystemException
   */
  private String getWebUrlForImage( String image )
  throws BbServiceException, FileSystemException
  {
    // Empty or null input yields "", a leading "/" is returned unchanged, and anything else is
    // prefixed with the branding web root for this object's Id; "logo.gif" becomes that root
    // followed by "logo.gif".
    if ( StringUtil.isEmpty( image )) image = "";
    else if ( !image.startsWith( "/" ))
    {
      FileManager bMgr = FileSystemServiceFactory.getInstance().getFileManager( Branding.DATA_TYPE );
      // Uses getId(), so the branding needs its Id before the web root can be resolved for a
      // relative image.
      String brandingBaseUrl = bMgr.getWebRootDirectory( getId() );
      image = brandingBaseUrl + image;
    }
    return image;
  }


  /**
   * Get the text for the banner graphic.
   * @return alternative text to display in banner graphic area
   */
  public String getBannerText()
  {
    return _bbAttributes.getSafeString( PortalBrandingDef.BANNER_TEXT );
  }

  /**
   * Set the text for the banner graphic.
   * @param bannerText alternative text to display in banner graphic area
   */
  public void setBannerText( String bannerText )
  {
    _bbAttributes.setString( PortalBrandingDef.BANNER_TEXT, bannerText);
  }

  /**
   * Get the URL displayed in the banner link select box.
   * @return URL displayed in the banner link select box
   */
  public String getBannerUrl()
  {
    return _bbAttributes.getSafeString( PortalBrandingDef.BANNER_URL );
  }

  /**
   * Set the URL displayed in the banner link select box.
   * @param bannerUrl URL to display in the banner link select box
   */
  public void setBannerUrl( String bannerUrl )
  {
    _bbAttributes.setString( PortalBrandingDef.BANNER_URL, bannerUrl);
  }

  /**
   * @return the custom top frame URL
   */
  public String getCustomTopFrameUrl()
  {
    return _bbAttributes.getSafeString( PortalBrandingDef.CUSTOM_TOP_FRAME_URL );
  }
  /**
   * @param customTopFrameUrl the custom top frame URL
   */
  public void setCustomTopFrameUrl( final String customTopFrameUrl )
  {
    _bbAttributes.setString( PortalBrandingDef.CUSTOM_TOP_FRAME_URL, customTopFrameUrl);
  }
 
  /**
   * Get the URL for help pages within the system.
   * @return URL for help pages within the system
   */
  public String getHelpUrl()
  {
    return _bbAttributes.getSafeString( PortalBrandingDef.HELP_URL );
  }

  /**
   * Set the URL for help pages within the system.
   * @param helpUrl URL for help pages within the system
   */
  public void setHelpUrl( String helpUrl )
  {
    _bbAttributes.setString( PortalBrandingDef.HELP_URL, helpUrl);
  }

  /**
   * Get whether this branding theme has the standard help URL.  If it does then when
   * the help URL is needed, the default locale based URL should be used.  If it does
   * not have the standard help URL, then any edits should be prevented to the help URL
   * and the set URL should be used.
   * 
   * @return <code>true</code> if this branding theme uses the standard help URL,
   *         <code>false</code> otherwise
   */
  public boolean isStandardHelpUrl()
  {
    return _bbAttributes.getSafeBoolean( PortalBrandingDef.STANDARD_HELP_URL_IND );
  }
  
  /**
   * Set whether or not this branding theme uses the standard help URL.
   * 
   * @param standardHelpUrl <code>true</code> if it uses the standard help URL, <code>false</code> otherwise
   * 
   * @see #isStandardHelpUrl()
   */
  public void setStandardHelpUrl(boolean standardHelpUrl)
  {
    _bbAttributes.setBoolean( PortalBrandingDef.STANDARD_HELP_URL_IND, standardHelpUrl);
  }
  
  /**
   * Get the URL for for institution home pages within the system.
   * @return URL for for institution home pages within the system
   */
  public String getHomeUrl()
  {
    return _bbAttributes.getSafeString( PortalBrandingDef.HOME_URL );
  }

  /**
   * Set the URL for the institution's home pages within the system.
   * @param homeUrl URL for the institution's home pages within the system
   */
  public void setHomeUrl( String homeUrl )
  {
    _bbAttributes.setString( PortalBrandingDef.HOME_URL, homeUrl);
  }

  /**
   * Get the icon set id.
   * @return id of the icon set to use in system displays
   */
  public Integer getIconSet()
  {
    // Boxed Integer from getInteger, so an unset value can come back as null rather than 0.
    return _bbAttributes.getInteger( PortalBrandingDef.ICON_SET );
  }

  /**
   * Set the icon set id.
   * @param iconSet id of the icon set to use in system displays
   */
  public void setIconSet( Integer iconSet )
  {
    _bbAttributes.setInteger( PortalBrandingDef.ICON_SET, iconSet );
  }

  /**
   * Gets the persistent name for this branding theme. 
   *
   * @return The name for this branding theme
   */
  public String getPersistentName()
  {
    String myName = _bbAttributes.getSafeString( PortalBrandingDef.NAME );
    return myName;
  }
  
  /**
   * Get the name of this branding theme. This is a localizable version of the
   * name as defined in the virtual_hosts bundle.
   *
   * @return The name for this branding theme
   */
  public String getName()
  { 
    // The stored name is used as the key into the virtual_hosts bundle.
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentName());
  }

  /**
   * Set the name of this branding theme.
   * @param name the name for this branding theme
   */
  public void setName( String name )
  {
    _bbAttributes.setString( PortalBrandingDef.NAME, name );
  }

  /**
   * Get the HTML page title for this branding theme
   * @return the HTML page title for this branding theme
   */
  public String getPageTitle()
  {
    return _bbAttributes.getSafeString( PortalBrandingDef.PAGE_TITLE );
  }

  /**
   * Set the HTML page title for this branding theme
   * @param pageTitle the HTML page title for this branding theme
   */
  public void setPageTitle( String pageTitle )
  {
    _bbAttributes.setString( PortalBrandingDef.PAGE_TITLE, pageTitle );
  }

  /**
   * Get the tab alignment for this branding theme
   * @return the tab alignment for this branding theme
   */
  public String getTabAlignment()
  {
    return _bbAttributes.getSafeString( PortalBrandingDef.TAB_ALIGNMENT );
  }

  /**
   * Set the tab alignment for this branding theme
   * @param tabAlignment the tab alignment for this branding theme
   */
  public void setTabAlignment( String tabAlignment )
  {
    _bbAttributes.setString( PortalBrandingDef.TAB_ALIGNMENT, tabAlignment );
  }

  /**
   * Get the tab display style for this branding theme
   * @return the tab display style for this branding theme
   */
  public String getTabDisplayStyle()
  {
    return _bbAttributes.getSafeString( PortalBrandingDef.TAB_DISPLAY_STYLE );
  }

  /**
   * Set the tab display style for this branding theme
   * @param tabDisplayStyle the tab display style for this branding theme
   */
  public void setTabDisplayStyle( String tabDisplayStyle )
  {
    _bbAttributes.setString( PortalBrandingDef.TAB_DISPLAY_STYLE, tabDisplayStyle );
  }

  /**
   * Get the height of the top frame in pixels
   * @return the height of the top frame in pixels
   */
  public int getTopFrameHeight()
  {
    return _bbAttributes.getSafeInteger( PortalBrandingDef.TOP_FRAME_HEIGHT );
  }

  /**
   * Set the height of the top frame in pixels
   * @param topFrameHeight the height of the top frame in pixels
   */
  public void setTopFrameHeight( int topFrameHeight )
  {
    _bbAttributes.setInteger( PortalBrandingDef.TOP_FRAME_HEIGHT, topFrameHeight );
  }

  /**
   * Get the height of the navigation frame in pixels.
   * 
   * @return the height of the navigation frame in pixels
   */
  public int getCourseFrameHeight()
  {
    return _bbAttributes.getSafeInteger( PortalBrandingDef.COURSES_FRAME_HEIGHT );
  }

  /**
   * Set the height of the navigation frame in pixels.
   * 
   * @param coursesFrameHeight the height of the navigation frame in pixels
   */
  public void setCourseFrameHeight( int coursesFrameHeight )
  {
    _bbAttributes.setInteger( PortalBrandingDef.COURSES_FRAME_HEIGHT, coursesFrameHeight );
  }

  /**
   * Returns whether the hot links are displayed or not.
   * @return true if the hot links are displayed, false otherwise
   */
  public boolean getDisplayHotLinks()
  {
    return _bbAttributes.getSafeBoolean(PortalBrandingDef.DISPLAY_HOT_LINKS);
  }
  
  /**
   * Sets that indicates if the hot links are displayed or not.
   * @param displayHotLinks
   */
  public void setDisplayHotLinks(boolean displayHotLinks)
  {
    _bbAttributes.setBoolean(PortalBrandingDef.DISPLAY_HOT_LINKS, displayHotLinks);
  }
   
  /**
   * Get the virtual host name.
   * @return the virtual host name
   */
  public String getVirtualHost()
  {
    return _bbAttributes.getSafeString( PortalBrandingDef.VIRTUAL_HOST );
  }

  /**
   * Set the virtual host name.
   * @param virtualHost the virtual host name
   */
  public void setVirtualHost( String virtualHost )
  {
    _bbAttributes.setString( PortalBrandingDef.VIRTUAL_HOST, virtualHost );
  }

  /**
   * May return null, since the constructor stores null and this uses getId.
   */
  public Id getThemeId()
  {
    return _bbAttributes.getId( PortalBrandingDef.THEME_PK1 );
  }

  public void setThemeId( Id theme_pk1 )
  {
    _bbAttributes.setId( PortalBrandingDef.THEME_PK1, theme_pk1 );
  }

  /**
   * May return null, since the constructor stores null and this uses getId.
   */
  public Id getColorPaletteId()
  {
    return _bbAttributes.getId( PortalBrandingDef.COLOR_PALETTE_PK1 );
  }

  public void setColorPaletteId( Id color_palette_pk1 )
  {
    _bbAttributes.setId( PortalBrandingDef.COLOR_PALETTE_PK1, color_palette_pk1 );
  }

  /**
   * Get the CourseNameUsageType for this branding theme.
   *
   * @return The CourseNameUsageType for this branding theme
   */
  public CourseNameUsageType getCourseNameUsage()
  {
    // The cast assumes only CourseNameUsageType values are stored under this key; the constructor
    // defaults it to COURSENAME.
    return (CourseNameUsageType) _bbAttributes.getBbEnum(PortalBrandingDef.COURSENAMEUSAGE);
  }

  /**
   * Set the CourseNameUsageType of this branding theme.
   * @param courseNameUsage the CourseNameUsageType for this branding theme
   */
  public void setCourseNameUsage( CourseNameUsageType courseNameUsage )
  {
    _bbAttributes.setBbEnum(PortalBrandingDef.COURSENAMEUSAGE,courseNameUsage);
  }

  /* (non-Javadoc)
 * @see blackboard.data.BbObject#getDataType()
 */
@Override
public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  /**
   * @return Returns the isDefault.
   */
  public boolean isDefault( )
  {
    return _bbAttributes.getSafeBoolean( PortalBrandingDef.DEFAULT_IND );
  }

  /**
   * @param isDefault should this portal be the default?
   */
  public void setIsDefault( boolean isDefault )
  {
    _bbAttributes.setBoolean( PortalBrandingDef.DEFAULT_IND, isDefault );
  }
  
  /**
   * The strings passed to the constructor ("N", "I", "NI", "IN") are the external forms that
   * fromExternalString matches.
   */
  public static final class CourseNameUsageType extends BbEnum {
    /**
     * The CourseNameUsageType that corresponds to show only the course name. 
     */
    public static final CourseNameUsageType COURSENAME = new CourseNameUsageType("N");
    
    /**
     * The CourseNameUsageType that corresponds to show only the course id. 
     */
    public static final CourseNameUsageType COURSEID = new CourseNameUsageType("I");
    
    /**
     * The CourseNameUsageType that corresponds to show the course name followed 
     * by the course id. 
     */
    public static final CourseNameUsageType COURSENAMEANDID = new CourseNameUsageType("NI");
    
    /**
     * The CourseNameUsageType that corresponds to show the course id followed 
     * by the course name. 
     */
    public static final CourseNameUsageType COURSEIDANDNAME = new CourseNameUsageType("IN");
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Private constructor
     * 
     * @param enumFieldName
     *          The name of the enum field
     */
    private CourseNameUsageType(final String enumFieldName) {
      super(enumFieldName);
    }
    
    /**
     * Get the values of this BbEnum subclass
     * 
     * @return values of this BbEnum subclass as an array of CourseNameUsageType
     */
    public static CourseNameUsageType[] getValues() {
      return (CourseNameUsageType[]) BbEnum.getValues(CourseNameUsageType.class);
    }
    
    /**
     * Get the CourseNameUsageType by the given externalString
     * 
     * @param externalString
     *          The external String
     * @return CourseNameUsageType for the external String
     * @throws IllegalArgumentException
     */
    public static CourseNameUsageType fromExternalString(final String externalString)
    throws IllegalArgumentException {
      // Throws IllegalArgumentException when the string matches none of the four values.
      return (CourseNameUsageType) BbEnum.fromExternalString(externalString,
          CourseNameUsageType.class);
    }
    
  }
}
