package blackboard.platform.gradebook2.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.nautilus.SourceId;

import java.util.Collection;

/**
 * EventHandler for grade <-> attempt events. 
 */
public interface GradeEventHandler
{
  /**
   * Called when a graded item has been saved.
   * 
   * @param newItem
   * @param created
   * @param oldItem
   */
  public void gradeableItemSaved(GradableItem newItem, boolean created, GradableItem oldItem);
 
  
  /**
   * This is called when a grade column is removed for the given item.
   */
  public void gradeColumnRemoved(GradableItem gradableItem);

  /**
   * Called when a grade has been removed.  
   * <p/>
   * The course_users_pk1 (courseMembershipId) is passed because 
   * the grade is physically removed by removing this course_membership.
   * 
   * @param courseMembershipId
   */
  public void gradeRemoved(SourceId courseMembershipId);
  
  /**
   * Called when attempt grade changes.
   * 
   * @param gradableItem
   * @param attempt
   * @param courseMembership
   * @param grade
   * @param manualChange
   */
  public void gradeAttemptChanged(GradableItem gradableItem,
                                  AttemptDetail attempt, 
                                  CourseMembership courseMembership, 
                                  GradeDetail grade, 
                                  boolean manualChange);
  
  
  /**
   * Called when Grade Details changed (explicit score change)
   * 
   * @param gradableItem
   * @param grade
   * @param courseMembership
   */
  public void gradeDetailChanged(GradableItem gradableItem, 
                                 GradeDetail grade, 
                                 CourseMembership courseMembership);
  
  /**
   * 
   * Called when a group grade is saved.
   * @param groupAttempt
   */
  public void groupGradeAttemptChanged(GroupAttempt groupAttempt);

  /**
   * Called when an attempt was deleted, and this attempt is not part of a group
   * @param gradableItem
   * @param attemptId
   * @param courseMembership
   * @param clearGrade
   */
  public void attemptCleared(GradableItem gradableItem,
      Id attemptId,
      CourseMembership courseMembership,
      boolean clearGrade);

  /**
   * Called when the group attempt is deleted. Attempt list are provided for all
   * members of group.
   */
  public void groupAttemptCleared(GradableItem gradableItem, GroupAttempt groupAttempt,
      Collection<AttemptDetail> attempts);
  
  /**
   * Called when an attempt was deleted, and this attempt may be part of a group
   * @param gradableItem
   * @param gradeId
   * @param attemptId
   * @param courseMembership
   */
  public void gradeAttemptCleared(GradableItem gradableItem, Id gradeId, Id attemptId, CourseMembership courseMembership);

}
