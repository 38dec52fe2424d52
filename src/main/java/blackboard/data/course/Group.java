/*
 * Maps a group row through column annotations and adds state that is not mapped: four tool flags,
 * the withForum flag, a tool list and a sign-up sheet. getAvailableTools and loadSignUpSheet load
 * from their DAOs only once the group has a valid id, and they cache the result in the field, so
 * later calls see that object. loadSetGroups and getGroupSetSize query GroupDAO on every call.
 * Membership in a set rests only on setId, through isInGroupSet.
 */
package blackboard.data.course;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.Available;
import blackboard.data.navigation.Tab;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.course.impl.AvailableGroupToolDAO;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.course.impl.GroupSignUpSheetDAO;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A group of course members, stored as a row of the groups table. A group set is a group whose
 * set flag is on; the groups in a set point at it through setId.
 */
@Table("groups")
public class Group extends AbstractIdentifiable implements Available
{
  public static final DataType DATA_TYPE = new DataType(Group.class);

  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id courseId;

  @Column(value = "group_name", multiByte = true)
  private String title;

  /**
   * The description starts as an empty FormattedText rather than null, so getDescription returns
   * non-null until setDescription is given null.
   */
  @Column(value = {"description", "text_format_type"}, lob = true, multiByte = true)
  private FormattedText description = new FormattedText();

  /**
   * A new group starts available, not a set, with no enrollment limit and with self enrollment,
   * sign-up and customizing off.
   */
  @Column("available_ind")
  private boolean isAvailable = true;

  @Column("set_pk1")
  @RefersTo(Group.class)
  private Id setId;

  @Column("set_ind")
  private boolean isGroupSet = false;

  @Column("tab_pk1")
  @RefersTo(Tab.class)
  private Id tabId;

  @Column("enroll_limit")
  private int maximumEnrollment = 0;

  @Column("self_enroll_ind")
  private boolean selfEnrolledAllowed = false;

  @Column("show_self_enroll_ind")
  private boolean showSignUp = false;

  @Column("signup_ind")
  private boolean isSignUpOnly = false;

  @Column("customize_ind")
  private boolean customizable = false;

  /**
   * There is no default, so the date is null until it is set or loaded.
   */
  @Column("dtmodified")
  private Calendar modifiedDate;

  /**
   * Only sent to the insert procedure when GroupDAO creates the group with a forum.
   */
  private boolean withForum = false;

  /**
   * These four flags have no Column annotation, so the annotated mapping neither reads nor writes
   * them with the row.
   */
  private boolean isChatRoomAvailable = false;
  private boolean isDiscussionBoardAvailable = false;
  private boolean isTransferAreaAvailable = false;
  private boolean isEmailAvailable = false;

  /**
   * Null means not yet loaded; getAvailableTools fills this field on first use.
   */
  private List<AvailableGroupTool> availableTools;
  /**
   * Null until setSignUpSheet is called or loadSignUpSheet finds a stored sheet.
   */
  private GroupSignUpSheet signUpSheet;

  public Id getCourseId()
  {
    return courseId;
  }

  public void setCourseId(Id courseId)
  {
    this.courseId = courseId;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public FormattedText getDescription()
  {
    return description;
  }

  public void setDescription(FormattedText description)
  {
    this.description = description;
  }

  public boolean getIsAvailable()
  {
    return isAvailable;
  }

  public void setIsAvailable(boolean isAvailable)
  {
    this.isAvailable = isAvailable;
  }

  public Id getSetId()
  {
    return setId;
  }

  public void setSetId(Id setId)
  {
    this.setId = setId;
  }

  public boolean isGroupSet()
  {
    return isGroupSet;
  }

  public void setGroupSet(boolean isGroupSet)
  {
    this.isGroupSet = isGroupSet;
  }

  /**
   * True for a group that belongs to a group set.
   */
  public boolean isInGroupSet()
  {
    // Gives false when setId is not a valid primary key id, so a group set itself, or an ungrouped
    // group, reads as not in a set.
    return Id.isValidPkId(setId);
  }

  public Id getTabId()
  {
    return tabId;
  }

  public void setTabId(Id tabId)
  {
    this.tabId = tabId;
  }

  /**
   * Zero means no limit.
   */
  public int getMaximumEnrollment()
  {
    return maximumEnrollment;
  }

  public void setMaximumEnrollment(int maximumEnrollment)
  {
    this.maximumEnrollment = maximumEnrollment;
  }

  public boolean isSelfEnrolledAllowed()
  {
    return selfEnrolledAllowed;
  }

  public void setSelfEnrolledAllowed(boolean selfEnrolledAllowed)
  {
    this.selfEnrolledAllowed = selfEnrolledAllowed;
  }

  public boolean isShowSignUp()
  {
    return showSignUp;
  }

  public void setShowSignUp(boolean showSignUp)
  {
    this.showSignUp = showSignUp;
  }

  public boolean isSignUpOnly()
  {
    return isSignUpOnly;
  }

  public void setSignUpOnly(boolean isSignUpOnly)
  {
    this.isSignUpOnly = isSignUpOnly;
  }

  public boolean isCustomizable()
  {
    return customizable;
  }

  public void setCustomizable(boolean customizable)
  {
    this.customizable = customizable;
  }

  public Calendar getModifiedDate()
  {
    return modifiedDate;
  }

  public void setModifiedDate(Calendar modifiedDate)
  {
    this.modifiedDate = modifiedDate;
  }

  public void setWithForum(boolean withForum)
  {
    this.withForum = withForum;
  }

  public boolean getIsChatRoomAvailable()
  {
    return isChatRoomAvailable;
  }

  public void setIsChatRoomAvailable(boolean isChatRoomAvailable)
  {
    this.isChatRoomAvailable = isChatRoomAvailable;
  }

  public boolean getIsDiscussionBoardAvailable()
  {
    return isDiscussionBoardAvailable;
  }

  public void setIsDiscussionBoardAvailable(boolean isDiscussionBoardAvailable)
  {
    this.isDiscussionBoardAvailable = isDiscussionBoardAvailable;
  }

  public boolean getIsTransferAreaAvailable()
  {
    return isTransferAreaAvailable;
  }

  public void setIsTransferAreaAvailable(boolean isTransferAreaAvailable)
  {
    this.isTransferAreaAvailable = isTransferAreaAvailable;
  }

  public boolean getIsEmailAvailable()
  {
    return isEmailAvailable;
  }

  public void setIsEmailAvailable(boolean isEmailAvailable)
  {
    this.isEmailAvailable = isEmailAvailable;
  }

  /**
   * The tools of the group; loaded from the group_application table the first time for a stored
   * group, and empty for a new one.
   */
  public List<AvailableGroupTool> getAvailableTools()
  {
    // The list is built only once. After that, tools added through addAvailableTool stay in this
    // list, and later changes to the table are not seen by this object.
    if (availableTools == null)
    {
      // A group that has not been saved has no valid id and so nothing to load; it gets an empty
      // list, and tools added to it are kept.
      if (Id.isValidPkId(getId()))
      {
        availableTools = AvailableGroupToolDAO.get().loadByGroupId(getId());
      }
      else
      {
        availableTools = new ArrayList<AvailableGroupTool>();
      }
    }
    return availableTools;
  }

  /**
   * Adds a copy of each given tool, pointed at this group.
   */
  public void addAvailableTool(List<AvailableGroupTool> tools)
  {
    for (AvailableGroupTool tool : tools)
    {
      AvailableGroupTool copy = new AvailableGroupTool();
      // Each copy takes this group's id as it stands now; only the application handle is taken
      // from the given tool.
      copy.setGroupId(getId());
      copy.setApplicationHandle(tool.getApplicationHandle());
      // Going through getAvailableTools loads a stored group's tools before the copy is appended.
      // A tool whose handle is already present is added again without a check.
      getAvailableTools().add(copy);
    }
  }

  public boolean isAvailableTool(String applicationHandle)
  {
    for (AvailableGroupTool tool : getAvailableTools())
    {
      // The match is exact and case-sensitive, and the first match ends the scan.
      if (tool.getApplicationHandle().equals(applicationHandle))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * The groups of this group set.
   */
  public List<Group> loadSetGroups()
  {
    // Nothing is cached here; this group's id is passed as the set id, so the result is meaningful
    // on a group set.
    return GroupDAO.get().loadGroupSetList(getId());
  }

  public int getGroupSetSize()
  {
    // Asks GroupDAO again on every call, so the count reflects the stored groups rather than any
    // list held by this object.
    return GroupDAO.get().getGroupSetSize(getId());
  }

  public GroupSignUpSheet getSignUpSheet()
  {
    return signUpSheet;
  }

  public void setSignUpSheet(GroupSignUpSheet signUpSheet)
  {
    this.signUpSheet = signUpSheet;
  }

  /**
   * The sign-up sheet set on this group, or else the stored one; null when there is none.
   */
  public GroupSignUpSheet loadSignUpSheet()
  {
    // It loads only when no sheet is held and the id is valid. A new group returns null without a
    // query, and a stored group with no sheet queries again on each call because null stays
    // cached.
    if (signUpSheet == null && Id.isValidPkId(getId()))
    {
      signUpSheet = GroupSignUpSheetDAO.get().loadByGroupId(getId());
    }
    return signUpSheet;
  }
}
