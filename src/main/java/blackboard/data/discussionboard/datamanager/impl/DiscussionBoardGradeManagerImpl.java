/*
 * Links discussion board forums and threads to gradebook columns and the grades recorded in them.
 * A forum's grade handle is read from its FORUM_GRADE_HANDLE property and a thread's from its link
 * ref id; that handle together with a course id locates the GradableItem or OutcomeDefinition. The
 * course id comes either from the forum's conference owner (a course, or the course of an owning
 * group) or from the forum and message managers. Grade reads turn a definition's outcomes into a
 * map keyed by course membership, grade writes create or update an outcome and its attempt, and
 * deletions drop or hand over gradebook items before a forum is removed.
 */
package blackboard.data.discussionboard.datamanager.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.datamanager.DiscussionBoardGradeManagerEx;
import blackboard.data.discussionboard.datamanager.DiscussionBoardManager;
import blackboard.data.discussionboard.datamanager.ForumManagerExFactory;
import blackboard.data.discussionboard.datamanager.MessageManagerExFactory;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.NoSuchOutcomeException;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.discussionboard.MessageDbLoader;
import blackboard.persist.gradebook.impl.AttemptDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.platform.gradebook2.ActivityCountColumnDef;
import blackboard.platform.gradebook2.BaseGradingSchema;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.InteractiveActivityManagerFactory;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Declares no instance fields; each method fetches its loaders, DAOs and manager instances when
 * called, so methods carry nothing between calls.
 */
public class DiscussionBoardGradeManagerImpl extends DiscussionBoardManager 
	implements DiscussionBoardGradeManagerEx{

	/**
	 * Discussion board grade score handle.
	 */
	public static final String DB_GRADE_SCORE_PROVIDER_HANDLE = "resource/x-bb-forumlink";
	

	/**
	 * Resolves the forum's grade handle, then finds the course through the conference owner, and
	 * looks the column up by course id and handle. Returns null when the forum has no handle, when
	 * the owner is neither a course nor a group, or when a forum, conference or group is not
	 * found; other persistence failures propagate.
	 */
	@Override
	public GradableItem loadGradableItemByForumId(Id forumId) throws PersistenceException
	{
		String uuid = getForumGradeHandle(forumId);
		
		if (StringUtil.notEmpty(uuid)) 
		{
			try {
				// May throw KeyNotFoundException for a missing forum, conference or group, which
				// the catch below turns into null.
				Id courseId = getConferenceCourseOwnerIdByForumId(forumId);
				if(null == courseId) {
					return null;
				}
				return GradableItemDAO.get().getGradableItemByCourseIdAndLinkRefId(courseId, uuid);
			} catch (KeyNotFoundException knfe) {
				return null;
			}
		} 
		
		return null;
	}
	

    /**
     * Walks from forum to conference to owner. For a course-owned conference the owner id is the
     * course id; for a group-owned one the group is loaded and its course id returned. Any other
     * owner type yields null, which callers treat as no gradable item. Example: a forum on a
     * group's board, where the group belongs to course C, gives C.
     */
    private Id getConferenceCourseOwnerIdByForumId(Id forumId) throws KeyNotFoundException, PersistenceException {
        Forum f = ForumDbLoader.Default.getInstance().loadById(forumId);
        Conference db = ConferenceDbLoader.Default.getInstance().loadById(f.getConferenceId());
        ConferenceOwner.OwnerType ownerType = db.getOwnerType();
        if( ownerType == ConferenceOwner.OwnerType.COURSE ) {
            return db.getOwner().getOwnerId();
        } else  if( ownerType == ConferenceOwner.OwnerType.GROUP ) {
            Group group = GroupDbLoader.Default.getInstance().loadById(db.getOwner().getOwnerId());
            return group.getCourseId();
        }
        
        return null;
    }


	@Override
	public OutcomeDefinition loadOutcomeDefinitionByForumId(Id forumId)
			throws PersistenceException
	{
		// get the guid for this forum
		String uuid = getForumGradeHandle(forumId);
		if (StringUtil.isEmpty(uuid)) 
		{
			return null;
		}

		// get the course id for this forum. For gb retrieval
		// the courseid is all we need
		Id courseId = ForumManagerExFactory.getInstance().getCourseId(forumId);
		// Here the course id comes from the forum manager rather than the conference owner walk;
		// an invalid id means no course, so null.
		if (!Id.isValid(courseId))
			return null;

		// we have uuid, get the outcome definition
		OutcomeDefinitionDbLoader ocLoader;
		ocLoader = OutcomeDefinitionDbLoader.Default.getInstance();
		OutcomeDefinition oc = null;
		
		try {
			oc = ocLoader.loadByCourseIdAndLinkRefId(courseId, uuid);
			return oc;
		} catch (KeyNotFoundException e) {
			
			// Unlike loadOutcomeDefinitionByForumIdAndCourseId, a handle that matches no
			// definition is an error here, rethrown with a message telling the user to redefine
			// the link in Modify Forum.
			throw new KeyNotFoundException("The connection for the gradebook has been lost. It must be redefined in Modify Forum.", e);
		}
		
		
	}
	
	/**
	 * Trusts the caller's course id and resolves only the handle; an empty handle gives null,
	 * otherwise the DAO result is returned as is.
	 */
	@Override
	public GradableItem loadGradableItemByForumIdAndCourseId(Id forumId, Id courseId) throws PersistenceException
	{
		
		// get the guid for this forum
		String uuid = getForumGradeHandle(forumId);
		if (StringUtil.isEmpty(uuid))
		{
			return null;
		}
	
		return GradableItemDAO.get().getGradableItemByCourseIdAndLinkRefId(courseId, uuid);
		
		
	}

	/**
	 * Same lookup as loadOutcomeDefinitionByForumId but with the caller's course id, and a missing
	 * definition gives null instead of an exception, so loadGradeHashByForumId can treat it as no
	 * grades.
	 */
	@Override
	public OutcomeDefinition loadOutcomeDefinitionByForumIdAndCourseId(Id forum_id , Id course_id) throws PersistenceException
	{
		String uuid = getForumGradeHandle(forum_id);
		// A handle made only of whitespace also counts as no handle here.
		if (uuid == null || uuid.trim().equals("")) 
		{
			return null;
		}   
		else 
		{
			// we have uuid, get the outcome definition
			OutcomeDefinitionDbLoader ocLoader =  OutcomeDefinitionDbLoader.Default.getInstance();
			OutcomeDefinition oc = null;
			try {
				oc = ocLoader.loadByCourseIdAndLinkRefId(course_id, uuid);
			} catch (KeyNotFoundException e) {
				// Nothing to do if not found. Just keep oc at null and return
			}
			return oc;
		}
	}
	
	/**
	 * Thread version of loadGradableItemByForumId: the handle is the thread message's link ref id,
	 * and the course comes from the conference owning the thread's forum. A missing forum,
	 * conference or group yields null.
	 */
	@Override
	public GradableItem loadGradableItemByThreadId(Id threadId) throws PersistenceException
	{
		String uuid = getThreadGradeHandle(threadId);
		
		if (StringUtil.notEmpty(uuid)) 
		{
			try {
				// The message is loaded again here only to reach its forum id.
				Message m = MessageDbLoader.Default.getInstance().loadById(threadId);
				Id courseId = getConferenceCourseOwnerIdByForumId(m.getForumId());
				if(null == courseId) {
					return null;
				}
				return GradableItemDAO.get().getGradableItemByCourseIdAndLinkRefId(courseId, uuid);
			} catch (KeyNotFoundException knfe) {
				return null;
			}
		} 
		
		return null;
	}

	/**
	 * Unlike the forum version, a KeyNotFoundException from the definition lookup propagates
	 * unchanged; loadGradeHashByThreadId catches it and returns an empty map.
	 */
	@Override
	public OutcomeDefinition loadOutcomeDefinitionByThreadId(Id threadId)
			throws PersistenceException
	{
		String uuid = getThreadGradeHandle(threadId);
		if (StringUtil.isEmpty(uuid)) 
		{
			return null;
		}
		
		// get the course id for this thread. For gb retrieval
		// the courseid is all we need
		Id courseId = MessageManagerExFactory.getInstance().getCourseId(threadId);
		if (!Id.isValid(courseId))
			return null;
		
		// we have uuid, get the outcome definition
		OutcomeDefinitionDbLoader ocLoader = OutcomeDefinitionDbLoader.Default.getInstance();
		OutcomeDefinition oc = ocLoader.loadByCourseIdAndLinkRefId(courseId, uuid);
		
		return oc;
	}

	/**
	 * Callers treat a null or empty value as meaning the forum has no gradebook link.
	 */
	@Override
	public String getForumGradeHandle(Id forum_id) throws PersistenceException
	{
		// the grade handle is stored as a forum property
		ForumManagerImpl forumMgrImpl = new ForumManagerImpl();
		return forumMgrImpl.getForumProperty("FORUM_GRADE_HANDLE", forum_id);
	}

	/**
	 * Threads keep their handle in the message's link ref id rather than in a property, so the
	 * whole message is loaded just to read it.
	 */
	@Override
	public String getThreadGradeHandle(Id thread_id) throws PersistenceException
	{
		MessageManagerImpl messsageMgrImpl = new MessageManagerImpl();
		Message thread = messsageMgrImpl.loadById(thread_id);
		return thread.getLinkRefId();
	}

	/**
	 * Float.NaN rather than zero keeps a 0-point column distinguishable from no column; callers
	 * must test with Float.isNaN because NaN never equals itself. The double points value is
	 * narrowed to float.
	 */
	@Override
	public float getForumPointsPossible(Id forum_id) throws PersistenceException
	{
		// returns Float.NaN when the forum has no gradable item
		GradableItem gi = loadGradableItemByForumId(forum_id);
		if (gi != null) 
		{
			return (float) gi.getPoints();
		} 
		else 
		{
			return Float.NaN;
		}
	}

	/**
	 * Same NaN rule as getForumPointsPossible, with the column found through
	 * loadGradableItemByThreadId.
	 */
	@Override
	public float getThreadPointsPossible(Id thread_id)
			throws PersistenceException
	{
		// returns Float.NaN when the thread has no gradable item
		
		GradableItem gi = loadGradableItemByThreadId(thread_id);
		if (gi != null) 
		{
			return (float) gi.getPoints();
		} 
		else 
		{
			return Float.NaN;
		}
	}

	@Override
	public Id createGradableItem(Id courseId, String title, String uuid, double pointsPossible, Id groupId) 
	{
		// Passes null column definitions, so persistActivityCountColumnDefs receives null.
		return createGradableItem(courseId, title, uuid, pointsPossible, groupId, null);
	}
	
	/**
	 * Upsert keyed by course id and handle. An existing column only gets its title and points
	 * updated and saved, and groupId is then ignored. Otherwise a new score-schema column is
	 * created in the "Discussion.name" category with this class's provider handle, flagged as
	 * group work when groupId is valid. Activity count column definitions are saved for the column
	 * in both cases and its id is returned.
	 */
	@Override
	public Id createGradableItem(Id courseId, String title, String uuid, double pointsPossible, Id groupId, List<ActivityCountColumnDef> colDefs) 
	{
		GradableItem gi = GradableItemDAO.get().getGradableItemByCourseIdAndLinkRefId(courseId, uuid);
		
		if(gi != null) {
			gi.setTitle(title);
			gi.setPoints(pointsPossible);
			GradableItemDAO.get().persist(gi);
		}
		else {
			String categoryTitle = "Discussion.name";
			
			boolean isGroupForumOrThread = Id.isValid(groupId);
			gi = GradebookManagerFactory.getInstance().createGradableItem(title, courseId, pointsPossible, uuid,
					DB_GRADE_SCORE_PROVIDER_HANDLE, categoryTitle, BaseGradingSchema.Type.SCORE.getTitle(), isGroupForumOrThread);
			
            // Adds the group's members as attendees of the newly created column; an existing
            // column found above skips this.
            if(isGroupForumOrThread)	//for group enrollment synchronization
            	GradebookManagerFactory.getInstance().addAllAsAttendee(gi.getId(), groupId);	
        }
        
        // Runs for both new and updated columns, with colDefs possibly null from the five-argument
        // overload.
        InteractiveActivityManagerFactory.getInstance().persistActivityCountColumnDefs(gi.getId(), colDefs);
        
        return gi.getId();
	}
	
	/**
	 * Removes only the forum-level column; thread columns go through deleteGradableItemByThreadId,
	 * which deleteAllGradableItems calls per thread.
	 */
	@Override
	public void deleteGradableItemByForumId(Id forumId) throws PersistenceException
	{
		GradableItem gi = loadGradableItemByForumId(forumId);

		// if one exists, delete it
		if (gi != null) 
		{
			GradableItemDAO.get().deleteById(gi.getId());
		}
	}
	
	/**
	 * Keeps the column and its grades but passes ownership to the grade center; deleteForum takes
	 * this path when gradable items are to be preserved.
	 */
	@Override
	public void deleteGradableItemExternalReferencesByForumId(Id forumId)
			throws PersistenceException
	{
		GradableItem gi = loadGradableItemByForumId(forumId);

		// if one exists, hand it over to the grade center
		if (gi != null) 
		{
			GradebookManagerFactory.getGradableItemManager().transferOwnershipToGradeCenter(gi.getId());
		}
	}

	@Override
	public void deleteGradableItemByThreadId(Id threadId) throws PersistenceException
	{
		GradableItem gi = loadGradableItemByThreadId(threadId);

		// if one exists, delete it
		if (gi != null) 
		{
			GradableItemDAO.get().deleteById(gi.getId());
		}
	}
	
	
	/**
	 * Resolves the course through the forum manager and fails with NullPointerException, not
	 * PersistenceException, when no valid course id is found.
	 */
	@Override
	public Map<Integer, List<String>> loadGradeHashByForumId(Id forum_id) throws PersistenceException
	{
		Id courseId = ForumManagerExFactory.getInstance().getCourseId(forum_id);
		if (!Id.isValid(courseId))
			throw new NullPointerException("no course Id found for forum " + forum_id.toExternalString());
		
		return loadGradeHashByForumId(forum_id, courseId);
	}
	
	/**
	 * Builds a map from course membership pk1 to a two-element list: index 0 is the manual
	 * (override) grade, index 1 is the chosen attempt's grade or "". An outcome with a manual
	 * grade and no first attempt yields [manual, ""]; one with an attempt from the aggregation
	 * model yields [manual, attemptGrade], where manual may be null; otherwise [manual, ""].
	 * Example: manual "B" with attempt grade "8" gives ["B", "8"]. A missing definition returns an
	 * empty map.
	 */
	@Override
	public Map<Integer, List<String>> loadGradeHashByForumId(Id forum_id, Id course_id) throws PersistenceException
	{
		
		Map<Integer, List<String>> map =  new HashMap<Integer, List<String>>();
		
		// initialize these helper classes. We will use these to get the outcome definition and outcome
		OutcomeDbLoader ocLoader = OutcomeDbLoader.Default.getInstance();

		OutcomeDefinition ocd = null;
		Attempt attempt = null;
		try {
			
			ocd = loadOutcomeDefinitionByForumIdAndCourseId(forum_id, course_id);
			
			if(ocd == null)
			    return map;
			
			// If two outcomes share a membership, HashMap.put keeps only the list from the later
			// one.
			List<Outcome> outcomes = ocLoader.loadByOutcomeDefinitionId(ocd.getId());
			
			for (Outcome oc : outcomes) 
			{   
				// The attempt is chosen by the outcome's aggregation model and read only in the
				// scored branch below.
				attempt = oc.getAttemptBasedOnAggregationModel();
				if (oc.getManualGrade() != null && oc.getFirstAttemptId() == null) 
				{
					String strOverrideGrade = oc.getManualGrade();
					
					List<String> grades = new ArrayList<String>();
					grades.add(strOverrideGrade);
					grades.add("");
					// The cast requires course membership ids to be PkId values; their integer pk1
					// becomes the map key.
					map.put(((PkId)oc.getCourseMembershipId()).getPk1(), grades);
				} 
				else 
				{
					String strGrade = Float.toString(oc.getScore());
					String strOverrideGrade = null;
					
					
					if (strGrade == null || strGrade.equals("")) 
					{     //if student didn't take the test, store answer as it is
						List<String> grades = new ArrayList<String>();
						
						grades.add(oc.getGrade());
						grades.add("");
						map.put(((PkId)oc.getCourseMembershipId()).getPk1(), grades);
					} 
					else 
					{                                 //if students took the test
						if (attempt!= null) 
						{   
							strOverrideGrade = oc.getManualGrade();
							strGrade = attempt.getGrade();
							
							List<String> grades = new ArrayList<String>();
							grades.add(strOverrideGrade);
							grades.add(strGrade);
							map.put(((PkId)oc.getCourseMembershipId()).getPk1(), grades);
						} 
						else 
						{
							strOverrideGrade = oc.getManualGrade();
							List<String> grades = new ArrayList<String>();      //no attempt: manual grade, actual grade = ""
							grades.add(strOverrideGrade);
							grades.add("");
							map.put(((PkId)oc.getCourseMembershipId()).getPk1(), grades);
						}
					}
				}
			}
		} catch (KeyNotFoundException e) {
			// Nothing found. Just return what was collected
		} catch (PersistenceException e) {
			// PersistenceException passes through unchanged, so only other exceptions reach the
			// wrapping catch below.
			throw e;
		} catch (Exception e) {
			// Other exceptions, for example a failed PkId cast, are wrapped so callers see only
			// PersistenceException.
			throw new PersistenceException("Unable to load forum grades.", e);
		}
		
		return map;
	}
	

	/**
	 * Same map shape as the forum version, but the definition comes from
	 * loadOutcomeDefinitionByThreadId, whose KeyNotFoundException lands in the catch below and
	 * returns whatever was collected, an empty map if nothing.
	 */
	@Override
	public Map<Integer, List<String>> loadGradeHashByThreadId(Id thread_id) throws PersistenceException
	{
		Map<Integer, List<String>> map =  new HashMap<Integer, List<String>>(); 
		
		// initialize these helper classes. We will use these to get the outcome definition and outcome
		OutcomeDbLoader ocLoader = OutcomeDbLoader.Default.getInstance();

		OutcomeDefinition ocd = null;
		Attempt attempt = null;
		
		try {
			
			ocd = loadOutcomeDefinitionByThreadId(thread_id);
			if(ocd == null)
			    return map;
			
			List<Outcome> outcomes = ocLoader.loadByOutcomeDefinitionId(ocd.getId());
			
			for (Outcome oc : outcomes) 
			{   
				attempt = oc.getAttemptBasedOnAggregationModel();
				if (oc.getManualGrade() != null && oc.getFirstAttemptId() == null) 
				{
					String strOverrideGrade = oc.getManualGrade();
					
					List<String> grades = new ArrayList<String>();
					grades.add(strOverrideGrade);
					grades.add("");
					map.put(((PkId)oc.getCourseMembershipId()).getPk1(), grades);
				} 
				else 
				{
					String strGrade = Float.toString(oc.getScore());
					String strOverrideGrade = null;
					
					
					if (strGrade == null || strGrade.equals("")) 
					{     //if student didn't take the test, store answer as it is
						List<String> grades = new ArrayList<String>();
						
						// This branch stores the score as text rather than the outcome's grade,
						// unlike the forum version.
						grades.add(Float.toString(oc.getScore()));
						grades.add("");
						map.put(((PkId)oc.getCourseMembershipId()).getPk1(), grades);
					} 
					else 
					{                                 //if students took the test
						if (attempt!= null) 
						{   
							strOverrideGrade = oc.getManualGrade();
							strGrade = attempt.getGrade();
							List<String> grades = new ArrayList<String>();
							grades.add(strOverrideGrade);
							grades.add(strGrade);
							map.put(((PkId)oc.getCourseMembershipId()).getPk1(), grades);
						} 
						else 
						{
							List<String> grades = new ArrayList<String>();      //no attempt: manual grade, actual grade = ""
							strOverrideGrade = oc.getManualGrade();
							grades.add(strOverrideGrade);
							grades.add("");
							map.put(((PkId)oc.getCourseMembershipId()).getPk1(), grades);
						}
					}
				}
			}
		} catch (KeyNotFoundException e) {
			// Nothing found. Just return what was collected
		} catch (PersistenceException e) {
			throw e;
		} catch (Exception e) {
			throw new PersistenceException("Unable to load thread grades.", e);
		}
		
		return map;
	}
	
	/**
	 * Records points for one member: finds or creates the member's outcome under the definition,
	 * writes points as both grade text and numeric score into the aggregation-model attempt,
	 * creating a completed attempt if there is none, and saves the attempt. Null or empty points
	 * give score 0; text Float.parseFloat cannot read throws NumberFormatException.
	 */
	@Override
	public void createOutcome(OutcomeDefinition ocd, CourseMembership cm, String points)
		throws PersistenceException, ValidationException
	{	
		// initialize these helper classes. We will use these to get the outcome definition and outcome
		OutcomeDbLoader ocLoader = OutcomeDbLoader.Default.getInstance();

		Outcome oc = null; 
		
		Calendar cal = Calendar.getInstance();
		
		// A missing outcome (NoSuchOutcomeException or KeyNotFoundException) falls through to
		// creating a new one; other failures are thrown.
		try {
			//we have an object so we update
			ocd.setOutcomes(ocLoader.loadByOutcomeDefinitionId(ocd.getId()));
			// Reloading the definition's outcomes first makes findOutcome search the current rows
			// for this membership.
			oc = ocd.findOutcome(cm.getId());
			oc.setModifiedDate(cal);
		} catch (Exception e) {
			if (!(e instanceof NoSuchOutcomeException) && !(e instanceof KeyNotFoundException))
				throw new PersistenceException("Unable to load outcomes.", e);
			
			//create new outcome here
			oc = new Outcome();
			oc.setCreatedDate(cal);
			oc.setOutcomeDefinitionId(ocd.getId());
			oc.setCourseMembershipId(cm.getId());
			
			OutcomeDbPersister ocPersister = OutcomeDbPersister.Default.getInstance();
			// The new outcome is persisted here, before its id is copied onto the attempt below.
			ocPersister.persist(oc);
		}
		//now create the attempt
		Attempt attempt = oc.getAttemptBasedOnAggregationModel();
		if (attempt == null) 
		{   		//new attempt
				attempt = new Attempt();
				
				attempt.setStatus(IAttempt.Status.COMPLETED);
				attempt.setGrade(points);
				// Example: points "7.5" gives grade "7.5" and score 7.5; null or "" gives score 0
				// while the grade text stays null or "".
				if (points != null && !points.equals("")) 
				{
					attempt.setScore(Float.parseFloat(points + ""));
				} else 
				{
					attempt.setScore(0);
				}
				oc.addAttempt(attempt);
		} 
		else 
		{
			attempt.setGrade(points);
			
			if (points != null && !points.equals("")) 
			{
				attempt.setScore(Float.parseFloat(points + ""));
			} 
			else 
			{
				attempt.setScore(0);
			}
			// Puts the updated attempt back at the outcome's last attempt position, index
			// attemptCount - 1.
			oc.setAttempt(oc.getAttemptCount()-1, attempt);
		}

		//save the attempt
		attempt.setOutcomeId(oc.getId());

		// Only the attempt is persisted at this point; a newly created outcome was saved earlier.
		AttemptDbPersister attemptPersister = AttemptDbPersister.Default.getInstance();
		attemptPersister.persist(attempt);

	}

	/**
	 * Deletes the member's most recent attempt while leaving the outcome itself in place. A
	 * missing outcome or key is treated as nothing to delete.
	 */
	@Override
	public void deleteOutcome(OutcomeDefinition ocd, CourseMembership cm, Id messageId, Id userId)
		throws PersistenceException
	{

		// initialize these helper classes. We will use these to get the outcome definition and outcome
		OutcomeDbLoader ocLoader = OutcomeDbLoader.Default.getInstance();

		Outcome oc = null; 

		try {
			ocd.setOutcomes(ocLoader.loadByOutcomeDefinitionId(ocd.getId()));
			oc = ocd.findOutcome(cm.getId());
			oc.setOutcomeDefinitionId(ocd.getId());
			oc.setCourseMembershipId(cm.getId());
			
			// A null or unset last-attempt id means the outcome has no attempt to remove.
			Id attemptId = oc.getLastAttemptId();
			if(attemptId != null && attemptId.isSet()) {
				AttemptDbPersister attemptPersister = AttemptDbPersister.Default.getInstance();
				attemptPersister.deleteById(attemptId);
			}
			
		} 
		catch(NoSuchOutcomeException nsoe) {
			//eat it, no-op
		}
		catch(KeyNotFoundException knfe) {
			//eat it, no-op
		}
	}

	/**
	 * Removes the forum's own column, then each thread's column, with one lookup per thread.
	 */
	@Override
	public void deleteAllGradableItems(Id forumId) throws PersistenceException
	{
		MessageManagerImpl messageMgrImpl = new MessageManagerImpl();
		deleteGradableItemByForumId(forumId);
		
		List<Message> threads = messageMgrImpl.loadAllByForum(forumId);
		if(CollectionUtils.notEmpty(threads))
		{
			for(Message thread : threads)
			{
				deleteGradableItemByThreadId(thread.getId());
			}	
		}
	}
	
	/**
	 * Delegates to deleteForum with full column deletion, so the forum itself is deleted along
	 * with its gradebook columns.
	 */
	@Override
	public void deleteAllOutcomes(Id forumId) throws PersistenceException 
	{
		deleteForum(forumId, true);
	}
	
	/**
	 * Either deletes every forum and thread column or only transfers the forum column to the grade
	 * center, then deletes the forum; a forum already gone is ignored. The assert only fires when
	 * assertions are enabled.
	 */
	@Override
	public void deleteForum(Id forumId, boolean deleteAllGradableItems) throws PersistenceException
	{
		assert null != forumId;

		if (deleteAllGradableItems)
		{
			deleteAllGradableItems(forumId);
		}
		else
		{
			// Thread columns are left untouched on this path.
			this.deleteGradableItemExternalReferencesByForumId(forumId);
		}

		ForumManagerImpl forumMgr = new ForumManagerImpl();

		try
		{
			forumMgr.deleteById(forumId);
		}
		catch (KeyNotFoundException knfe)
		{
		}
	}
	
	/**
	 * Returns null, not an empty list, when the loader raises KeyNotFoundException, so callers
	 * must check for null; the list loaders below follow the same pattern.
	 */
	@Override
	public List<Message> loadMessagesByForumIdAndGradableItemDeletedStatus(Id forumId, boolean deleted) throws PersistenceException
	{
		List<Message> resultList = null;

		try
		{
			resultList = MessageDbLoader.Default.getInstance()
					.loadByForumIdAndGradeColumnDeletedStatus(forumId, deleted);
		}
		catch (KeyNotFoundException knfe)
		{
		}
		
		return resultList;
	}
	
	/**
	 * Null on KeyNotFoundException, like the other list loaders here.
	 */
	@Override
	public List<Forum> loadGradableForumsByGroupId(Id courseId, Id groupId) throws PersistenceException
	{
		List<Forum> resultList = null;

		try
		{
			resultList = ForumDbLoader.Default.getInstance().loadGradableForumsByGroupId(courseId, groupId);
		}
		catch (KeyNotFoundException knfe)
		{
		}
		
		return resultList;
	}

	/**
	 * Returns forums, selected by the loader for having gradable threads in the group's course.
	 */
	@Override
	public List<Forum> loadGradableThreadsByGroupId(Id courseId, Id groupId) throws PersistenceException{
		List<Forum> resultList = null;

		try
		{
			resultList = ForumDbLoader.Default.getInstance().loadForumsWithGradableThreadsByGroupId(courseId, groupId);
		}
		catch (KeyNotFoundException knfe)
		{
		}
		
		return resultList;
	}
	
	/**
	 * Gradable means the loader finds the forum with its graded-forum column not deleted; a
	 * missing forum gives false.
	 */
	@Override
	public boolean isForumGradable(Id forumId) throws PersistenceException
	{
		boolean gradable = false;
		
		try
		{
			Forum forum = ForumDbLoader.Default.getInstance()
					.loadByForumIdAndGradedForumDeletedStatus(forumId, false);
			
			gradable = (forum != null);
		}
		catch (KeyNotFoundException knfe)
		{
		}
		
		return gradable;
	}
	
	/**
	 * Course id and forum ids pass straight to the loader; the result is null on
	 * KeyNotFoundException.
	 */
	@Override
	public List<Forum> getGradableForums(Id courseId, Id[] forumIds) throws PersistenceException
	{
		List<Forum> gradableForums = null;
		
		try
		{
			gradableForums = ForumDbLoader.Default.getInstance()
					.loadByForumIdsAndGradedForumDeletedStatus(courseId, forumIds, false);
		}
		catch (KeyNotFoundException knfe)
		{
		}
		
		return gradableForums;
	}

	/**
	 * Same rule as isForumGradable, applied to the forum's thread columns.
	 */
	@Override
	public boolean doesForumHaveGradableThreads(Id forumId) throws PersistenceException
	{
		boolean hasGradableThreads = false;
		
		try
		{
			Forum forum = ForumDbLoader.Default.getInstance()
					.loadByForumIdAndGradedThreadDeletedStatus(forumId, false);
			
			hasGradableThreads = (forum != null);
		}
		catch (KeyNotFoundException knfe)
		{
		}
		
		return hasGradableThreads;
	}

	/**
	 * Duplicate forums from the loader are dropped by id while first-occurrence order is kept;
	 * example: rows A, A, B give A, B. A null or empty loader result, or KeyNotFoundException,
	 * returns null rather than an empty list.
	 */
	@Override
	public List<Forum> getForumsWithGradableThreads(Id[] forumIds) throws PersistenceException
	{
		List<Forum> forumsWithGradableThreads = null;
		
		try
		{
			List<Forum> forums = ForumDbLoader.Default.getInstance()
					.loadByForumIdsAndGradedThreadDeletedStatus(forumIds, false);

			if(forums != null && !forums.isEmpty())
			{
				forumsWithGradableThreads = new ArrayList<Forum>();
				Set<Id> resultForumIds = new HashSet<Id>();
				for(Forum forum : forums)
				{
					if(!resultForumIds.contains(forum.getId()))
					{
						forumsWithGradableThreads.add(forum);
						resultForumIds.add(forum.getId());
					}
				}
			}
		}
		catch (KeyNotFoundException knfe)
		{
		}
		
		return forumsWithGradableThreads;
	}
	
	/**
	 * Returns the messages among messageIds whose grade column is not deleted, or null on
	 * KeyNotFoundException.
	 */
	@Override
	public List<Message> getGradableThreads(Id courseId, Id[] messageIds) throws PersistenceException
	{
		List<Message> gradableMessages = null;
		
		try
		{
			gradableMessages = MessageDbLoader.Default.getInstance()
					.loadByMessageIdsAndGradeColumnDeletedStatus
					(courseId, messageIds, false);
		}
		catch (KeyNotFoundException knfe)
		{
		}
		
		return gradableMessages;
	}
}
