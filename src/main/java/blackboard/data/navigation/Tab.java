package blackboard.data.navigation;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.IdentifiableUtil;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.LocalizationUtil;

import java.io.Serializable;

/**
 * Tab objects are what you might think of as the equivalent of tabs on a page.
 *
 * Tabs may be linked to NavigationItem objects through their navigation item handle.
 */
@Table("tab")
public class Tab
    extends AbstractIdentifiable
    implements Serializable
    {

  /**
   * The type of Tab.
   */
  @EnumValueMapping(values = {"APPLICATION", "HREF", "MODULES"})
  public enum Type {
    // The names here are stored through the value mapping above, so renaming or reordering a
    // constant changes which stored value it matches.
    APPLICATION, HREF, MODULES
  }

  /**
   * The scope of a Tab.
   */
  @EnumValueMapping(values = {"S", "P", "C"})
  public enum Scope {
    // Stored as the single letters "S", "P" and "C" in the same order as these constants, so the
    // order here must match the mapping list.
    SYSTEM, PERSONAL, COURSE
  }

  /**
   * Determines whether the tab title is its label or its page header
   */
  @EnumValueMapping(values = {"LABEL", "PAGE_HEADER"})
  public enum TitleType {
    // Stored by the names listed in the mapping; a new constant needs a matching entry there.
    LABEL, PAGE_HEADER
  }

  /**
   * The built-in tabs, each with the handle of the navigation item it is linked to.
   */
  public enum TabType {
    courses("lf_courses"), community("lf_community"), services("lf_services"), admin("lf_enter_admin"),
    caliper("lf_caliper");

    private final String _handle;

    private TabType(String handle)
        {
      _handle = handle;
        }

    public String getHandle()
        {
      return _handle;
        }
  }

  public static final String TAB_TYPE_COURSE     = "courses";
  public static final String TAB_TYPE_COMMUNITY  = "community";
  public static final String TAB_TYPE_SERVICES   = "services";
  public static final String TAB_TYPE_ADMIN      = "admin";
  public static final String TAB_TYPE_CALIPER      = "caliper";

  /**
   * Shared by every Tab and returned by getDataType, so all instances report the same persistence
   * type.
   */
  public static final DataType DATA_TYPE = new DataType(Tab.class);
  /**
   * Name of the resource bundle where this tabs translations would be stored
   */
  public static final String RESOURCE_BUNDLE = "tab";

  /**
   * ext_ref of the administration tab
   */
  public static final String SYSTEM_ADMIN = "system_admin";

  /**
   * @return "true" if this tab is enabled.
   */
  public boolean getIsEnabled()
      {
    // Reads through getSafeValue before unboxing, so a null stored flag must come back as a
    // Boolean for booleanValue not to fail; the field defaults to true for new objects.
    return IdentifiableUtil.getSafeValue(isEnabled, Boolean.class).booleanValue();
      }

  /**
   * Set isEnabled. "true" enables this tab.
   * @param isEnabled - True if this tab is enabled
   */
  public void setIsEnabled(Boolean isEnabled)
      {
    this.isEnabled = isEnabled;
      }
  /**
   * Get the persistent label of this tab. In the case of a resource bundle tab, this would be the key
   */
  public String getPersistentLabel()
      {
    return IdentifiableUtil.getSafeValue(persistentLabel, String.class);
      }

  /**
   * @return The label for this tab. The label will be localized
   * if it is stored as a resource bundle key
   */
  public String getLabel()
      {
    // Looks the stored label up in the "tab" bundle, so the stored value works as a bundle key;
    // getPersistentLabel returns the raw stored text.
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentLabel());
      }

  /**
   * Sets the persistent label of this tab.
   *
   * @param label Label for this tab, or a resource bundle key.
   */
  public void setLabel(String label)
      {
    // Stores the raw text or key unchanged; localization happens only on read in getLabel.
    this.persistentLabel = label;
      }

  /**
   * @return Whether this tab may be deleted (by anyone)
   */
  public boolean getAllowDelete()
      {
    // A new Tab allows deletion unless this is set to false, because the field starts as true.
    return IdentifiableUtil.getSafeValue(allowDelete, Boolean.class).booleanValue();
      }

  /**
   * Sets whether this tab may be deleted
   * @param allowDelete True if this tab may be deleted
   */
  public void setAllowDelete(Boolean allowDelete)
      {
    this.allowDelete = allowDelete;
      }

  /**
   * @return Whether this tab may be disabled
   */
  public boolean getAllowDisable()
      {
    // A new Tab allows disabling unless set otherwise, since the field starts as true.
    return IdentifiableUtil.getSafeValue(allowDisable, Boolean.class).booleanValue();
      }

  /**
   * Sets whether this tab may be disabled
   * @param allowDisable True if this tab may be disabled
   */
  public void setAllowDisable(Boolean allowDisable)
      {
    this.allowDisable = allowDisable;
      }

  /**
   * Returns the integration handle of the Navigation Item.
   * This relationship can be managed through NavigationItemControl.
   * @see NavigationItemControl
   * @return The Navigation Item handle this tab is associated with.
   */
  public String getNavigationItemHandle()
      {
    // TabControl treats a null or empty handle as no linked navigation item and skips the
    // navigation checks.
    return IdentifiableUtil.getSafeValue(navigationItemHandle, String.class);
      }

  /**
   * Sets the integration handle of the Navigation Item.
   * @see NavigationItemControl
   * @param navigationItemHandle - The Navigation Item handle
   */
  public void setNavigationItemHandle(String navigationItemHandle)
      {
    this.navigationItemHandle = navigationItemHandle;
      }

  /**
   * @return The position this tab is in the tab list
   */
  @Deprecated
  public int getPosition()
      {
    // Unboxes the stored position, so a Tab whose position was never set relies on getSafeValue to
    // supply a non-null Integer.
    return IdentifiableUtil.getSafeValue(position, Integer.class).intValue();
      }

  /**
   * Sets the position of this tab in the tab list.
   * @param position - The position of this tab
   */
  @Deprecated
  public void setPosition(Integer position)
      {
    this.position = position;
      }

  /**
   * @return The type of Tab, as defined in Tab.Type
   */
  public Type getType()
      {
    // Returned as is with no null guard; new objects start as HREF, but setType(null) leaves this
    // null.
    return type;
      }

  /**
   * Sets the type of Tab, as defined in Tab.Type
   * @param type - The type of Tab, as defined in Tab.Type
   */
  public void setType(Type type)
      {
    this.type = type;
      }

  /**
   * Returns this tab's URL
   * @return The url for this tab
   */
  public String getUrl()
      {
    // TabControl returns this URL for HREF tabs and for any type other than APPLICATION and
    // MODULES.
    return IdentifiableUtil.getSafeValue(url, String.class);
      }

  /**
   * Sets a custom URL for this tab.
   * It is used when the type is HREF
   * @param url The url for this tab
   */
  public void setUrl(String url)
      {
    this.url = url;
      }

  /**
   * @return Whether this tab is restricted to certain roles
   */
  @Deprecated
  public boolean getRestrictToRoles()
      {
    // Defaults to false for new objects, unlike most other flags here, which default to true.
    return IdentifiableUtil.getSafeValue(restrictToRoles, Boolean.class).booleanValue();
      }

  /**
   * Sets whether this tab is restricted to certain roles
   * @param restrict - Whether this tab is restricted to certain roles
   */
  @Deprecated
  public void setRestrictToRoles(Boolean restrict)
      {
    restrictToRoles = restrict;
      }

  /**
   * @return true if tools are available, false if they should be hidden
   */
  @Deprecated
  public boolean getIsToolsAvailable()
      {
    return IdentifiableUtil.getSafeValue(isToolsAvailable, Boolean.class).booleanValue();
      }

  /**
   * Sets whether tools are available.
   * @param isAvailable
   */
  @Deprecated
  public void setIsToolsAvailable(Boolean isAvailable)
      {
    this.isToolsAvailable = isAvailable;
      }

  /**
   * The label for this tab's tools (sub-tabs)
   * @return  The persistent tools label.
   */
  @Deprecated
  public String getPersistentToolsLabel()
      {
    return IdentifiableUtil.getSafeValue(persistentToolsLabel, String.class);
      }
  /**
   * The label for this tab's tools (sub-tabs)
   * @return the localized tools label, if available.
   */
  @Deprecated
  public String getToolsLabel()
      {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentToolsLabel());
      }

  /**
   * Sets the tool's label.
   * @param label - The tools label
   */
  @Deprecated
  public void setToolsLabel(String label)
      {
    persistentToolsLabel = label;
      }

  /**
   * @return true if links are available, false if they should be hidden
   */
  @Deprecated
  public boolean getIsLinksAvailable()
      {
    return IdentifiableUtil.getSafeValue(isLinksAvailable, Boolean.class).booleanValue();
      }

  /**
   * Sets whether links are available (showing this tab's links) or not
   * @param isAvailable
   */
  @Deprecated
  public void setIsLinksAvailable(Boolean isAvailable)
      {
    this.isLinksAvailable = isAvailable;
      }

  /**
   * The label for this tab's links (sub-tabs)
   * @return  The persistent links label.
   */
  @Deprecated
  public String getPersistentLinksLabel()
      {
    return IdentifiableUtil.getSafeValue(persistentLinksLabel, String.class);
      }
  /**
   * The label for this tab's links (sub-tabs)
   * @return the localized links label, if available.
   */
  @Deprecated
  public String getLinksLabel()
      {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentLinksLabel());
      }

  /**
   * Sets the link's label.
   * @param label - The links label
   */
  @Deprecated
  public void setLinksLabel(String label)
      {
    persistentLinksLabel = label;
      }

  /**
   * @return true if search is available, false if it should be hidden
   */
  @Deprecated
  public boolean getIsSearchAvailable()
      {
    // Search starts hidden for new objects, while tools, links and sponsors start visible.
    return IdentifiableUtil.getSafeValue(isSearchAvailable, Boolean.class).booleanValue();
      }

  /**
   * @param isAvailable - Should search be available for users of this tab.
   */
  @Deprecated
  public void setIsSearchAvailable(Boolean isAvailable)
      {
    this.isSearchAvailable = isAvailable;
      }

  /**
   * The label for this tab's search
   * @return The persistent search label
   */
  @Deprecated
  public String getPersistentSearchLabel()
      {
    return IdentifiableUtil.getSafeValue(persistentSearchLabel, String.class);
      }

  /**
   * The label for this tab's search
   * @return The search label.
   */
  @Deprecated
  public String getSearchLabel()
      {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentSearchLabel());
      }

  /**
   * Sets the label for this tab's search.
   *
   * @param label - The search label.
   */
  @Deprecated
  public void setSearchLabel(String label)
      {
    persistentSearchLabel = label;
      }

  /**
   * @return true if sponsors are available, false if they should be hidden
   */
  @Deprecated
  public boolean getIsSponsorsAvailable()
      {
    return IdentifiableUtil.getSafeValue(isSponsorsAvailable, Boolean.class).booleanValue();
      }

  /**
   * @param isAvailable
   */
  @Deprecated
  public void setIsSponsorsAvailable(Boolean isAvailable)
      {
    this.isSponsorsAvailable = isAvailable;
      }

  /**
   * The label for this tab's sponsors information
   * @return  The persistent sponsors label.
   */
  @Deprecated
  public String getPersistentSponsorsLabel()
      {
    return IdentifiableUtil.getSafeValue(persistentSponsorsLabel, String.class);
      }

  /**
   * The label for this tab's sponsors information
   * @return The localized sponsor's label.
   */
  @Deprecated
  public String getSponsorsLabel()
      {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentSponsorsLabel());
      }

  /**
   * Sets the label for this tab's sponsors.
   * @param label The label used for this tab's sponsor area.
   */
  @Deprecated
  public void setSponsorsLabel(String label)
      {
    persistentSponsorsLabel = label;
      }

  public String getShortName()
      {
    return IdentifiableUtil.getSafeValue(shortName, String.class);
      }

  /**
   * @param shortName
   */
  public void setShortName(String shortName)
      {
    this.shortName = shortName;
      }

  /**
   * @return The external reference of this object
   */
  public String getExtRef()
      {
    return IdentifiableUtil.getSafeValue(extRef, String.class);
      }

  /**
   * @param extRef - The external reference
   */
  public void setExtRef(String extRef)
      {
    this.extRef = extRef;
      }

  /**
   * Used to determine if this is the administration tab
   *
   * @return true if this is THE administration tab
   */
  public boolean isAdminTab()
      {
    // Matches only the exact ext_ref "system_admin"; TabControl also checks navigation item access
    // for this tab whatever its type.
    return SYSTEM_ADMIN.equals(getExtRef());
      }



  @Override
  public DataType getDataType()
      {
    return DATA_TYPE;
      }

  @Deprecated
  public String getCourseSearchLabel()
      {
    return IdentifiableUtil.getSafeValue(courseSearchLabel, String.class);
      }

  @Deprecated
  public void setCourseSearchLabel(String courseSearchLabel)
      {
    this.courseSearchLabel = courseSearchLabel;
      }

  @Deprecated
  public boolean getIsCourseSearchAvailable()
      {
    // This field has no initializer, so a new Tab relies on getSafeValue for a non-null value
    // before unboxing.
    return IdentifiableUtil.getSafeValue(isCourseSearchAvailable, Boolean.class).booleanValue();
      }

  @Deprecated
  public void setCourseSearchAvailable(Boolean isCourseSearchAvailable)
      {
    this.isCourseSearchAvailable = isCourseSearchAvailable;
      }

  /**
   * @return The scope of this tab
   */
  public Scope getScope()
      {
    // New objects start with SYSTEM scope; the matching course or user id is expected only for
    // COURSE or PERSONAL scope.
    return scope;
      }

  /**
   * Sets the scope for this tab
   * @param scope
   */
  public void setScope(Scope scope)
      {
    this.scope = scope;
      }

  /**
   * If this tab is scoped at the course level, return the course id
   *
   * @return the course ID or null
   */
  public Id getCourseId()
      {
    return IdentifiableUtil.getSafeValue(courseId, Id.class);
      }

  /**
   * If this is a course-level tab, the course ID
   *
   * @param courseId The course ID
   */
  public void setCourseId(Id courseId)
      {
    this.courseId = courseId;
      }

  /**
   * If this is a personal tab, user ID
   * @return the user ID
   */
  public Id getUserId()
      {
    // Returned directly without getSafeValue, unlike getCourseId, so an unset id comes back as
    // null.
    return userId;
      }

  /**
   * If this is a personal tab, user ID
   *
   * @param userId See above.
   */
  public void setUserId(Id userId)
      {
    this.userId = userId;
      }

  /**
   *
   * @return the page header or null
   */
  public FormattedText getPageHeader()
      {
    // Returned directly and may be null; TitleType chooses whether the label or this header serves
    // as the title.
    return page_header;
      }

  /**
   * Sets the page header for the tab
   * @param pageHeader
   */
  public void setPageHeader(FormattedText pageHeader)
      {
    page_header = pageHeader;
      }

  /**
   * Determines behavior of the tab label.
   * @return the title type
   */
  public TitleType getTitleType()
      {
    return title_type;
      }

  /**
   * Sets behavior of the tab label
   *
   * @param type The title type
   */
  public void setTitleType(TitleType type)
      {
    title_type = type;
      }

  /**
   * Every mapped field below is named after its database column in the "tab" table; changing a
   * column name breaks loading and saving.
   */
  @Column(value="type", multiByte=true)
  private Type type = Type.HREF;
  @Column("enabled_ind")
  private Boolean isEnabled = true;
  @Column(value="short_name", multiByte=true)
  private String shortName = null;
  @Column(value="label", multiByte=true)
  private String persistentLabel;
  @Column(value="url", multiByte=true)
  private String url = null;

  @Deprecated
  @Column("position")
  private Integer position = null;
  @Column(value="internal_handle", multiByte=true)
  private String navigationItemHandle = null;
  @Deprecated
  @Column("tools_avl_ind")
  private Boolean isToolsAvailable = true;
  @Deprecated
  @Column("links_avl_ind")
  private Boolean isLinksAvailable = true;
  @Deprecated
  @Column("search_avl_ind")
  private Boolean isSearchAvailable = false;
  @Deprecated
  @Column("sponsors_avl_ind")
  private Boolean isSponsorsAvailable = true;
  @Deprecated
  @Column(value="tools_label", multiByte=true)
  private String persistentToolsLabel = null;
  @Deprecated
  @Column(value="links_label", multiByte=true)
  private String persistentLinksLabel = null;
  @Deprecated
  @Column(value="search_label", multiByte=true)
  private String persistentSearchLabel = null;
  @Deprecated
  @Column(value="sponsors_label", multiByte=true)
  private String persistentSponsorsLabel = null;
  @Column("allow_delete")
  private Boolean allowDelete = true;
  @Column("allow_disable")
  private Boolean allowDisable = true;
  @Deprecated
  @Column("restrict_to_roles")
  private Boolean restrictToRoles = false;
  @Column(value="ext_ref", multiByte=true)
  private String extRef = null;
  @Deprecated
  @Column("course_search_avl_ind")
  private Boolean isCourseSearchAvailable;
  @Deprecated
  @Column(value="course_search_label", multiByte=true)
  private String courseSearchLabel;
  @Column(value="scope", multiByte=true)
  private Scope scope = Scope.SYSTEM;

  /**
   * Refers to a Course row; used for course-scoped tabs.
   */
  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id courseId;

  /**
   * Refers to a User row; used for personal tabs.
   */
  @Column("users_pk1")
  @RefersTo(User.class)
  private Id userId;

  /** A header that could be placed on the tab's main area */
  @Column(
      value = {"page_header", "page_header_format_type"},
      multiByte = true,
      lob = true)
  private FormattedText page_header;

  /**
   * Defaults to LABEL, so the title comes from the label unless this is changed.
   */
  @Column(value="title_type", multiByte=true)
  private TitleType title_type = TitleType.LABEL;
}
