package blackboard.data.course;

import blackboard.base.BbEnum;
import blackboard.base.GenericFieldFilter;
import blackboard.base.ListFilter;
import blackboard.data.Available;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.registry.Registry;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseCourseDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.term.Term;
import blackboard.platform.term.TermManagerFactory;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.service.ValidatorFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Course data lives in the attribute map inherited from BbObject. The constructor must register
 * every key so that getters find a default value.
 */
public class Course extends BbObject implements Available
{
  public static final DataType DATA_TYPE = new DataType(Course.class);
  @Deprecated
  public static final DataType COURSE_DATA_TYPE = DATA_TYPE;
  /**
   * Matches any one character outside letters, digits, underscore, dash and dot. validate uses it
   * to reject course ids.
   */
  private static final Pattern COURSE_ID_PATTERN = Pattern.compile("[^0-9a-zA-Z_\\-\\.]");


  /**
   * create a new Course with default values assigned
   */
  public Course()
  {
    // default values
    _bbAttributes.setId("ButtonStyleId", Id.UNSET_ID);
    _bbAttributes.setId("CartridgeId", Id.UNSET_ID);
    _bbAttributes.setId("ClassificationId", Id.UNSET_ID);
    _bbAttributes.setId("DataSourceId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setString("CourseId", null);
    _bbAttributes.setString("Description", null);

    _bbAttributes.setBoolean("IsLocaleEnforced", false);
    _bbAttributes.setString("Locale", null);
    
    _bbAttributes.setInteger("RowStatus", 0);
    _bbAttributes.setString("BatchUid", null);

    _bbAttributes.setBbEnum("EnrollmentType", Enrollment.DEFAULT);

    _bbAttributes.setBbEnum("DurationType", Duration.DEFAULT);
    _bbAttributes.setBbEnum("PaceType", Pace.DEFAULT);
    _bbAttributes.setBbEnum("ServiceLevelType", ServiceLevel.DEFAULT);
    _bbAttributes.setLong("AbsoluteLimit", 0);
    _bbAttributes.setLong("SoftLimit", 0);
    _bbAttributes.setLong("UploadLimit", 0);
    _bbAttributes.setCalendar("StartDate", null);
    _bbAttributes.setCalendar("EndDate", null);
    _bbAttributes.setCalendar("EnrollmentStartDate", null);
    _bbAttributes.setCalendar("EnrollmentEndDate", null);
    _bbAttributes.setInteger("NumDaysOfUse", 0);
    _bbAttributes.setFloat("Fee", 0);
    _bbAttributes.setString("EnrollmentAccessCode", null);
    // Each course starts with its own empty BbFile instead of null.
    _bbAttributes.setObject("BannerImageFile", new BbFile());
    _bbAttributes.setString("InstitutionName", null);
    _bbAttributes.setBbEnum("NavStyle", NavStyle.DEFAULT);
    _bbAttributes.setString("NavColorFg", null);
    _bbAttributes.setString("NavColorBg", null);
    _bbAttributes.setBoolean("IsNavCollapsible", true);
    _bbAttributes.setId("CourseThemeId", Id.UNSET_ID);
    _bbAttributes.setLong("AssessmentUpgradeVersion", 0);
    _bbAttributes.setBoolean("AllowGuests", false);

// ALL courses have Show in Catalog = TRUE by default    
    _bbAttributes.setBoolean("ShowInCatalog", true);


// ALL courses have IsLockedOut = FALSE by default
    _bbAttributes.setBoolean("IsLockedOut", false);
    _bbAttributes.setBoolean("HonorTermAvailability", false);
    _bbAttributes.setBbEnum("UltraStatus", UltraStatus.DEFAULT);
    _bbAttributes.setBbEnum("CourseViewOption", CourseViewOption.DEFAULT);

// ALL courses have hasDescriptionPage='N' by default
    _bbAttributes.setBoolean("HasDescriptionPage", false);
    
// ALL courses are Available = TRUE by default
    _bbAttributes.setBoolean("IsAvailable", true);

// ALL courses are AllowObservers = FALSE by default
    _bbAttributes.setBoolean("AllowObservers", false);
    
    _bbAttributes.setBbEnum("DefaultContentView", ContentView.DEFAULT);

    _bbAttributes.setBbObject("ButtonStyle");
    _bbAttributes.setBbObject("Cartridge");
    _bbAttributes.setBbObject("Classification");
    _bbAttributes.setObject("Registry");
    
    // Each course gets its own list, so instructors added to one course are not shared by another.
    _bbAttributes.setObject("Instructors", new ArrayList());
    _bbAttributes.setString("SourcedidSource", null);
  }

  public Id getButtonStyleId()
  {
    return _bbAttributes.getSafeId("ButtonStyleId");
  }

  public void setButtonStyleId(Id iButtonStyleId)
  {
    _bbAttributes.setId("ButtonStyleId", iButtonStyleId);
  }

  public Id getCartridgeId()
  {
    return _bbAttributes.getSafeId("CartridgeId");
  }

  public void setCartridgeId(Id iCartridgeId)
  {
    _bbAttributes.setId("CartridgeId", iCartridgeId);
  }

  public Id getClassificationId()
  {
    return _bbAttributes.getSafeId("ClassificationId");
  }

  public void setClassificationId(Id iClassificationId)
  {
    _bbAttributes.setId("ClassificationId", iClassificationId);
  }

  /**
   * Kept only for compatibility. The institution id is not stored, so this always returns UNSET_ID
   * and the setter ignores its argument.
   */
  @Deprecated
  public Id getInstitutionId() {
    return Id.UNSET_ID;
  }

  @Deprecated
  public void setInstitutionId(Id iInstitutionId) {
  }

  /**
   * Not stored. This always returns UNSET_ID, and the setter does nothing.
   */
  @Deprecated
  public Id getTargetAudienceId() {
    return Id.UNSET_ID;
  }

  @Deprecated
  public void setTargetAudienceId(Id iTargetAudienceId) {
  }

  public Id getDataSourceId()
  {
    return _bbAttributes.getSafeId("DataSourceId");
  }

  public void setDataSourceId(Id iDataSourceId)
  {
    _bbAttributes.setId("DataSourceId", iDataSourceId);
  }

  /**
   *
   * @return the batch UID for this course
   */
  @Length(max=256, message="course.validation.column.batchuid.length")
  public String getBatchUid()
  {
    return _bbAttributes.getSafeString("BatchUid");
  }

  /**
   *
   * @param strBatchUid the batch UID for this course.  This value should be accessed exclusively
   * by the Batch Management interface.
   */
  public void setBatchUid(String strBatchUid)
  {
    _bbAttributes.setString("BatchUid", strBatchUid);
  }
  
  /**
   * Get enrollment type.
   * 
   * @return Enrollment
   */
  public Enrollment getEnrollmentType()
  {
    return (Enrollment)_bbAttributes.getBbEnum("EnrollmentType");
  }
  
  /**
   * Set enrollment type.
   * @param eEnrollmentType
   */
  public void setEnrollmentType(Enrollment eEnrollmentType)
  {
    _bbAttributes.setBbEnum("EnrollmentType", eEnrollmentType);
  }
    
// All course objects require an account to enroll; this value
// cannot be changed and is not stored.
  @Deprecated
  public boolean getRequireAccountToEnroll()
  {
    return true;
  }

  @Deprecated
  public void setRequireAccountToEnroll(boolean bRequireAccountToEnroll)
  {
    // do nothing
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable");
  }

  public void setIsAvailable(boolean bIsAvailable)
  {
    _bbAttributes.setBoolean("IsAvailable", bIsAvailable);
  }

  /**
   * With honorTerm set, a course that honors the availability of its term is available when its
   * term is; otherwise, and for a course in no term, the course's own flag decides.
   */
  public boolean getIsAvailable(boolean honorTerm)
  {
    if (honorTerm && getHonorTermAvailability())
    {
      Term term = getTerm();
      if (term != null)
      {
        return term.getIsAvailable();
      }
    }
    return getIsAvailable();
  }

  public UltraStatus getUltraStatus()
  {
    return (UltraStatus)_bbAttributes.getBbEnum("UltraStatus");
  }

  public void setUltraStatus(UltraStatus eUltraStatus)
  {
    _bbAttributes.setBbEnum("UltraStatus", eUltraStatus);
  }

  public CourseViewOption getCourseViewOption()
  {
    return (CourseViewOption)_bbAttributes.getBbEnum("CourseViewOption");
  }

  public void setCourseViewOption(CourseViewOption eCourseViewOption)
  {
    _bbAttributes.setBbEnum("CourseViewOption", eCourseViewOption);
  }

  public boolean getHonorTermAvailability()
  {
    return _bbAttributes.getSafeBoolean("HonorTermAvailability");
  }

  public void setHonorTermAvailability(boolean bHonorTermAvailability)
  {
    _bbAttributes.setBoolean("HonorTermAvailability", bHonorTermAvailability);
  }

  /**
   * The term the course is in, or null.
   */
  private Term getTerm()
  {
    return TermManagerFactory.getInstance().loadTermByCourseId(getId());
  }

  /**
   * The term to take the duration from: the course's term when useTerm is set and the course's
   * duration is USE_TERM; otherwise null.
   */
  private Term getDurationTerm(boolean useTerm)
  {
    if (useTerm && getDurationType() == Duration.USE_TERM)
    {
      return getTerm();
    }
    return null;
  }

  public boolean getShowInCatalog()
  {
    return _bbAttributes.getSafeBoolean("ShowInCatalog");
  }

  public void setShowInCatalog(boolean bShowInCatalog)
  {
    _bbAttributes.setBoolean("ShowInCatalog", bShowInCatalog);
  }

  public boolean getHasDescriptionPage()
  {
    return _bbAttributes.getSafeBoolean("HasDescriptionPage");
  }

  public void setHasDescriptionPage(boolean bHasDescriptionPage)
  {
    _bbAttributes.setBoolean("HasDescriptionPage", bHasDescriptionPage);
  }

  public Duration getDurationType()
  {
    return (Duration)_bbAttributes.getBbEnum("DurationType");
  }

  public void setDurationType(Duration eDurationType)
  {
    _bbAttributes.setBbEnum("DurationType", eDurationType);
  }

  /**
   * With useTerm set, a course whose duration is USE_TERM reports the duration of its term.
   */
  public Duration getDurationType(boolean useTerm)
  {
    Term term = getDurationTerm(useTerm);
    return (term != null) ? Duration.valueOfTermDuration(term.getDuration()) : getDurationType();
  }

  /**
   * method to determine if enroll requests are allowed.
   * 
   * The implementation looks at the enrollment type and returns
   * accordingly.
   * 
   * @return true or false
   */
  @Deprecated
  public boolean getAllowEmailEnrollRequests()
  {
    // Derived only from EnrollmentType, with no separate stored flag.
    return getEnrollmentType() == Enrollment.EMAIL_ENROLLMENT;
  }

  /**
   * method to indicate if enroll requests are allowed.
   * 
   * The implementation sets the enrollment type to email enrollment
   * if allowed, otherwise to instructor led.
   * 
   * @param bAllowEmailEnrollRequests whether email enroll requests are allowed
   */
  @Deprecated
  public void setAllowEmailEnrollRequests(boolean bAllowEmailEnrollRequests)
  {
    // This writes EnrollmentType directly. False selects INSTRUCTOR_LED even when the type was
    // SELF_ENROLLMENT.
    if (bAllowEmailEnrollRequests)
      setEnrollmentType(Enrollment.EMAIL_ENROLLMENT);
    else
      setEnrollmentType(Enrollment.INSTRUCTOR_LED);
  }

  public boolean getIsLockedOut()
  {
    return _bbAttributes.getSafeBoolean("IsLockedOut");
  }

  public void setIsLockedOut(boolean bIsLockedOut)
  {
    _bbAttributes.setBoolean("IsLockedOut", bIsLockedOut);
  }

  /**
   * method to determine type of course pacing.
   * 
   * @return Pace type
   */
  public Pace getPaceType()
  {
    return (Pace)_bbAttributes.getBbEnum("PaceType");
  }

  /**
   * method to set type of course pacing.
   * 
   * @param ePaceType pace type
   */
  public void setPaceType(Pace ePaceType)
  {
    _bbAttributes.setBbEnum("PaceType", ePaceType);
  }

  public ServiceLevel getServiceLevelType()
  {
    return (ServiceLevel)_bbAttributes.getBbEnum("ServiceLevelType");
  }

  public void setServiceLevelType(ServiceLevel eServiceLevelType)
  {
    _bbAttributes.setBbEnum("ServiceLevelType", eServiceLevelType);
  }

  /**
   * An organization is a course whose ServiceLevelType is ServiceLevel.COMMUNITY.
   * 
   * @return true if the service level is COMMUNITY
   */
  public boolean isOrganization()
  {
    ServiceLevel svcLevel = getServiceLevelType();
    // Identity comparison is correct because ServiceLevel values are singleton constants.
    return svcLevel == ServiceLevel.COMMUNITY;
  }

  /**
   * A child course is one cross-listed into a master course.
   * 
   * @return true if a master course holds this course as a child
   */
  public boolean isChild()
  {
    try
    {
      CourseCourseDbLoader.Default.getInstance().loadParent(getId());
      return true;
    }
    catch (KeyNotFoundException e)
    {
      return false;
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * A parent (master) course is one that child courses are cross-listed into.
   * 
   * @return true if at least one child course is cross-listed into this course
   */
  public boolean isParent()
  {
    try
    {
      return !CourseCourseDbLoader.Default.getInstance().loadByParentId(getId()).isEmpty();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * These roster visibility flags are not stored. The getters always return false and the setters
   * discard their values.
   */
  @Deprecated
  public boolean getShowEmailInSR() {
    return false;
  }

  @Deprecated
  public void setShowEmailInSR(boolean bShowEmailInSR) {
  }

  @Deprecated
  public boolean getShowFirstNameInSR() {
    return false;
  }

  @Deprecated
  public void setShowFirstNameInSR(boolean bShowFirstNameInSR) {
  }

  @Deprecated
  public boolean getShowLastNameInSR() {
    return false;
  }

  @Deprecated
  public void setShowLastNameInSR(boolean bShowLastNameInSR) {
  }

  @Deprecated
  public boolean getShowPhone1InSR() {
    return false;
  }

  @Deprecated
  public void setShowPhone1InSR(boolean bShowPhone1InSR) {
  }

  @Deprecated
  public boolean getShowStudentIdInSR() {
    return false;
  }

  @Deprecated
  public void setShowStudentIdInSR(boolean bShowStudentIdInSR) {
  }

  public boolean getAllowGuests()
  {
    return _bbAttributes.getSafeBoolean("AllowGuests");
  }

  public void setAllowGuests(boolean bAllowGuests)
  {
    _bbAttributes.setBoolean("AllowGuests", bAllowGuests);
  }

  public long getAbsoluteLimit()
  {
    return _bbAttributes.getSafeLong("AbsoluteLimit");
  }

  public void setAbsoluteLimit(long lAbsoluteLimit)
  {
    _bbAttributes.setLong("AbsoluteLimit", lAbsoluteLimit);
  }

  public long getSoftLimit()
  {
    return _bbAttributes.getSafeLong("SoftLimit");
  }

  public void setSoftLimit(long lSoftLimit)
  {
    _bbAttributes.setLong("SoftLimit", lSoftLimit);
  }

  public long getUploadLimit()
  {
    // This uses getLong rather than the getSafeLong used by the other limits.
    return _bbAttributes.getLong("UploadLimit");
  }

  public void setUploadLimit(long lUploadLimit)
  {
    _bbAttributes.setLong("UploadLimit", lUploadLimit);
  }

  @Length(max = 100, message = "course.validation.column.courseid.length")
  public String getCourseId()
  {
    return _bbAttributes.getSafeString("CourseId");
  }

  public void setCourseId(String strCourseId)
  {
    _bbAttributes.setString("CourseId", strCourseId);
  }

  @Length(max = 333, message = "course.validation.column.title.length")
  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String strTitle)
  {
    _bbAttributes.setString("Title", strTitle);
  }

  public Calendar getStartDate()
  {
    return _bbAttributes.getCalendar("StartDate");
  }

  /**
   * With useTerm set, a course whose duration is USE_TERM reports the start date of its term.
   */
  public Calendar getStartDate(boolean useTerm)
  {
    Term term = getDurationTerm(useTerm);
    return (term != null) ? term.getStartDate() : getStartDate();
  }

  public void setStartDate(Calendar cStartDate)
  {
    _bbAttributes.setCalendar("StartDate", cStartDate);
  }

  /**
   * Get the Calendar for when this Course was created.
   * @return the Calendar for when this Course was created.
   */
  @Override
  public Calendar getCreatedDate()
  {
    // Stored under the key "createdDate", unlike the capitalised keys used elsewhere in this
    // class.
    return _bbAttributes.getCalendar("createdDate");
  }

  /**
   * Set the Calendar for when this Course was created
   * @param cDate the Calendar that this Course was created
   */
  @Override
  public void setCreatedDate(Calendar cDate)
  {
    _bbAttributes.setCalendar("createdDate", cDate);
  }

  public Calendar getEndDate()
  {
    return _bbAttributes.getCalendar("EndDate");
  }

  /**
   * With useTerm set, a course whose duration is USE_TERM reports the end date of its term.
   */
  public Calendar getEndDate(boolean useTerm)
  {
    Term term = getDurationTerm(useTerm);
    return (term != null) ? term.getEndDate() : getEndDate();
  }

  public void setEndDate(Calendar cEndDate)
  {
    _bbAttributes.setCalendar("EndDate", cEndDate);
  }

  public Calendar getEnrollmentStartDate()
  {
    return _bbAttributes.getCalendar("EnrollmentStartDate");
  }

  public void setEnrollmentStartDate(Calendar cEnrollmentStartDate)
  {
    _bbAttributes.setCalendar("EnrollmentStartDate", cEnrollmentStartDate);
  }

  public Calendar getEnrollmentEndDate()
  {
    return _bbAttributes.getCalendar("EnrollmentEndDate");
  }

  public void setEnrollmentEndDate(Calendar cEnrollmentEndDate)
  {
    _bbAttributes.setCalendar("EnrollmentEndDate", cEnrollmentEndDate);
  }

  public int getNumDaysOfUse()
  {
    return _bbAttributes.getSafeInteger("NumDaysOfUse");
  }

  /**
   * With useTerm set, a course whose duration is USE_TERM reports the days of use of its term.
   */
  public int getNumDaysOfUse(boolean useTerm)
  {
    Term term = getDurationTerm(useTerm);
    return (term != null) ? term.getDaysOfUse() : getNumDaysOfUse();
  }

  public void setNumDaysOfUse(int nNumDaysOfUse)
  {
    _bbAttributes.setInteger("NumDaysOfUse", nNumDaysOfUse);
  }

  public float getFee()
  {
    return _bbAttributes.getSafeFloat("Fee");
  }

  public void setFee(float fFee)
  {
    _bbAttributes.setFloat("Fee", fFee);
  }

  @Length(max = 50, message = "course.validation.column.enrollment.access.code.length")
  public String getEnrollmentAccessCode()
  {
    return _bbAttributes.getSafeString("EnrollmentAccessCode");
  }

  public void setEnrollmentAccessCode(String strEnrollmentAccessCode)
  {
    _bbAttributes.setString("EnrollmentAccessCode", strEnrollmentAccessCode);
  }

  @Length(max = 100, message = "course.validation.column.banner.image.file.length")
  public BbFile getBannerImageFile()
  {
    return (BbFile)_bbAttributes.getObject("BannerImageFile");
  }

  public void setBannerImageFile(BbFile bannerImageFile)
  {
    _bbAttributes.setObject("BannerImageFile", bannerImageFile);
  }

  @Length(max = 255, message = "course.validation.column.institution.name.length")
  public String getInstitutionName()
  {
    return _bbAttributes.getSafeString("InstitutionName");
  }

  public void setInstitutionName(String strInstitutionName)
  {
    _bbAttributes.setString("InstitutionName", strInstitutionName);
  }

  public String getDescription()
  {
    return _bbAttributes.getSafeString("Description");
  }

  public void setDescription(String strDescription)
  {
    _bbAttributes.setString("Description", strDescription);
  }

  /**
   * Get the locale string that is saved for this course.
   * @return the locale string that is saved for this course or null
   *         if no locale has been set.
   */
  @Length(max = 20, message = "course.validation.column.locale.length")
  public String getLocale()
  {
    // Unlike most string getters, this uses getString, so an unset locale comes back as null as
    // the javadoc states.
    return _bbAttributes.getString("Locale");
  }

  /**
   * Set the locale for this course.  The language part is
   * lower-cased and the country part upper-cased; any sub tag
   * is kept as given.
   *
   * @param strLocale the locale in the string format of
   * lang_country_subtag (example: ja_JP_mac)
   */
  public void setLocale(String strLocale)
  {
    // A value with no underscore, such as "en", or null is stored exactly as given. With an
    // underscore, a second token must exist: "en_" or "_" makes nextToken throw
    // NoSuchElementException before anything is stored.
    if(strLocale != null && strLocale.indexOf("_") >= 0) {
      StringTokenizer tkn = new StringTokenizer(strLocale, "_");
      // Delimiters are collapsed by StringTokenizer, so "en__US" is read as language "en" and
      // country "US".
      String lang = tkn.nextToken().toLowerCase();
      String country = tkn.nextToken().toUpperCase();
      String subTag = null;
      int subTagIndex = -1;

      if (tkn.hasMoreTokens()) {
        subTag = tkn.nextToken();
        // The sub tag is taken from its first occurrence after the country to the end, so any
        // further underscores stay in it: "ja_jp_mac_x" becomes "ja_JP_mac_x". Because the search
        // starts after the country, a sub tag whose text also appears earlier is kept as given:
        // "ja_jp_jp" stores "ja_JP_jp".
        subTagIndex = strLocale.indexOf(subTag, strLocale.toUpperCase().indexOf(country,
            strLocale.toLowerCase().indexOf(lang) + lang.length()) + country.length());
        subTag = strLocale.substring(subTagIndex, strLocale.length());
      }

      strLocale = lang + "_" + country;
      if (subTag != null) {
        strLocale = strLocale + "_" + subTag;
      }
    }
    _bbAttributes.setString("Locale", strLocale);
  }

  /**
   * Get whether or not the course locale is enforced.
   * @return whether or not the course locale is enforced.
   */
  public boolean getIsLocaleEnforced()
  {
    return _bbAttributes.getSafeBoolean("IsLocaleEnforced");
  }

  /**
   * Set whether or not the course locale is enforced.
   * @param bIsEnforced whether or not the course locale is enforced.
   */
  public void setIsLocaleEnforced(boolean bIsEnforced)
  {
    _bbAttributes.setBoolean("IsLocaleEnforced", bIsEnforced);
  }

  public boolean getAllowObservers()
  {
    return _bbAttributes.getSafeBoolean("AllowObservers");
  }

  public void setAllowObservers(boolean bAllowObservers)
  {
    _bbAttributes.setBoolean("AllowObservers", bAllowObservers);
  }

  public ContentView getDefaultViewContent()
  {
    return (ContentView)_bbAttributes.getBbEnum("DefaultContentView");
  }

  public void setDefaultViewContent(ContentView eViewContent)
  {
    _bbAttributes.setBbEnum("DefaultContentView", eViewContent);
  }

  public NavStyle getNavStyle()
  {
    return (NavStyle)_bbAttributes.getBbEnum("NavStyle");
  }

  public void setNavStyle(NavStyle eNavStyle)
  {
    _bbAttributes.setBbEnum("NavStyle", eNavStyle);
  }

  @Length(max = 20, message = "course.validation.column.fgcolor.length")
  public String getNavColorFg()
  {
    return _bbAttributes.getSafeString("NavColorFg");
  }

  public void setNavColorFg(String strNavColorFg)
  {
    _bbAttributes.setString("NavColorFg", strNavColorFg);
  }

  @Length(max = 20, message = "course.validation.column.bgcolor.length")
  public String getNavColorBg()
  {
    return _bbAttributes.getSafeString("NavColorBg");
  }

  public void setNavColorBg(String strNavColorBg)
  {
    _bbAttributes.setString("NavColorBg", strNavColorBg);
  }

  public boolean getIsNavCollapsible()
  {
    return _bbAttributes.getSafeBoolean("IsNavCollapsible");
  }

  public void setIsNavCollapsible(boolean bIsNavCollapsible)
  {
    _bbAttributes.setBoolean("IsNavCollapsible", bIsNavCollapsible);
  }

  public Id getCourseThemeId()
  {
    return _bbAttributes.getSafeId("CourseThemeId");
  }

  public void setCourseThemeId(Id iCourseThemeId)
  {
    _bbAttributes.setId("CourseThemeId", iCourseThemeId);
  }

  public long getAssessmentUpgradeVersion()
  {
    return _bbAttributes.getSafeLong("AssessmentUpgradeVersion");
  }

  public void setAssessmentUpgradeVersion(long lAssessmentUpgradeVersion)
  {
    _bbAttributes.setLong("AssessmentUpgradeVersion", lAssessmentUpgradeVersion);
  }

  public ButtonStyle getButtonStyle()
  {
    return (ButtonStyle)_bbAttributes.getBbObject("ButtonStyle");
  }

  public void setButtonStyle(ButtonStyle bstyle)
  {
    // The id and the object are kept in step. Passing null clears the id to UNSET_ID rather than
    // leaving the old one.
    if (bstyle != null)
    {
      setButtonStyleId(bstyle.getId());
    }
    else
    {
      setButtonStyleId(Id.UNSET_ID);
    }
    _bbAttributes.setBbObject("ButtonStyle", bstyle);
  }

  public Cartridge getCartridge()
  {
    return (Cartridge)_bbAttributes.getBbObject("Cartridge");
  }

  public void setCartridge(Cartridge cartridge)
  {
    // The cartridge id follows the object. Null resets it to UNSET_ID.
    if (cartridge != null)
    {
      setCartridgeId(cartridge.getId());
    }
    else
    {
      setCartridgeId(Id.UNSET_ID);
    }
    _bbAttributes.setBbObject("Cartridge", cartridge);
  }

  public Classification getClassification()
  {
    return (Classification)_bbAttributes.getBbObject("Classification");
  }

  public void setClassification(Classification classif)
  {
    // The classification id follows the object. Null resets it to UNSET_ID.
    if (classif != null)
    {
      setClassificationId(classif.getId());
    }
    else
    {
      setClassificationId(Id.UNSET_ID);
    }
    _bbAttributes.setBbObject("Classification", classif);
  }




  public Registry getRegistry()
  {
    return (Registry)_bbAttributes.getObject("Registry");
  }

  public void setRegistry(Registry reg)
  {
    _bbAttributes.setObject("Registry", reg);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  @Override
  public void validate() throws ValidationException {

    ValidationException ve = new ValidationException();

    // Length violations from the @Length annotations on the getters are collected, then the course
    // id checks follow. Everything is reported together in one exception, thrown only if any
    // warning exists.
    ConstraintViolation[] violations = ValidatorFactory.getInstance().validate(this);
    ve.addConstraintViolations("maxlength", violations, getDataValidationBundle());

    String strCourseId = getCourseId();
    // getSafeString is used, so both null and "" are caught here as a missing course id.
    if (strCourseId == null || strCourseId.length() == 0)
    {
      ve.addWarning(new ValidationWarning("Required field not set", "CourseId value must be set."));
    }
    else
    {
      Matcher matcher = COURSE_ID_PATTERN.matcher(strCourseId);
      // find() reports any single disallowed character anywhere in the id. For example, "CS 101"
      // fails because of the space.
      if (matcher.find())
        ve.addWarning(new ValidationWarning("Invalid value provided", "CourseId can only contain the characters a-z, A-Z, 0-9, dot (\".\"), dash (\"-\"), and underscore (\"_\")."));
    }

    if (ve.getWarnings().size() > 0)
      throw ve;
  }

  private BbResourceBundle getDataValidationBundle() {
    return BundleManagerFactory.getInstance().getBundle("course");
  }

  /**
   * Utility method to create a filter based on availability attribute
   * 
   * @param boolean targetAvailability, getIsAvailable() property must match this
   * 
   * @return ListFilter
   */
  public static final ListFilter createAvailabilityFilter(boolean targetAvailability)
  {
    // The filter works by reflection on the getter name, so renaming getIsAvailable breaks it
    // without a compile error.
    ListFilter filter = new GenericFieldFilter("getIsAvailable", Course.class, targetAvailability, ListFilter.Comparison.EQUALS);
    return filter;
  }

  /**
   * Utility method to create a filter based on observer access attribute
   * 
   * @param boolean targetAllow, getAllowObservers() property must match this
   *        T = allow observer access
   *        F = don't allow observer access. 
   * 
   * @return ListFilter
   */
  public static final ListFilter createObserverAccessFilter(boolean targetAllow)
  {
    // The filter refers to getAllowObservers by name, so renaming that getter breaks it silently.
    ListFilter filter = new GenericFieldFilter("getAllowObservers", Course.class, targetAllow, ListFilter.Comparison.EQUALS);
    return filter;
  }

  /**
   * Utility method to create a filter based on ServiceLevel attribute
   * 
   * @param ServiceLevel ServiceLevel, getServiceLevelType() property must match this value.
   * 
   * @return ListFilter
   */
  public static final ListFilter createServiceLevelFilter(ServiceLevel targetServiceLevel)
  {
    // The getter is named as a string, and the value is compared with EQUALS against the given
    // constant.
    ListFilter filter = new GenericFieldFilter("getServiceLevelType", Course.class, targetServiceLevel, ListFilter.Comparison.EQUALS);
    return filter;
  }
  
  /**
   * Utility method to create a filter based on role attribute, using the
   * membership list.  Results are limited to courses in which the user 
   * has the specified Role.
   * 
   * @param List<CourseMembership> membershipList, membership list is used
   *        in conjunction with the membershipList to limit results to
   *        courses where the user has the specified role
   *                
   * @param CourseMembership.Role targetRole can be ROLE_NONE, PRIMARY_INSTRUCTOR, etc.
   * 
   * @return ListFilter
   */
  public static final ListFilter createMembershipRoleFilter(
      List<CourseMembership> membershipList, CourseMembership.Role targetRole)
  {
    final List<CourseMembership> _membershipList = membershipList;
    final CourseMembership.Role _targetRole = targetRole;
    ListFilter filter = new ListFilter(){
      public boolean passesFilter(Object obj)
      {
        Course course = (Course)obj;
        CourseMembership member = null;
        // Only the first membership found for this course decides the result. Roles are compared
        // by identity, which relies on BbEnum constants being single instances. A course with no
        // matching membership fails.
        for (int i=0; i<_membershipList.size(); i++)
        {
          member = (CourseMembership)_membershipList.get(i);
          if (course.getId().equals(member.getCourseId()))
          {
            return (member.getRole() == _targetRole);
          }
        }
        return false;
      }        
    };
    return filter;
  }

  /**
   * Utility method to create a filter based on role attribute, using the
   * membership list.  Used for filtering out courses based on role, 
   * the filter will be successful if Course is found in array, and
   * its role is NOT equal to any role in the array passed in.
   * 
   * @param List<CourseMembership> membershipList, membership list is used
   *        in conjunction with the membershipList to limit results to
   *        courses where the user has the specified role
   *                
   * @param CourseMembership.Role targetRole can be ROLE_NONE, PRIMARY_INSTRUCTOR, etc.
   * 
   * @return ListFilter
   */
  public static final ListFilter createMembershipRoleFilter(
      List<CourseMembership> membershipList, CourseMembership.Role targetRoles[])
  {
    final List<CourseMembership> _membershipList = membershipList;
    final CourseMembership.Role[] _targetRoles = targetRoles;
    ListFilter filter = new ListFilter(){
      public boolean passesFilter(Object obj)
      {
        Course course = (Course)obj;
        CourseMembership member = null;
        for (int i=0; i<_membershipList.size(); i++)
        {
          member = (CourseMembership)_membershipList.get(i);
          // Every membership for this course is checked, not only the first. One match with any
          // listed role rejects the course. A course with no membership in the list passes, which
          // is the reverse of the single-role filter.
          if (course.getId().equals(member.getCourseId()))
          {
            for (CourseMembership.Role role : _targetRoles)
            {
              if (member.getRole() == role)
                return false;
            }
          }
        }
        return true;
      }        
    };
    return filter;
  }

  /**
   * Utility method to create a filter based on membership availability,
   * using the membership list.  Results are limited to courses in which
   * the user's membership is available.
   * 
   * @param List<CourseMembership> membershipList, membership list is used
   *        to find the user's membership in each course
   *                
   * 
   * @return ListFilter
   */
  public static final ListFilter createMembershipAvailabilityFilter(
      List<CourseMembership> membershipList)
  {
    final List<CourseMembership> _membershipList = membershipList;
    ListFilter filter = new ListFilter(){
      public boolean passesFilter(Object obj)
      {
        Course course = (Course)obj;
        CourseMembership member = null; 
        for (int i=0; i<_membershipList.size(); i++)
        {
          member = (CourseMembership)_membershipList.get(i);
          // Only the first membership for this course is used. A course absent from the list
          // fails.
          if (course.getId().equals(member.getCourseId()))
          {
            return member.getIsAvailable();
          }
        }
        return false;
      }        
    };
    return filter;
  }

  /**
   * Utility method to create a filter based on role attribute, using the
   * membership list.  Only for courses in which the user
   * has the specified Role.
   * 
   * @param List<CourseMembership> membershipList, membership list is used
   *        in conjunction with the membershipList to limit results to
   *        courses where the user has the specified role
   *                
   * @param CourseMembership.Role targetRole can be ROLE_NONE, PRIMARY_INSTRUCTOR, etc.
   * @param boolean bIsAvailable
   * 
   * @return ListFilter
   */
  public static final ListFilter createMembershipRoleFilter(
      List<CourseMembership> membershipList, CourseMembership.Role targetRole, boolean bIsAvailable)
  {
    final List<CourseMembership> _membershipList = membershipList;
    final CourseMembership.Role _targetRole = targetRole;
    final boolean _bIsAvailable = bIsAvailable;
    ListFilter filter = new ListFilter(){
      public boolean passesFilter(Object obj)
      {
        Course course = (Course)obj;
        CourseMembership member = null; 
        for (int i=0; i<_membershipList.size(); i++)
        {
          member = (CourseMembership)_membershipList.get(i);
          // Both the role and the availability flag must match on the first membership for this
          // course.
          if (course.getId().equals(member.getCourseId()))
          {
            return (member.getRole() == _targetRole && _bIsAvailable == member.getIsAvailable());
          }
        }
        return false;
      }        
    };
    return filter;
  }

  /**
   * Utility method to create a filter for direct enrollment
   * 
   * @param membershipList
   * @return ListFilter
   */
  public static final ListFilter createDirectEnrollmentFilter(List<CourseMembership> membershipList)
  {
    final List<CourseMembership> _membershipList = membershipList;
    ListFilter filter = new ListFilter(){
      public boolean passesFilter(Object obj)
      {
        Course course = (Course)obj;
        CourseMembership member = null; 
        for (int i=0; i<_membershipList.size(); i++)
        {
          member = (CourseMembership)_membershipList.get(i);
          // get All courses, but filter out child courses if 
          // integration is not available anymore
          if (course.getId().equals(member.getCourseId()) &&
              ((member.getChildCourseId().equals(Id.UNSET_ID)) ||
               (!(CourseIntegrationManagerFactory.getInstance().isCourseOwnedByIntegration(course.getId())))))
          {
            return true;
          }
        }
        return false;
      }        
    };
    return filter;
  }

  /**
   * Utility method to create a filter based on duration, using the startDate/endDate/durationType
   * of the Course object and the enrollment date field..  Results are limited to courses in 
   * which the user's enrollment has not yet expired.
   * 
   * @param Date availDate, this is the date to use as "now"
   * 
   * @return ListFilter
   */
  public static final ListFilter createDurationFilter(Date availDate, List<CourseMembership> membershipList)
  {
    final Date _availDate = availDate;
    final List<CourseMembership> _membershipList = membershipList;

    ListFilter filter = new ListFilter(){
      public boolean passesFilter(Object obj)
      {
        Course course = (Course)obj;
        boolean isWithinDuration=false;
        // CONTINUOUS always passes. Any duration type other than the three compared here fails.
        if(course.getDurationType()==Duration.CONTINUOUS){
          isWithinDuration=true;
        }else if(course.getDurationType()==Duration.DATE_RANGE){
          boolean afterStartDate = false;
          boolean beforeEndDate = false;
          // test for after startDate
          if (course.getStartDate() != null){
            // Both bounds are inclusive, and a null start or end date leaves that side open. A
            // DATE_RANGE course with neither date set always passes.
            if(_availDate.compareTo(course.getStartDate().getTime()) >= 0){
              afterStartDate = true;
            }
          }else{
            afterStartDate=true;
          }
          // test for before endDate
          if (course.getEndDate() != null){
            if(_availDate.compareTo(course.getEndDate().getTime()) <= 0){
              beforeEndDate = true;
            }
          }else{
            beforeEndDate=true;
          }
          isWithinDuration=(afterStartDate && beforeEndDate);
        }else if(course.getDurationType()==Duration.FIXED_NUM_DAYS){
          // The loop stops at the first membership for this course whose window still covers the
          // date. Memberships for other courses are skipped, and a course with no membership in
          // the list fails.
          for (int i=0;(i<_membershipList.size() && isWithinDuration==false);i++)
          {
            CourseMembership member = (CourseMembership)_membershipList.get(i);
            if (course.getId().equals(member.getCourseId()))
            {
              // Calendar.add changes the membership's own enrollment date, so every run of this
              // filter pushes that date forward by another NumDaysOfUse days. A null enrollment
              // date throws NullPointerException here.
              Calendar enrollDate=member.getEnrollmentDate();
              //  add the number of days specified to the course based on the enrollment date of the user
              enrollDate.add(Calendar.DAY_OF_MONTH,course.getNumDaysOfUse());
              // run a test on the newly calculated date
              if(_availDate.compareTo(enrollDate.getTime()) <= 0){
                isWithinDuration=true;
              }
            }
          }
        }
        return isWithinDuration;
      }
    };
    return filter;
  }

  /**
   * Utility method to create a filter based on date range, using the
   * membership list and the user's last access date field for this
   * course.
   * 
   * @return ListFilter
   */
  public static final ListFilter createMyPlacesFilter(Date startDate, Date endDate,
      List<CourseMembership> membershipList)
  {
    final Date _startDate = startDate;
    final Date _endDate = endDate;
    final List<CourseMembership> _membershipList = membershipList;
    ListFilter filter = new ListFilter(){
      public boolean passesFilter(Object obj)
      {
        Course course = (Course)obj;
        for (int i=0; i<_membershipList.size(); i++)
        {
          CourseMembership member = (CourseMembership)_membershipList.get(i);
          if (course.getId().equals(member.getCourseId()))
          {
            // Only the first membership for this course that is in range decides a pass. If an
            // earlier one is out of range, the loop keeps looking. A null last access counts as in
            // range.
            Calendar _lastAccess = member.getLastAccessDate();
            // return true if last access date not set (user never visited course) or
            // last access date falls within range
            if (_lastAccess == null)
              return true;
            else 
            {
              Date _lastAccessDate = member.getLastAccessDate().getTime();
              // Both range ends are inclusive, and both must be non-null once a last access date
              // exists, or compareTo throws NullPointerException.
              if (_lastAccessDate.compareTo(_startDate) >= 0 &&
                  _lastAccessDate.compareTo(_endDate) <= 0)
                return true;
            }
          }
        }
        return false;
      }        
    };
    return filter;
  }
  
  /**
   * Utility method to create a filter that passes every course and, where the user's membership
   * came through a child (cross-listed) course, shows the course under the child course's name.
   * 
   * @param membershipList
   * @return ListFilter
   */
  public static final ListFilter createChangeCourseNameFilter(List<CourseMembership> membershipList)
  {
    final List<CourseMembership> _membershipList = membershipList;
    ListFilter filter = new ListFilter(){
      public boolean passesFilter(Object obj)
      {
        Course course = (Course)obj;
        for (CourseMembership member : _membershipList)
        {
          if (course.getId().equals(member.getCourseId()) && !member.getChildCourseId().equals(Id.UNSET_ID))
          {
            try
            {
              course.setTitle(CourseDbLoader.Default.getInstance().loadById(member.getChildCourseId()).getTitle());
            }
            catch (PersistenceException e)
            {
              throw new PersistenceRuntimeException(e);
            }
            break;
          }
        }
        return true;
      }        
    };
    return filter;
  }
  
  /**
   * Enrollment
   * specifies how users enroll in the course.
   */
  public static final class Enrollment extends BbEnum
  {
    public static final Enrollment INSTRUCTOR_LED = new Enrollment("INSTRUCTOR_LED");
    public static final Enrollment SELF_ENROLLMENT = new Enrollment("SELF_ENROLLMENT");
    public static final Enrollment EMAIL_ENROLLMENT = new Enrollment("EMAIL_ENROLLMENT");
    /**
     * Defaults are set through defineDefault. The constructor uses each type's DEFAULT, so
     * changing one changes what a new Course starts with.
     */
    public static final Enrollment DEFAULT = (Enrollment)BbEnum.defineDefault(Enrollment.INSTRUCTOR_LED);

    /**
     * @param enumFieldName
     */
    private Enrollment(String enumFieldName)
    {
      super(enumFieldName);
    }

    /**
     * @return an array of all valid values for this enumerated type
     */
    public static Enrollment [] getValues()
    {
      return (Enrollment [])BbEnum.getValues(Enrollment.class);
    }

    /**
     * @param externalString
     * @return the corresponding Enrollment object from the given string
     * @throws IllegalArgumentException if externalString cannot be matched
     *         to a defined Enrollment item
     */
    public static Enrollment fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (Enrollment)BbEnum.fromExternalString(externalString, Enrollment.class);
    }
  }

  /**
   * Duration
   * specifies the duration for which the course is available.
   */
  public static final class Duration extends BbEnum
  {
    public static final Duration CONTINUOUS = new Duration("CONTINUOUS");
    public static final Duration DATE_RANGE = new Duration("DATE_RANGE");
    public static final Duration FIXED_NUM_DAYS = new Duration("FIXED_NUM_DAYS");
    /**
     * The course takes its duration from its term.
     */
    public static final Duration USE_TERM = new Duration("USE_TERM");
    public static final Duration DEFAULT = (Duration)BbEnum.defineDefault(Duration.CONTINUOUS);

    /**
     * @param enumFieldName
     */
    private Duration(String enumFieldName)
    {
      super(enumFieldName);
    }

    /**
     * @return an array of all valid values for this enumerated type
     */
    public static Duration [] getValues()
    {
      return (Duration [])BbEnum.getValues(Duration.class);
    }

    /**
     * @param externalString
     * @return the corresponding Duration object from the given string
     * @throws IllegalArgumentException if externalString cannot be matched
     *         to a defined Duration item
     */
    public static Duration fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (Duration)BbEnum.fromExternalString(externalString, Duration.class);
    }

    /**
     * @param termDuration
     * @return the Duration matching the given term duration
     */
    public static Duration valueOfTermDuration(Term.TermDuration termDuration)
    {
      switch (termDuration)
      {
        case DATE_RANGE:
          return DATE_RANGE;
        case FIXED_NUM_DAYS:
          return FIXED_NUM_DAYS;
        default:
          return CONTINUOUS;
      }
    }
  }

  /**
   * Pace
   * specifies the course pacing.
   */
  public static final class Pace extends BbEnum
  {
    public static final Pace INSTRUCTOR_LED = new Pace("INSTRUCTOR_LED");
    public static final Pace SELF_PACED = new Pace("SELF_PACED");
    public static final Pace DEFAULT = (Pace)BbEnum.defineDefault(Pace.INSTRUCTOR_LED);

    /**
     * @param enumFieldName
     */
    private Pace(String enumFieldName)
    {
      super(enumFieldName);
    }

    /**
     * @return an array of all valid values for this enumerated type
     */
    public static Pace [] getValues()
    {
      return (Pace [])BbEnum.getValues(Pace.class);
    }

    /**
     * @param externalString
     * @return the corresponding Pace object from the given string
     * @throws IllegalArgumentException if externalString cannot be matched
     *         to a defined Pace item
     */
    public static Pace fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (Pace)BbEnum.fromExternalString(externalString, Pace.class);
    }
  }

  /**
   * ServiceLevel
   * specifies the service level.
   */
  public static final class ServiceLevel extends BbEnum
  {
    public static final ServiceLevel COMMUNITY = new ServiceLevel("COMMUNITY");
    public static final ServiceLevel FULL = new ServiceLevel("FULL");
    public static final ServiceLevel REGISTERED = new ServiceLevel("REGISTERED");
    public static final ServiceLevel TEST_DRIVE = new ServiceLevel("TEST_DRIVE");
    public static final ServiceLevel SYSTEM = new ServiceLevel("SYSTEM");
    public static final ServiceLevel DEFAULT = (ServiceLevel)BbEnum.defineDefault(ServiceLevel.FULL);

    /**
     * @param enumFieldName
     */
    private ServiceLevel(String enumFieldName)
    {
      super(enumFieldName);
    }

    /**
     * @return an array of all valid values for this enumerated type
     */
    public static ServiceLevel [] getValues()
    {
      return (ServiceLevel [])BbEnum.getValues(ServiceLevel.class);
    }

    /**
     * @param externalString
     * @return the corresponding ServiceLevel object from the given string
     * @throws IllegalArgumentException if externalString cannot be matched
     *         to a defined ServiceLevel item
     */
    public static ServiceLevel fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (ServiceLevel)BbEnum.fromExternalString(externalString, ServiceLevel.class);
    }
  }

  /**
   * NavStyle
   * specifies the navbar style for the course.
   */
  public static final class NavStyle extends BbEnum
  {
    public static final NavStyle BUTTON = new NavStyle("BUTTON");
    public static final NavStyle TEXT = new NavStyle("TEXT");
    public static final NavStyle DEFAULT = (NavStyle)BbEnum.defineDefault(NavStyle.TEXT);

    /**
     * @param enumFieldName
     */
    private NavStyle(String enumFieldName)
    {
      super(enumFieldName);
    }

    /**
     * @return an array of all valid values for this enumerated type
     */
    public static NavStyle [] getValues()
    {
      return (NavStyle [])BbEnum.getValues(NavStyle.class);
    }

    /**
     * @param externalString
     * @return the corresponding NavStyle object from the given string
     * @throws IllegalArgumentException if externalString cannot be matched
     *         to a defined NavStyle item
     */
    public static NavStyle fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (NavStyle)BbEnum.fromExternalString(externalString, NavStyle.class);
    }
  }

  public static final class ContentView extends BbEnum
  {
    public static final ContentView ICON_ONLY = new ContentView("ICON_ONLY");
    public static final ContentView TEXT_ONLY = new ContentView("TEXT_ONLY");
    public static final ContentView TEXT_ICON_ONLY = new ContentView("TEXT_ICON_ONLY");
    public static final ContentView DEFAULT = (ContentView)BbEnum.defineDefault(ContentView.TEXT_ICON_ONLY);

    private ContentView(String enumContentView)
    {
      super(enumContentView);
    }

    /**
     * @return an array of all valid values for this enumerated type
     */
    public static ContentView [] getValues()
    {
      return (ContentView [])BbEnum.getValues(ContentView.class);
    }

    /**
     * @param externalString
     * @return the corresponding ContentView object from the given string
     * @throws IllegalArgumentException if externalString cannot be matched
     *         to a defined ContentView item
     */
    public static ContentView fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (ContentView)BbEnum.fromExternalString(externalString, ContentView.class);
    }
  }

  /**
   * UltraStatus
   * specifies whether the course is shown in the ultra view; a course starts undecided.
   */
  public static final class UltraStatus extends BbEnum
  {
    public static final UltraStatus UNDECIDED = new UltraStatus("UNDECIDED");
    public static final UltraStatus CLASSIC_DECIDED = new UltraStatus("CLASSIC_DECIDED");
    public static final UltraStatus ULTRA = new UltraStatus("ULTRA");
    public static final UltraStatus DEFAULT = (UltraStatus)BbEnum.defineDefault(UltraStatus.UNDECIDED);

    /**
     * @param enumFieldName
     */
    private UltraStatus(String enumFieldName)
    {
      super(enumFieldName);
    }

    public boolean isUltra()
    {
      return this == ULTRA;
    }

    public boolean isUndecided()
    {
      return this == UNDECIDED;
    }

    /**
     * @return an array of all valid values for this enumerated type
     */
    public static UltraStatus [] getValues()
    {
      return (UltraStatus [])BbEnum.getValues(UltraStatus.class);
    }
  }

  /**
   * CourseViewOption
   * specifies which view the course may be shown in: the classic view, the ultra view, or the one
   * the instructor chooses. By default a course is classic, as neither ultra for new courses nor the
   * instructor's choice is on by default (UltraUiManager).
   */
  public static final class CourseViewOption extends BbEnum
  {
    public static final CourseViewOption CLASSIC = new CourseViewOption("CLASSIC");
    public static final CourseViewOption ULTRA = new CourseViewOption("ULTRA");
    public static final CourseViewOption INSTRUCTOR_CHOICE = new CourseViewOption("INSTRUCTOR_CHOICE");
    public static final CourseViewOption DEFAULT = (CourseViewOption)BbEnum.defineDefault(CourseViewOption.CLASSIC);

    /**
     * @param enumFieldName
     */
    private CourseViewOption(String enumFieldName)
    {
      super(enumFieldName);
    }

    /**
     * @return an array of all valid values for this enumerated type
     */
    public static CourseViewOption [] getValues()
    {
      return (CourseViewOption [])BbEnum.getValues(CourseViewOption.class);
    }
  }
}
