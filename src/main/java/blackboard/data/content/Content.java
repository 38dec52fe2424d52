package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.base.BbList;
import blackboard.base.FormattedText;
import blackboard.data.Available;
import blackboard.data.BbObject;
import blackboard.data.Positionable;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.impl.ContentUnmarshallingPostProcessing;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.service.ValidatorFactory;

import java.util.Calendar;
import java.util.List;

/**
 * This is the superclass of all Content types like Item, Unit, Lesson, etc.
 * 
 */
public class Content extends BbObject implements Available, Positionable
{
  /**
   * Shared type for every Content; it is not final, so reassigning it would change getDataType for
   * all instances.
   */
  public static DataType DATA_TYPE = new DataType(Content.class);

  /**
   * Bundle name that getTitle uses to look up a localized title from the stored title.
   */
  public static final String RESOURCE_BUNDLE = "design_template_item";

  /**
   * Construct default attributes.
   */
  public Content()
  {
    // New content defaults to the Item handler; getBody reads this handler to decide whether to
    // trim assignment internals.
    _bbAttributes.setString("ContentHandler", ContentHandlerInfo.Item
        .getHandle());
    _bbAttributes.setBbEnum("RenderType", RenderType.REGULAR);
    // -1 means the item has not yet been placed in its parent's order.
    _bbAttributes.setInteger("Position", -1);
    // Six-digit hex color; the getter's length limit is 10 characters.
    _bbAttributes.setString("TitleColor", "000000");
    _bbAttributes.setString("MainData", null);
    _bbAttributes.setBbEnum("TextFormat", FormattedText.Type.DEFAULT);
    _bbAttributes.setString("OfflineName", null);
    _bbAttributes.setString("OfflinePath", null);
    _bbAttributes.setCalendar("StartDate", null);
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setCalendar("EndDate", null);
    _bbAttributes.setBoolean("IsLesson", false);
    _bbAttributes.setBoolean("IsSequential", false);
    _bbAttributes.setBoolean("LaunchInNewWindow", false);
    _bbAttributes.setBoolean("IsTracked", false);
    _bbAttributes.setBoolean("Folder", false);
    _bbAttributes.setBoolean("IsDescribed", false);
    _bbAttributes.setBoolean("IsFromCartridge", false);
    _bbAttributes.setBoolean("IsAvailable", true);
    _bbAttributes.setBoolean("IsGroupContent", false);
    _bbAttributes.setBoolean("IsReviewable", false);
    _bbAttributes.setBbEnum("ViewMode", ContentView.DEFAULT);
    _bbAttributes.setString("Url", null);
    _bbAttributes.setBoolean("AllowGuests", true);
    _bbAttributes.setBoolean("AllowObservers", true);
    _bbAttributes.setString("Title", (null));
    _bbAttributes.setId("ParentId", Id.UNSET_ID);
    // New objects are stamped with the data format version the unmarshalling step expects, so they
    // are not treated as old-format data.
    _bbAttributes.setInteger("DataVersion", ContentUnmarshallingPostProcessing.EXPECTED_VERSION);    
    _bbAttributes.setBbObject("ContentStatus", null);
    _bbAttributes.setBbObject("Metadata");
    
    // Created fresh per instance so that added or removed files are never shared between content
    // objects.
    _contentFiles = new BbList<ContentFile>();
    _removedFiles = new BbList<Id>();
  }
  
  /**
   * The course ID associated with this content.
   * @return The id of the course this content belongs to.
   */
  public Id getCourseId()
  {
    return _bbAttributes.getId("CourseId");
  }
  
  /**
   * Set the course id.
   * @param iCourseId The course id.
   */
  public void setCourseId(Id iCourseId)
  {
    _bbAttributes.setId("CourseId", iCourseId);
  }

  /**
   * Get the id of the parent item.
   * @return The id of the parent item.
   */
  public Id getParentId()
  {
    return _bbAttributes.getSafeId("ParentId");
  }
  
  /**
   * Set the parent id.
   * @param iParentId The parent id.
   */
  public void setParentId(Id iParentId)
  {
    _bbAttributes.setId("ParentId", iParentId);
  }
  
  /**
   * Gets the persistent title.
   * @return the persisted title.
   */
  public String getPersistentTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }
  
  /**
   * The max length of the title of the row (max 333 chars)
   * @return the unformatted title of this content row.
   */
  @Length(max = 333, message = "title.length")
  public String getTitle()
  {
    // delegate
    return LocalizationUtil.getBundleString(Content.RESOURCE_BUNDLE,
        getPersistentTitle());
  }

  /**
   * Sets the unformatted title of this content row.
   * @param strTitle the title.
   */
  public void setTitle(String strTitle)
  {
    // delegate
    _bbAttributes.setString("Title", strTitle);
  }

  /**
   * This is the text body of the content object.
   * @return A <code>FormattedText</code> item of the body content
   */
  public FormattedText getBody()
  {
    // Only Assignment content has its stored body trimmed; the handler is compared ignoring case.
    if (ContentHandlerInfo.Assignment.getHandle()
        .equalsIgnoreCase(getContentHandler()))
    {
      return getRealBody();
    }
    else
    {
      return new FormattedText(_bbAttributes.getSafeString("MainData"),
          (FormattedText.Type) _bbAttributes.getBbEnum("TextFormat"));
    }
  }
  
  /**
   * Sets the body.
   * @param text
   */
  public void setBody(FormattedText text)
  {
    // A null text argument throws NullPointerException here, before anything is stored.
    _bbAttributes.setString("MainData", text.getText());
    _bbAttributes.setBbEnum("TextFormat", text.getType());
  }
  
  /**
   * gets the user entered body_
   * @return formatted text for body
   */
  private FormattedText getRealBody()
  {
    FormattedText body = new FormattedText(_bbAttributes.getSafeString("MainData"),
      (FormattedText.Type) _bbAttributes.getBbEnum("TextFormat"));
    // Trims the body at the internal marker so a caller never sees what follows it.
    String sBody = removeInternalArtifacts(body.getText());
    return new FormattedText(sBody, body.getType());
  }

  @Length(max = 10, message = "titlecolor.length")
  public String getTitleColor()
  {
    return _bbAttributes.getSafeString("TitleColor");
  }

  /**
   * Sets the color for the title of this content row.
   * @param strTitleColor the title color.
   */
  public void setTitleColor(String strTitleColor)
  {
    // delegate
    _bbAttributes.setString("TitleColor", strTitleColor);
  }

  /**
   * Retrieves whether or not this content row is available.
   * @return true if available; false if not available.
   */
  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable");
  }

  /**
   * Set the availablity.
   * 
   * @param bIsAvailable true is available; false if not available.
   */
  public void setIsAvailable(boolean bIsAvailable)
  {
    _bbAttributes.setBoolean("IsAvailable", bIsAvailable);
  }

  /**
   * Set the "group content" flag.
   * 
   * @param bIsGroupContent set whether of not this content is group content.
   */
  public void setIsGroupContent(boolean bIsGroupContent)
  {
    _bbAttributes.setBoolean("IsGroupContent", bIsGroupContent);
  }

  /**
   * Retrieve the group content flag.
   * @return true if group content; false if not.
   */
  public boolean getIsGroupContent()
  {
    return _bbAttributes.getSafeBoolean("IsGroupContent");
  }

  /**
   * Get the view content.
   * @return the view content options (icon, text, or icon and text)
   */
  public ContentView getViewMode()
  {
    return (ContentView) _bbAttributes.getBbEnum("ViewMode");
  }

  /**
   * Set the view content options (icon, text, or icon and text)
   * @param eViewContent the view content.
   */
  public void setViewMode(ContentView eViewContent)
  {
    _bbAttributes.setBbEnum("ViewMode", eViewContent);
  }

  /**
   * Get the flag that indicates if this content row is from a cartridge.
   * @return true if the content is from a cartridge; false if not.
   */
  public boolean getIsFromCartridge()
  {
    return _bbAttributes.getSafeBoolean("IsFromCartridge");
  }

  /**
   * Set the flag representing if this content row came from a cartridge.
   * @param bIsFromCartridge the flag.
   */
  public void setIsFromCartridge(boolean bIsFromCartridge)
  {
    _bbAttributes.setBoolean("IsFromCartridge", bIsFromCartridge);
  }

  /**
   * Get the flag that indicates if this content row is tracked.
   * @return true if the content is tracked; false is not.
   */
  public boolean getIsTracked()
  {
    return _bbAttributes.getSafeBoolean("IsTracked");
  }

  /**
   * Set the tracked flag.
   * @param bIsTracked the tracking flag.
   */
  public void setIsTracked(boolean bIsTracked)
  {
    _bbAttributes.setBoolean("IsTracked", bIsTracked);
  }

  /**
   * Get whether this content is reviewable
   * 
   * @return true if the content is reviewable; false if not
   */
  public boolean getIsReviewable() {
    return _bbAttributes.getSafeBoolean("IsReviewable");
  }

  /**
   * Set the reviewable flag
   * 
   * @param bIsReviewable the reviewable flag.
   */
  public void setIsReviewable(boolean bIsReviewable) {
    _bbAttributes.setBoolean("IsReviewable", bIsReviewable);
  }

  /**
   * Retrieves whether this content row is described.
   * @return true if described; false if not
   */
  public boolean getIsDescribed()
  {
    // delegate
    return _bbAttributes.getSafeBoolean("IsDescribed");
  }

  /**
   * Set flag whether or not this content row is described.
   * @param bIsDescribed the describe value.
   */
  public void setIsDescribed(boolean bIsDescribed)
  {
    // delegate
    _bbAttributes.setBoolean("IsDescribed", bIsDescribed);
  }

  /**
   * Retrieves the offline name (255 chars max).
   * @return the offline name value
   */
  @Length(max = 255, message = "offlinename.length")
  public String getOfflineName()
  {
    return _bbAttributes.getSafeString("OfflineName");
  }

  /**
   * Sets the offline name (255 chars max)
   * @param strOfflineName the offline name value to set.
   */
  public void setOfflineName(String strOfflineName)
  {
    // delegate
    _bbAttributes.setString("OfflineName", strOfflineName);
  }

  /**
   * Retrieves the offline path (255 chars max).
   * @return the offline pth value
   */
  @Length(max = 255, message = "offlinepath.length")
  public String getOfflinePath()
  {
    return _bbAttributes.getSafeString("OfflinePath");
  }

  /**
   * Sets the offline path (255 chars max).
   * @param strOfflinePath the offline path value to set.
   */
  public void setOfflinePath(String strOfflinePath)
  {
    // delegate
    _bbAttributes.setString("OfflinePath", strOfflinePath);
  }

  /**
   * @return the POSITION db value.
   */
  public int getPosition()
  {
    return _bbAttributes.getSafeInteger("Position");
  }

  /**
   * Sets the POSITION.
   * @param nPos the position.
   */
  public void setPosition(int nPos)
  {
    // delegate
    _bbAttributes.setInteger("Position", nPos);
  }

  /**
   * Retrieves the folder status.
   * @return true if folder (has children); false if not.
   */
  public boolean getIsFolder()
  {
    return _bbAttributes.getSafeBoolean("Folder");
  }

  /**
   * Sets the folder status.
   * @param isFolder true if folder (has children); false if not.
   */
  public void setIsFolder(boolean isFolder)
  {
    // delegate
    _bbAttributes.setBoolean("Folder", isFolder);
  }

  /**
   * Retrieves whether this content representes a lesson.
   * @return true if represents a lesson; false if not.
   */
  public boolean getIsLesson()
  {
    return _bbAttributes.getSafeBoolean("IsLesson");
  }

  /**
   * Set the lesson flag.
   * @param isLesson true represents a lesson; false not a lesson.
   */
  public void setIsLesson(boolean isLesson)
  {
    // delegate
    _bbAttributes.setBoolean("IsLesson", isLesson);
  }

  /**
   * Retrieve whether the children of this content row are represented as a
   * sequence.
   * @return true sequential; false if not.
   */
  public boolean getIsSequential()
  {
    return _bbAttributes.getSafeBoolean("IsSequential");
  }

  /**
   * Set the sequential flag.
   * @param sequential if true, the children of this row represent a sequence.
   * if false, the children of this row do not represent a sequence.
   */
  public void setIsSequential(boolean sequential)
  {
    // delegate
    _bbAttributes.setBoolean("IsSequential", sequential);
  }

  /**
   * Retrieves whether or not this content row sholud open in a new window.
   * @return true if it should open in a new window; false if should not.
   */
  public boolean getLaunchInNewWindow()
  {
    return _bbAttributes.getSafeBoolean("LaunchInNewWindow");
  }

  /**
   * Sets whether this content row should open in a new window.
   * @param newWindow set to true if it should open in a new window; false if
   * should not.
   */
  public void setLaunchInNewWindow(boolean newWindow)
  {
    // delegate
    _bbAttributes.setBoolean("LaunchInNewWindow", newWindow);
  }

  /**
   * Retrieves the URL (max 1024 chars) for this content row.
   * @return the URL.
   */
  @Length(max = 1024, message = "url.length")
  public String getUrl()
  {
    // delegate
    return _bbAttributes.getSafeString("Url");
  }

  /**
   * Sets the URL (must be less than or 1024 chars).
   * @param strUrl the URL(must be less than or 1024 chars).
   */
  public void setUrl(String strUrl)
  {
    // delegate
    _bbAttributes.setString("Url", strUrl);
  }

  /**
   * Retrieves whether guests can view this content row.
   * @return true if allowed; false if not.
   */
  public boolean getAllowGuests()
  {
    // delegate
    return _bbAttributes.getSafeBoolean("AllowGuests");
  }

  /**
   * Sets whether guests can view this content row.
   * @param bAllowGuests the allowed guests.
   */
  public void setAllowGuests(boolean bAllowGuests)
  {
    // delegate
    _bbAttributes.setBoolean("AllowGuests", bAllowGuests);
  }

  /**
   * whether observers can view this content row.
   * @return true if allowed; otherwise false.
   */
  public boolean getAllowObservers()
  {
    return _bbAttributes.getSafeBoolean("AllowObservers");
  }

  /**
   * Set the observers allowed for this content row.
   * @param bAllowObservers the allowed observers.
   */
  public void setAllowObservers(boolean bAllowObservers)
  {
    // delegate
    _bbAttributes.setBoolean("AllowObservers", bAllowObservers);
  }

  /**
   * Retrive the start date/time.
   * @return the start date.
   */
  public Calendar getStartDate()
  {
    return _bbAttributes.getCalendar("StartDate");
  }

  /**
   * Set the start date/time.
   * @param cal the start date.
   */
  public void setStartDate(Calendar cal)
  {
    _bbAttributes.setCalendar("StartDate", cal);
  }

  /**
   * Retrive the end date/time.
   * @return the end date.
   */
  public Calendar getEndDate()
  {
    return _bbAttributes.getCalendar("EndDate");
  }

  /**
   * Set the end date/time.
   * @param cal the end date.
   */
  public void setEndDate(Calendar cal)
  {
    _bbAttributes.setCalendar("EndDate", cal);
  }

  /**
   * Retrieve the share render type (reg, file, link, or url).
   * 
   * @see RenderType
   * @return the render type value.
   */
  public RenderType getRenderType()
  {
    return (RenderType) _bbAttributes.getBbEnum("RenderType");
  }

  /**
   * Set the share render type (reg, file, link, or url).
   * 
   * @param eRenderType the render type.
   * @see RenderType
   */
  public void setRenderType(RenderType eRenderType)
  {
    // delegate
    _bbAttributes.setBbEnum("RenderType", eRenderType);
  }

  @Length(max = 65, message = "contenthandler.length")
  public String getContentHandler()
  {
    return _bbAttributes.getSafeString("ContentHandler");
  }
  
  public void setContentHandler(String handler) {
    _bbAttributes.setString("ContentHandler", handler);
  }
  
  /**
   * Get the content status
   * 
   * @return the content status
   */
  public ContentStatus getContentStatus() {
    return (ContentStatus) _bbAttributes.getBbObject("ContentStatus");
  }
  
  /**
   * Set the content status
   * 
   * @param status
   */
  public void setContentStatus(ContentStatus status) {
    _bbAttributes.setBbObject("ContentStatus", status);
  }
  
  /**
   * Adds a content file to this content item.
   * @param cf the content file to add.
   */
  public void addContentFile(ContentFile cf)
  {
    // Stamps the file with this item's id; if this item is not saved yet, the file gets whatever
    // id it has now, possibly unset.
    cf.setContentId(getId());
    _contentFiles.add(cf);
  }
  
  /**
   * Returns the list of ids that belong to content files removed from this content object.
   * @return the list of ids that belong to content files removed from this content object.
   */
  public BbList<Id> getRemovedFiles() {
      return _removedFiles;
  }
  
  /**
   * Remove a content file from this content item
   * @param cf content file to remove
   */
  public void removeContentFile(ContentFile cf) {
      // Matches on the file's id, not on the object itself, so an equal-id copy removes the stored
      // entry.
      this.removeContentFile(cf.getId());
  }
  
  /**
   * Removes a content file from this content item
   * @param id ID of content file to remove
   */
  public void removeContentFile(Id id) {
      //search the list of files for a file with the specified id.
      ContentFile file = null;
      for(int i=0; i<_contentFiles.size(); i++) {
          file = (ContentFile)_contentFiles.get(i);
          // Removes the first match only; if no file has this id, the removed list is left
          // unchanged.
          if(file.getId().equals(id)) {
              _contentFiles.remove(i);
              // Recorded so that saving can delete the file's persisted row, which dropping it
              // from the list alone would not do.
              _removedFiles.add(id);
              break;
          }
      }
  }

  /**
   * returns the list of associated content files.
   * @return the list of content files.
   */
  public BbList<ContentFile> getContentFiles()
  {
    return _contentFiles;
  }

  /**
   * Visits depth-first: enter the item, recurse into each child in order, then leave the item.
   * Each visitContent is paired with a leaveContent.
   */
  public final static void traverseContent(ContentVisitor visitor, Content item)
  {
    // visit the current item.
    visitor.visitContent(item);

    // if the item is a folder we need to enumerate
    // and visit all of the children
    if (item instanceof Folder)
    {
      // access the children and visit each in turn
      List<Content> children = ((Folder) item).getChildren();
      // The size is read once, so the children list must not change during the walk.
      int len = children.size();
      for (int i = 0; i < len; i++)
      {
        traverseContent(visitor, (Content) children.get(i));
      }
    }

    // leave the current item.
    visitor.leaveContent(item);
  }

  /**
   * Prints the subtree rooted at this item using the debug visitor.
   */
  public final void printTree()
  {
    traverseContent(new DebugContentVisitor(), this);
  }
  
  private BbList<ContentFile> _contentFiles = null;
  private BbList<Id> _removedFiles = null;


  /**
   * this class defines the render display type for this content item (non
   * folder).
   */
  public static final class RenderType extends BbEnum
  {

    /** BbEnum value of REG.*/
    public static final RenderType REGULAR = new RenderType("REG");
    /** BbEnum value of FILE. */
    public static final RenderType FILE = new RenderType("FILE");
    /** BbEnum value of LINK. */
    public static final RenderType LINK = new RenderType("LINK");
    /** BbEnum value of URL. */
    public static final RenderType URL = new RenderType("URL");
    /** BbEnum value of REGULAR. */
    public static final RenderType DEFAULT = (RenderType) defineDefault(REGULAR);

    /**
     * ctor.
     */
    private RenderType(String enumRenderType)
    {
      super(enumRenderType);
    }

    /**
     * Returns the values.
     * @return the values
     */
    public static RenderType[] getValues()
    {
      return (RenderType[]) BbEnum.getValues(RenderType.class);
    }

    /**
     * Gets the render type from a String.
     * @param externalString the externalString to convert into a render type.
     * @return the render type
     * @throws IllegalArgumentException if there is no render type for the
     * external type.
     */
    public static RenderType fromExternalString(String externalString)
        throws IllegalArgumentException
    {
      // Accepts the stored strings REG, FILE, LINK and URL; the constant named REGULAR is stored
      // as "REG".
      return (RenderType) BbEnum.fromExternalString(externalString,
          RenderType.class);
    }
  }

  /**
   * Controls whether the item shows an icon, text, or both; the default is text plus icon.
   */
  public static final class ContentView extends BbEnum
  {
    /** BbEnum value of ICON_ONLY. */
    public static final ContentView ICON_ONLY = new ContentView("ICON_ONLY");
    /** BbEnum value of TEXT_ONLY. */
    public static final ContentView TEXT_ONLY = new ContentView("TEXT_ONLY");
    /** BbEnum value of TEXT_ICON_ONLY. */
    public static final ContentView TEXT_ICON_ONLY = new ContentView(
        "TEXT_ICON_ONLY");
    /** BbEnum default value of TEXT_ICON_ONLY. */
    public static final ContentView DEFAULT = (ContentView) defineDefault(TEXT_ICON_ONLY);

    private ContentView(String enumContentView)
    {
      super(enumContentView);
    }

    /**
     * get all possible values of ViewContent
     * @return an array of all possible ViewContent.
     */
    public static ContentView[] getValues()
    {
      return (ContentView[]) BbEnum.getValues(ContentView.class);
    }

    /**
     * convert the external string(from a column) to ViewContent.
     * @param externalString the external string.
     * @return the internal ViewContent.
     * @throws IllegalArgumentException if there is no corresponding ViewContent
     * for the external string.
     */
    public static ContentView fromExternalString(String externalString)
        throws IllegalArgumentException
    {
      return (ContentView) BbEnum.fromExternalString(externalString,
          ContentView.class);
    }
  }
  
  /**
   * validate this object.
   */  
  @Override
  public void validate()
      throws ValidationException
  {
    ValidationException ve =
        new ValidationException();
        ConstraintViolation[] violations =
            ValidatorFactory.getInstance().validate(this);

        // Every length-constraint violation from the getter annotations, such as a title over 333
        // characters, is reported under the "maxlength" key.
        ve.addConstraintViolations("maxlength",
            violations,
            getDataValidationBundle());
        
        //validate the dates.
        Calendar calStartDate = (Calendar)_bbAttributes.getCalendar( "StartDate" );
        Calendar calEndDate = (Calendar)_bbAttributes.getCalendar( "EndDate" );
        
        if( calStartDate != null && calEndDate != null)
        {
            // Equal start and end dates pass; only a start strictly after the end warns. A missing
            // date on either side skips the check.
            if( calStartDate.after( calEndDate ))
            {
              ve.addWarning(
                new ValidationWarning( 
                  getDataValidationBundle().getString( "invalid.dates" ),
                  getDataValidationBundle().getString( "dates.order" )));
            }
        }
        // Throws only when warnings were added, so a valid object returns normally.
        if (ve.getWarnings().size() > 0)
        {
          throw ve;
        }
  }

  /**
   * get the bunble in which constraints property messages are found.
   * @return <code>BbResourceBundle</code> is the data_validation bundle.
   */
  private BbResourceBundle getDataValidationBundle()
  {
    return BundleManagerFactory.getInstance().getBundle("data_validation");
  }
  
  /**
   * holder for the datatype.
   * @return the data type
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  /**
   * Returns the gradebook item.
   * 
   * @return the item
   */
  public GradableItem getGradebookItem()
  {
    // Loaded on first use and cached.
    if( _gradebookItem != null )
    {
        return _gradebookItem;
    }
    // A null result is not cached, so content with no gradebook item queries again on every call;
    // the cache is never cleared when the id changes.
    _gradebookItem = GradableItemDAO.get().loadByContentId( getId() );
    return _gradebookItem; 
  }

  /**
   * @return the folder this item is in, or null for an item at the top of the course
   */
  public Content getParent() throws PersistenceException
  {
    if (!getParentId().isSet())
    {
      return null;
    }
    return ContentDbLoader.Default.getInstance().loadById(getParentId());
  }

  /**
   * @return whether the item is a blank page
   */
  public boolean getIsBbPage()
  {
    return ContentHandlerInfo.BlankPage.getHandle().equals(getContentHandler());
  }

  /**
   * Whether the item can be seen by students: it and every folder above it must be available and
   * within their start and end dates.
   */
  public ContentVisibility getHierarchyVisibility()
  {
    try
    {
      Calendar now = Calendar.getInstance();
      List<Content> path = ContentDbLoader.Default.getInstance().loadContentPath(getId());
      path.add(this);
      for (Content c : path)
      {
        if (!c.getIsAvailable() || (c.getStartDate() != null && c.getStartDate().after(now))
            || (c.getEndDate() != null && c.getEndDate().before(now)))
        {
          return ContentVisibility.HIDDEN;
        }
      }
      return ContentVisibility.VISIBLE;
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * Whether an item is visible within its folder hierarchy.
   */
  public enum ContentVisibility
  {
    VISIBLE, HIDDEN
  }

  /**
   * Removes the internal artifacts located inside a stored assignment body
   * @param text
   *          the text to sanitize
   * @return the body text minus the internals
   */
  public static String removeInternalArtifacts( String text )
  {
    // Everything from this marker onward is removed. For example, "Intro<!--BB ASSIGNMENT
    // INTERNALS: SKIP REST-->x" becomes "Intro".
    int i = text.indexOf( "<!--BB ASSIGNMENT INTERNALS: SKIP REST-->" );
    if( i >= 0 )
    {
      return text.substring( 0, i );
    }
    return text;
  }
  
  private GradableItem _gradebookItem;
}
