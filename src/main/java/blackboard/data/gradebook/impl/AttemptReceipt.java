/*
 * Maps one row of the attempt_receipt table through the @Table and @Column annotations, with each
 * Id column marked @RefersTo the type it points at. Besides the mapped columns, a receipt carries
 * a gradebook title and two child lists, of AttemptReceiptUser and AttemptReceiptFile. These have
 * no @Column mark. Each child row points back to its receipt through its own attempt_receipt_pk1
 * column.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GroupAttempt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The receipt given for a submission: which attempt of which column, when, how much was
 * submitted, by whom (the users) and what (the files). Receipts are only ever added.
 */
@Table("attempt_receipt")
public class AttemptReceipt extends AbstractIdentifiable
{
  /**
   * The DataType built from this class.
   */
  public static final DataType DATA_TYPE = new DataType(AttemptReceipt.class);

  @Column("crs_main_pk1")
  @RefersTo(Course.class)
  private Id _courseId;

  @Column("gradable_item_pk1")
  @RefersTo(GradableItem.class)
  private Id _gradableItemId;

  /**
   * The individual attempt and the group attempt are separate columns; nothing in this class
   * requires either one to be set, or only one.
   */
  @Column("attempt_pk1")
  @RefersTo(AttemptDetail.class)
  private Id _attemptId;

  @Column("group_attempt_pk1")
  @RefersTo(GroupAttempt.class)
  private Id _groupAttemptId;

  @Column("users_pk1")
  @RefersTo(User.class)
  private Id _userId;

  /**
   * Nothing here generates the uuid; it stays null until setUuid is called.
   */
  @Column("uuid")
  private String _uuid;

  /**
   * The getter and setter pass the Calendar by reference, so a caller that changes the returned
   * object also changes this receipt's date.
   */
  @Column("submission_date")
  private Calendar _submissionDate;

  /**
   * A primitive long, so a receipt whose size was never set reads as 0 rather than null.
   */
  @Column("submitted_content_size")
  private long _submittedContentSize;

  private String _gradebookTitle;

  /**
   * Starts as an empty list, so the getter does not return null unless null was passed to the
   * setter. The getter returns this same list, so adding to the result adds to the receipt.
   */
  private List<AttemptReceiptUser> _attemptReceiptUsers = new ArrayList<AttemptReceiptUser>();

  private List<AttemptReceiptFile> _attemptReceiptFiles = new ArrayList<AttemptReceiptFile>();

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

  public Id getGradableItemId()
  {
    return _gradableItemId;
  }

  public void setGradableItemId(Id gradableItemId)
  {
    _gradableItemId = gradableItemId;
  }

  public Id getAttemptId()
  {
    return _attemptId;
  }

  public void setAttemptId(Id attemptId)
  {
    _attemptId = attemptId;
  }

  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }

  public void setGroupAttemptId(Id groupAttemptId)
  {
    _groupAttemptId = groupAttemptId;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  public String getUuid()
  {
    return _uuid;
  }

  public void setUuid(String uuid)
  {
    _uuid = uuid;
  }

  public Calendar getSubmissionDate()
  {
    return _submissionDate;
  }

  public void setSubmissionDate(Calendar submissionDate)
  {
    _submissionDate = submissionDate;
  }

  public long getSubmittedContentSize()
  {
    return _submittedContentSize;
  }

  public void setSubmittedContentSize(long submittedContentSize)
  {
    _submittedContentSize = submittedContentSize;
  }

  public String getGradebookTitle()
  {
    return _gradebookTitle;
  }

  public void setGradebookTitle(String gradebookTitle)
  {
    _gradebookTitle = gradebookTitle;
  }

  public List<AttemptReceiptUser> getAttemptReceiptUsers()
  {
    return _attemptReceiptUsers;
  }

  public void setAttemptReceiptUsers(List<AttemptReceiptUser> attemptReceiptUsers)
  {
    _attemptReceiptUsers = attemptReceiptUsers;
  }

  public List<AttemptReceiptFile> getAttemptReceiptFiles()
  {
    return _attemptReceiptFiles;
  }

  public void setAttemptReceiptFiles(List<AttemptReceiptFile> attemptReceiptFiles)
  {
    _attemptReceiptFiles = attemptReceiptFiles;
  }
}
