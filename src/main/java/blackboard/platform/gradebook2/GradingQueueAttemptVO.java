/*
 * Maps one row of the grading queue view onto fields through the Column and RefersTo annotations.
 * The getters and setters store and return values unchanged. Ids point at the attempt, item,
 * course, group attempt, category, course user and group. Status, dates, names and attempt numbers
 * are kept as read. The attempts-per-item field has no column, so reading a row leaves it null.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

/**
 * One row of the grading queue: an attempt (or group attempt) waiting on an item, with its item,
 * category, group and student names, read through the gb2_grading_queue_vw view.
 */
@Table("gb2_grading_queue_vw")
public class GradingQueueAttemptVO extends AbstractIdentifiable
{
  /**
   * Identifies this row type to the persistence layer, as in the other mapped classes.
   */
  public static final DataType DATA_TYPE = new DataType(GradingQueueAttemptVO.class);

  /**
   * The view supplies both attempt_pk1 and group_attempt_pk1, and nothing in this class requires
   * that only one of them is set.
   */
  @Column("attempt_pk1")
  @RefersTo(AttemptDetail.class)
  private Id _attemptId;

  @Column("item_pk1")
  @RefersTo(GradableItem.class)
  private Id _itemId;

  @Column("course_pk1")
  @RefersTo(Course.class)
  private Id _courseId;

  @Column("group_attempt_pk1")
  @RefersTo(GroupAttempt.class)
  private Id _groupAttemptId;

  /**
   * Categories are referred to through GradebookType, not a type of their own.
   */
  @Column("category_pk1")
  @RefersTo(GradebookType.class)
  private Id _categoryId;

  @Column("course_user_pk1")
  @RefersTo(CourseMembership.class)
  private Id _courseUserId;

  /**
   * The group's name comes from the same row, in _groupName.
   */
  @Column("group_pk1")
  @RefersTo(Group.class)
  private Id _groupId;

  /**
   * Kept as the raw String of attempt_status, unlike AttemptInfo, which holds an AttemptStatus. No
   * conversion happens here.
   */
  @Column("attempt_status")
  private String _status;

  /**
   * Calendars are stored and returned as the same objects, so changing a returned one changes this
   * row.
   */
  @Column("attempt_date")
  private Calendar _attemptDate;

  @Column("item_due_date")
  private Calendar _itemDueDate;

  /**
   * The name and title columns carry multiByte = true. The id, status, date, handle and url
   * columns do not.
   */
  @Column(value = "category_name", multiByte = true)
  private String _categoryName;

  @Column(value = "group_name", multiByte = true)
  private String _groupName;

  @Column(value = "item_name", multiByte = true)
  private String _itemName;

  @Column("score_provider_handle")
  private String _scoreProviderHandle;

  /**
   * Stored as the view gives it. No url is checked or built here.
   */
  @Column("ext_atmpt_handler_url")
  private String _extAtmptHandlerUrl;

  /**
   * The six name parts are kept in separate fields, and nothing here joins them into one display
   * name.
   */
  @Column(value = "firstname", multiByte = true)
  private String _firstName;

  @Column(value = "lastname", multiByte = true)
  private String _lastName;

  @Column(value = "middlename", multiByte = true)
  private String _middleName;

  @Column(value = "title", multiByte = true)
  private String _title;

  @Column(value = "othername", multiByte = true)
  private String _otherName;

  @Column(value = "suffix", multiByte = true)
  private String _suffix;

  /**
   * Integer rather than int, so a row without a value can hold null instead of zero.
   */
  @Column("attempt_index")
  private Integer _attemptIndex;

  /**
   * Mapped apart from attempt_index, and nothing checks that the index lies within the quantity.
   */
  @Column("attempt_qty")
  private Integer _attemptQty;

  /**
   * No column mapping: the number of listed attempts on the same item, set by the DAO.
   */
  private Integer _attemptsPerItem;

  public Id getAttemptId()
  {
    return _attemptId;
  }

  public void setAttemptId(Id attemptId)
  {
    _attemptId = attemptId;
  }

  public Id getItemId()
  {
    return _itemId;
  }

  public void setItemId(Id itemId)
  {
    _itemId = itemId;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }

  public void setGroupAttemptId(Id groupAttemptId)
  {
    _groupAttemptId = groupAttemptId;
  }

  public Id getCategoryId()
  {
    return _categoryId;
  }

  public void setCategoryId(Id categoryId)
  {
    _categoryId = categoryId;
  }

  public Id getCourseUserId()
  {
    return _courseUserId;
  }

  public void setCourseUserId(Id courseUserId)
  {
    _courseUserId = courseUserId;
  }

  public Id getGroupId()
  {
    return _groupId;
  }

  public void setGroupId(Id groupId)
  {
    _groupId = groupId;
  }

  public String getStatus()
  {
    return _status;
  }

  /**
   * Accepts any String. The value is not checked against the attempt statuses.
   */
  public void setStatus(String status)
  {
    _status = status;
  }

  public Calendar getAttemptDate()
  {
    return _attemptDate;
  }

  public void setAttemptDate(Calendar attemptDate)
  {
    _attemptDate = attemptDate;
  }

  public Calendar getItemDueDate()
  {
    return _itemDueDate;
  }

  public void setItemDueDate(Calendar itemDueDate)
  {
    _itemDueDate = itemDueDate;
  }

  public String getCategoryName()
  {
    return _categoryName;
  }

  public void setCategoryName(String categoryName)
  {
    _categoryName = categoryName;
  }

  public String getGroupName()
  {
    return _groupName;
  }

  public void setGroupName(String groupName)
  {
    _groupName = groupName;
  }

  public String getItemName()
  {
    return _itemName;
  }

  public void setItemName(String itemName)
  {
    _itemName = itemName;
  }

  public String getScoreProviderHandle()
  {
    return _scoreProviderHandle;
  }

  public void setScoreProviderHandle(String scoreProviderHandle)
  {
    _scoreProviderHandle = scoreProviderHandle;
  }

  public String getExtAtmptHandlerUrl()
  {
    return _extAtmptHandlerUrl;
  }

  public void setExtAtmptHandlerUrl(String extAtmptHandlerUrl)
  {
    _extAtmptHandlerUrl = extAtmptHandlerUrl;
  }

  public String getFirstName()
  {
    return _firstName;
  }

  public void setFirstName(String firstName)
  {
    _firstName = firstName;
  }

  public String getLastName()
  {
    return _lastName;
  }

  public void setLastName(String lastName)
  {
    _lastName = lastName;
  }

  public String getMiddleName()
  {
    return _middleName;
  }

  public void setMiddleName(String middleName)
  {
    _middleName = middleName;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  public String getOtherName()
  {
    return _otherName;
  }

  public void setOtherName(String otherName)
  {
    _otherName = otherName;
  }

  public String getSuffix()
  {
    return _suffix;
  }

  public void setSuffix(String suffix)
  {
    _suffix = suffix;
  }

  public Integer getAttemptIndex()
  {
    return _attemptIndex;
  }

  public void setAttemptIndex(Integer attemptIndex)
  {
    _attemptIndex = attemptIndex;
  }

  public Integer getAttemptQty()
  {
    return _attemptQty;
  }

  public void setAttemptQty(Integer attemptQty)
  {
    _attemptQty = attemptQty;
  }

  /**
   * Returns null unless setAttemptsPerItem has been called, since no column fills this field.
   */
  public Integer getAttemptsPerItem()
  {
    return _attemptsPerItem;
  }

  /**
   * For example, with three listed attempts on one item, each of those three rows is given 3.
   */
  public void setAttemptsPerItem(Integer attemptsPerItem)
  {
    _attemptsPerItem = attemptsPerItem;
  }
}
