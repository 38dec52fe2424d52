/*
 * Exposes the choices for one course clone as read-only accessors: an exact-copy switch,
 * per-material copy flags, custom and sub area name lists, an update flag and a data integration
 * Id. The interface declares no setters.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.persist.Id;

import java.util.List;

/**
 * UI agnostic representation of flags necessary to do a course clone
 * 
 */
public interface CourseCloneConfig
{

  public boolean isExactCopy();

  public boolean isCopyContentAreas();

  public boolean isCopyAdaptiveReleaseRules();

  public boolean isCopyAnnouncements();

  public boolean isCopyBlogs();

  public boolean isCopyCalendar();

  public boolean isCopyCollabSessions();

  public boolean isCopyContacts();

  public boolean isCopyContentAlignments();

  public boolean isCopyDiscussionBoard();

  public boolean isCopyEarlyWarningSysRules();

  public boolean isCopyGlossary();

  public boolean isCopyGradeCenterColumnsAndSettings();

  public boolean isCopyGroupSettings();

  public boolean isCopyJournals();

  public boolean isCopyRubrics();

  public boolean isCopySettings();

  public boolean isCopyTasks();

  public boolean isCopyTestSurveysAndPools();

  public boolean isCopyLinksToCourseFiles();

  public boolean isCopySharedObjectsAsSubscriptions();

  public boolean isCopyEnrollments();

  public List<String> getCustomAreas();

  public List<String> getSubAreas();

  /**
   * Without the public keyword these two methods are still implicitly public and abstract, like
   * the others.
   */
  Id getDataIntegrationId();

  boolean isUpdate();

}
