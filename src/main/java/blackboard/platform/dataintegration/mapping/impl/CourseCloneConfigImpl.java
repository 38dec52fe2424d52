/*
 * Holds the options for copying a course as a mutable bean: boolean switches that choose which
 * parts of a course are copied, two string lists of areas, a data integration Id, an update flag,
 * a data set uid and a protected-cartridge flag. A caller builds one with either constructor, then
 * sets switches through the setters and reads them back through the getters. No method reads one
 * field to decide another, so here each switch is independent of the rest. clone returns a shallow
 * copy, so a copy and its source share the same list and Id objects.
 */
package blackboard.platform.dataintegration.mapping.impl;

import blackboard.persist.Id;
import blackboard.platform.dataintegration.mapping.CourseCloneConfig;

import java.io.Serializable;
import java.util.List;

public class CourseCloneConfigImpl implements CourseCloneConfig, Serializable, Cloneable
{

  /**
   * Fixes the serialized form's version; while this value stays the same, stored instances remain
   * readable, and changing it makes older serialized forms fail with InvalidClassException.
   */
  private static final long serialVersionUID = 7408898405229700895L;

  /**
   * Leaves the integration Id null, the same state the field would have by default.
   */
  public CourseCloneConfigImpl()
  {
    _dataIntegrationId = null;
  }

  /**
   * Binds the config to a data integration; a null argument is stored as is and gives the same
   * state as the no-argument constructor.
   */
  public CourseCloneConfigImpl(Id dataIntegrationId)
  {
    _dataIntegrationId = dataIntegrationId;
  }

  /**
   * Starts true, while most copy switches start false, so a fresh config reports an exact copy
   * until setExactCopy(false) is called.
   */
  private boolean _exactCopy = true;

  /**
   * This and each copy switch below without an initializer starts false under Java defaults until
   * its setter is called.
   */
  private boolean _copyContentAreas;

  private boolean _copyAdaptiveReleaseRules;

  private boolean _copyAnnouncements;

  private boolean _copyBlogs;

  private boolean _copyCalendar;

  private boolean _copyCollabSessions;

  private boolean _copyContacts;

  private boolean _copyContentAlignments;

  private boolean _copyDiscussionBoard;

  private boolean _copyEarlyWarningSysRules;

  private boolean _copyGlossary;

  private boolean _copyGradeCenterColumnsAndSettings;

  private boolean _copyGroupSettings;

  private boolean _copyJournals;

  private boolean _copyRubrics;

  private boolean _copySettings;

  private boolean _copyTasks;

  private boolean _copyTestSurveysAndPools;

  private boolean _copyLinksToCourseFiles;

  /**
   * Besides the exact-copy flag, the only switch that starts true.
   */
  private boolean _copySharedObjectsAsSubscriptions = true;
  
  private boolean _copyEnrollments;
  
  /**
   * Stays null until set; the setter stores the caller's list by reference, so later changes the
   * caller makes to that list show through getCustomAreas.
   */
  private List<String> _customAreas;
  
  /**
   * Stays null until set and is shared by reference in the same way as the custom areas list.
   */
  private List<String> _subAreas;

  private Id _dataIntegrationId;

  private boolean _update;

  private String _dataSetUid;

  private boolean _protectedCartridge;

  /**
   * Returns the stored flag alone; it is not derived from the individual switches, so it can be
   * true while, for example, every copy switch is false.
   */
  public boolean isExactCopy()
  {

    return _exactCopy;
  }

  public void setExactCopy(boolean exactCopy)
  {

    _exactCopy = exactCopy;
  }

  public boolean isCopyContentAreas()
  {

    return _copyContentAreas;
  }

  public void setCopyContentAreas(boolean copyContentAreas)
  {

    _copyContentAreas = copyContentAreas;
  }

  public boolean isCopyAdaptiveReleaseRules()
  {

    return _copyAdaptiveReleaseRules;
  }

  public void setCopyAdaptiveReleaseRules(boolean copyAdaptiveReleaseRules)
  {

    _copyAdaptiveReleaseRules = copyAdaptiveReleaseRules;
  }

  public boolean isCopyAnnouncements()
  {

    return _copyAnnouncements;
  }

  public void setCopyAnnouncements(boolean copyAnnouncements)
  {

    _copyAnnouncements = copyAnnouncements;
  }

  public boolean isCopyBlogs()
  {

    return _copyBlogs;
  }

  public void setCopyBlogs(boolean copyBlogs)
  {

    _copyBlogs = copyBlogs;
  }

  public boolean isCopyCalendar()
  {

    return _copyCalendar;
  }

  public void setCopyCalendar(boolean copyCalendar)
  {

    _copyCalendar = copyCalendar;
  }

  public boolean isCopyCollabSessions()
  {

    return _copyCollabSessions;
  }

  public void setCopyCollabSessions(boolean copyCollabSessions)
  {

    _copyCollabSessions = copyCollabSessions;
  }

  public boolean isCopyContacts()
  {

    return _copyContacts;
  }

  public void setCopyContacts(boolean copyContacts)
  {

    _copyContacts = copyContacts;
  }

  public boolean isCopyContentAlignments()
  {

    return _copyContentAlignments;
  }

  public void setCopyContentAlignments(boolean copyContentAlignments)
  {

    _copyContentAlignments = copyContentAlignments;
  }

  public boolean isCopyDiscussionBoard()
  {

    return _copyDiscussionBoard;
  }

  public void setCopyDiscussionBoard(boolean copyDiscussionBoard)
  {

    _copyDiscussionBoard = copyDiscussionBoard;
  }

  public boolean isCopyEarlyWarningSysRules()
  {

    return _copyEarlyWarningSysRules;
  }

  public void setCopyEarlyWarningSysRules(boolean copyEarlyWarningSysRules)
  {

    _copyEarlyWarningSysRules = copyEarlyWarningSysRules;
  }

  public boolean isCopyGlossary()
  {

    return _copyGlossary;
  }

  public void setCopyGlossary(boolean copyGlossary)
  {

    _copyGlossary = copyGlossary;
  }

  public boolean isCopyGradeCenterColumnsAndSettings()
  {

    return _copyGradeCenterColumnsAndSettings;
  }

  public void setCopyGradeCenterColumnsAndSettings(boolean copyGradeCenterColumnsAndSettings)
  {

    _copyGradeCenterColumnsAndSettings = copyGradeCenterColumnsAndSettings;
  }

  public boolean isCopyGroupSettings()
  {

    return _copyGroupSettings;
  }

  public void setCopyGroupSettings(boolean copyGroupSettings)
  {

    _copyGroupSettings = copyGroupSettings;
  }

  public boolean isCopyJournals()
  {

    return _copyJournals;
  }

  public void setCopyJournals(boolean copyJournals)
  {

    _copyJournals = copyJournals;
  }

  public boolean isCopyRubrics()
  {

    return _copyRubrics;
  }

  public void setCopyRubrics(boolean copyRubrics)
  {

    _copyRubrics = copyRubrics;
  }

  public boolean isCopySettings()
  {

    return _copySettings;
  }

  public void setCopySettings(boolean copySettings)
  {

    _copySettings = copySettings;
  }

  public boolean isCopyTasks()
  {

    return _copyTasks;
  }

  public void setCopyTasks(boolean copyTasks)
  {

    _copyTasks = copyTasks;
  }

  public boolean isCopyTestSurveysAndPools()
  {

    return _copyTestSurveysAndPools;
  }

  public void setCopyTestSurveysAndPools(boolean copyTestSurveysAndPools)
  {

    _copyTestSurveysAndPools = copyTestSurveysAndPools;
  }

  public boolean isCopyLinksToCourseFiles()
  {

    return _copyLinksToCourseFiles;
  }

  public void setCopyLinksToCourseFiles(boolean copyLinksToCourseFiles)
  {

    _copyLinksToCourseFiles = copyLinksToCourseFiles;
  }

  public boolean isCopySharedObjectsAsSubscriptions()
  {

    return _copySharedObjectsAsSubscriptions;
  }

  public void setCopySharedObjectsAsSubscriptions(boolean copySharedObjectsAsSubscriptions)
  {

    _copySharedObjectsAsSubscriptions = copySharedObjectsAsSubscriptions;
  }

  /**
   * @return the _copyEnrollments
   */
  public boolean isCopyEnrollments()
  {
    return _copyEnrollments;
  }

  /**
   * @param copyEnrollments
   *          the _copyEnrollments to set
   */
  public void setCopyEnrollments(boolean copyEnrollments)
  {
    _copyEnrollments = copyEnrollments;
  }

  /**
   * Returns null if setCustomAreas was never called, so callers must handle a missing list.
   */
  public List<String> getCustomAreas()
  {
    return _customAreas;
  }
  
  public void setCustomAreas(List<String> customAreas)
  {
    _customAreas = customAreas;
  }
  
  public Id getDataIntegrationId()
  {
    return _dataIntegrationId;
  }

  /**
   * Replaces any Id given to the constructor; null is accepted.
   */
  public void setDataIntegrationId(Id dataIntegrationId)
  {
    _dataIntegrationId = dataIntegrationId;
  }

  public boolean isUpdate()
  {
    return _update;
  }

  /**
   * Stores the flag only; nothing in this class acts on it.
   */
  public void setUpdate(boolean update)
  {
    _update = update;
  }

  /**
   * Object.clone copies each field value, so the booleans are independent in the copy but the
   * lists and Id are the same objects; changing a list through one instance affects the other.
   */
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // Object.clone throws this only for classes that do not implement Cloneable, which this
      // class does, so the catch exists because the checked exception must be handled.
      throw new RuntimeException(e);
    }
  }

  /**
   * Stored by reference with no copy or null check.
   */
  public void setSubAreas(List<String> subAreas)
  {
    _subAreas = subAreas;
  }

  @Override
  public List<String> getSubAreas()
  {
    return _subAreas;
  }

  /**
   * Stored without validation; null or empty values are accepted.
   */
  public void setDataSetUid(String dataSetUid)
  {
    _dataSetUid = dataSetUid;
  }

  /**
   * Stores the flag; defaults to false when never set.
   */
  public void setProtectedCartridge(boolean protectedCartridge)
  {
    _protectedCartridge = protectedCartridge;
  }
}
