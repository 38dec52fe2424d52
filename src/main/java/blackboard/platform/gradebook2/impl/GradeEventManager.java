/*
 * Broadcasts gradebook events, such as an item saved, a column or grade removed, or an attempt
 * changed or cleared, to every handler registered under one extension point. Each public method
 * fetches the current handler collection through getHandlers and calls the matching
 * GradeEventHandler callback on each handler with its arguments unchanged. The class keeps no
 * state of its own, so callers need no setup or call order.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.nautilus.SourceId;

import java.util.Collection;

/**
 * All members are static and the class is never instantiated here; it acts only as a dispatcher.
 */
public class GradeEventManager
{
  public static void registerGradeableItemSaved(GradableItem gradeItem,
      boolean isNewItem, GradableItem oldGradeItem)
  {
    // Handlers are looked up again on every call rather than cached, so an empty collection makes
    // the call a no-op.
    Collection<GradeEventHandler> registry = getHandlers();
    for (GradeEventHandler handler : registry)
    {
      // No handler exception is caught, so one failing handler propagates to the caller and the
      // handlers after it in iteration order are not notified.
      handler.gradeableItemSaved(gradeItem, isNewItem, oldGradeItem);
    }
  }

  public static void registerGradeColumnRemoved(GradableItem gradeItem)
  {
    Collection<GradeEventHandler> registry = getHandlers();
    for (GradeEventHandler handler : registry)
    {
      handler.gradeColumnRemoved(gradeItem);
    }
  }
  
  /**
   * Only the SourceId is passed, so handlers get no GradableItem or member context for this event.
   */
  public static void registerGradeRemoved(SourceId sourceId)
  {
    Collection<GradeEventHandler> registry = getHandlers();
    for (GradeEventHandler handler : registry)
    {
      handler.gradeRemoved(sourceId);
    }
  }

  public static void registerGradeAttemptChanged(GradableItem gradableItem,
      AttemptDetail attempt, CourseMembership courseUser, GradeDetail grade,
      boolean autoGrade)
  {
	Collection<GradeEventHandler> registry = getHandlers();
    for (GradeEventHandler handler : registry)
    {
      handler.gradeAttemptChanged(gradableItem, attempt, courseUser, grade,
          autoGrade);
    }
  }
  
  public static void registerGradeDetailChanged(GradableItem gradableItem,
      GradeDetail grade, CourseMembership courseUser)
  {
    Collection<GradeEventHandler> registry = getHandlers();
    for (GradeEventHandler handler : registry)
    {
    	handler.gradeDetailChanged(gradableItem, grade, courseUser);
    }
  }
  
	public static void registerGroupGradeAttemptChanged(GroupAttempt groupAttempt) {
		Collection<GradeEventHandler> registry = getHandlers();
		for (GradeEventHandler handler : registry) {
			handler.groupGradeAttemptChanged(groupAttempt);
		}
	}
	
	public static void registerAttemptCleared(GradableItem gradableItem, Id attemptId,
	    CourseMembership courseUser, boolean hasAttemptsRemaining)
	{
	  Collection<GradeEventHandler> registry = getHandlers();
	  for (GradeEventHandler handler : registry) 
	  {
	    // hasAttemptsRemaining is forwarded as given; this method does not compute it.
	    handler.attemptCleared(gradableItem, attemptId, courseUser, hasAttemptsRemaining);
	  }
	}
	
	public static void registerGroupAttemptCleared(GradableItem gradeItem,
	    GroupAttempt groupAttempt, Collection<AttemptDetail> individualAttempts)
	{
	  Collection<GradeEventHandler> registry = getHandlers();
	  for (GradeEventHandler handler : registry) 
	  {
	    handler.groupAttemptCleared(gradeItem, groupAttempt, individualAttempts);
	  }
	}
	
	public static void registerGradeAttemptCleared(GradableItem gradableItem, 
	    Id attemptDetailId, Id gradeDetailId, CourseMembership courseUser)
	{
	  Collection<GradeEventHandler> registry = getHandlers();
	  for (GradeEventHandler handler : registry) 
	  {
	    handler.gradeAttemptCleared(gradableItem, attemptDetailId, gradeDetailId, courseUser);
	  }
	}

	private static Collection<GradeEventHandler> getHandlers()
	{
	  // Every register method shares this one extension point id, so each handler receives every
	  // event type.
	  return ExtensionRegistryFactory.getInstance().getExtensions(
	      "blackboard.platform.gradeEventHandler");
	}
}
