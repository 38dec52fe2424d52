/*
 * Looks up, persists and enriches discussion-board conferences, each call going through the
 * default loader or persister singleton with no state kept in the manager. A conference is tied to
 * a course or a group through a separate owner record: loadById reads that record and copies the
 * course or group id onto the conference, and getConferenceOwnerType and getEnclosingCourse read
 * the owner attached this way. Other methods build lists from course and group lookups, renumber
 * system conference positions, load course or group memberships, and fill dashboard forums with
 * each user's grade.
 */
package blackboard.data.discussionboard.datamanager.impl;

import blackboard.base.BbEnum;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumStatus;
import blackboard.data.discussionboard.datamanager.ConferenceManager;
import blackboard.data.discussionboard.datamanager.ConferenceManagerEx;
import blackboard.data.discussionboard.datamanager.DiscussionBoardManager;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ConferenceDbPersister;
import blackboard.persist.discussionboard.ConferenceOwnerDbLoader;
import blackboard.persist.discussionboard.impl.ConferenceDbLoaderImpl;
import blackboard.persist.discussionboard.impl.ConferenceDbMap;
import blackboard.persist.gradebook.impl.GradebookCourseMembershipDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Encapsulates the logic for managing {@link Conference} instances.</p>
 */

public class ConferenceManagerImpl extends DiscussionBoardManager implements ConferenceManager, ConferenceManagerEx {

	/**
	 * Returns null when the loader yields no conference for the course; otherwise only the
	 * conference id is passed back.
	 */
	public Id getConferenceIdFromCourseId(Id course_id) throws PersistenceException, KeyNotFoundException{
		Conference conf = ConferenceDbLoader.Default.getInstance().loadByCourseId(course_id);
		if (conf!=null){
			return conf.getId();
		}else{
			return null;
		}
	}
	
	public Id getConferenceIdFromGroupId(Id group_id) throws PersistenceException, KeyNotFoundException{
		Conference conf = ConferenceDbLoader.Default.getInstance().loadByGroupId(group_id);
		if (conf!=null){
			return conf.getId();
		}else{
			return null;
		}		
	}
	/**
	 * The owner name is turned into its field name and mapped back through BbEnum to an OwnerType,
	 * so an owner whose name is null or empty gives null, as does a conference with no owner
	 * attached.
	 */
	public ConferenceOwner.OwnerType getConferenceOwnerType(Conference conf) {
		if (conf.getOwner() != null) {
			String name = conf.getOwner().getOwnerName().toFieldName();
			if (name != null && !name.equals("")) {
				return (ConferenceOwner.OwnerType) BbEnum.fromFieldName(name, ConferenceOwner.OwnerType.class);
			}
		}
		return null;
	}
	
	/**
	 * For a course owner the owner record's owner id is the course id itself; for a group owner it
	 * is a group id, so the group is loaded and its course id used. Any other type, or no owner on
	 * the conference, gives null.
	 */
	public Course getEnclosingCourse(Conference conf) throws PersistenceException {
		ConferenceOwner.OwnerType type = this.getConferenceOwnerType(conf);
		if (type == ConferenceOwner.OwnerType.COURSE) {
			// the conference belongs to a course
			Id confOwnerId = conf.getOwner().getId();
			ConferenceOwner co = ConferenceOwnerDbLoader.Default.getInstance().loadById(confOwnerId);
			Course course = CourseDbLoader.Default.getInstance().loadById(co.getOwnerId()); 
			return course;
		} else if (type == ConferenceOwner.OwnerType.GROUP) {
			// the conference belongs to a group
			Id confOwnerId = conf.getOwner().getId();
			ConferenceOwner co = ConferenceOwnerDbLoader.Default.getInstance().loadById(confOwnerId);
			Group group = GroupDbLoader.Default.getInstance().loadById(co.getOwnerId()); 
			Id courseId = group.getCourseId();
			Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
			return course;
		} else { 
			return null;
		}
	}
	
	/**
	 * No object map is passed, so the loader picks its own mapping.
	 */
	public List<Conference> loadSystemConferences(boolean isAvailable) throws KeyNotFoundException, PersistenceException{
		return ConferenceDbLoader.Default.getInstance().loadSystemConferences(isAvailable, null, null);		
	}	
	
	public List<Conference> loadSystemConferences() throws KeyNotFoundException, PersistenceException{
		// This variant fixes the availability flag to false.
		return loadSystemConferences(false);
	}

	public List<Conference> loadSystemConferences(boolean isAvailable, DbObjectMap map) throws KeyNotFoundException, PersistenceException{
		return ConferenceDbLoader.Default.getInstance().loadSystemConferences(isAvailable, map, null);
		
	}	
	
	public List<Conference> loadAvailableSystemConferencesById(List<Id> confIds) throws KeyNotFoundException,PersistenceException{
		
		// The filtered map covers only these five ConferenceDbMap fields, so conferences loaded
		// here carry just those properties.
		String[] _fields={"Title", "Description", "id", "Position", "Icon"};
		DbObjectMap map=new FilteredDbObjectMap(ConferenceDbMap.MAP, _fields);
		List<Conference> confs= ConferenceDbLoader.Default.getInstance().loadSystemConferencesByIds(confIds, map);

		return confs;
	}
	
	public void deleteById(Id id) throws PersistenceException{
		ConferenceDbPersister.Default.getInstance().deleteById(id);
	}
	
	public void resetPosition() throws PersistenceException, ValidationException{
		List<Conference> sysconfs=loadSystemConferences();
		// Positions are renumbered from 1 in the order the system conferences are loaded, e.g.
		// three conferences become 1, 2 and 3. Each one is saved on its own, so a failure partway
		// leaves the earlier ones already renumbered.
		for (int i=0; i<sysconfs.size(); i++){
			Conference conf_now=(Conference)sysconfs.get(i);
			conf_now.setPosition(i+1);
			save(conf_now);
		}
	}	
	
	public void save(Conference conference) throws PersistenceException, ValidationException{	
		ConferenceDbPersister.Default.getInstance().persist(conference);
	}
	
	public Conference loadById(Id id) throws PersistenceException{
	
		Conference conf = ConferenceDbLoader.Default.getInstance().loadById(id);
		ConferenceOwner conf_owner = null;
		// The owner record is loaded only when the owner id is present and set; otherwise the
		// owner stays null.
		if(conf.getConferenceOwnerId() != null && conf.getConferenceOwnerId().isSet()) {
			conf_owner = ConferenceOwnerDbLoader.Default.getInstance().loadById(conf.getConferenceOwnerId());
			// set the id of the attached course or group
            if(ConferenceOwner.OwnerType.COURSE.equals(conf_owner.getOwnerName())) {
            	conf.setCourseId(conf_owner.getOwnerId());
            } else if(ConferenceOwner.OwnerType.GROUP.equals(conf_owner.getOwnerName())) {
            	conf.setGroupId(conf_owner.getOwnerId());
            }
		}
		// Runs even without an owner record, so callers such as getEnclosingCourse then see a null
		// owner.
		conf.setOwner(conf_owner);
	    return conf;	
	}
	
	public List<CourseMembership> loadUsersByCourseId(Id id) throws PersistenceException{
		
		return CourseMembershipDbLoader.Default.getInstance().loadByCourseId(id, null, true);
	}

	public List<CourseMembership> loadGradebookUsersByCourseId(Id id) throws PersistenceException{
		// A new gradebook membership loader is built on the database persistence manager for every
		// call.
		BbPersistenceManager pm =  PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    	GradebookCourseMembershipDbLoader cmLoader = new GradebookCourseMembershipDbLoader(pm);
		return cmLoader.loadByCourseId(id, null, true);
	}
	
	public List<CourseMembership> loadUsersByGroupId(Id id) throws PersistenceException{
		
		return ConferenceDbLoader.Default.getInstance().loadUserMembershipsByGroupId(id);
	}		

	public void reposition(Id conf_id, int position) throws PersistenceException{
		ConferenceDbPersister.Default.getInstance().reposition(conf_id, position);
	}


	/**
	 * Group conferences come first, in the order the groups load, and the course conference is
	 * added last, e.g. a course with two groups gives three entries with the course conference at
	 * index 2. Loader results are added as returned, without null checks.
	 */
	public List<Conference> loadByCourseId(Id id) throws PersistenceException{
		
		List<Group>groupList=GroupDbLoader.Default.getInstance().loadByCourseId(id);
		List<Conference> ls=new ArrayList<Conference>();
		
		if (groupList!=null&&groupList.size()>0){
			for (int i=0; i<groupList.size();i++){
				Conference groupConf=ConferenceDbLoader.Default.getInstance().loadByGroupId(
						((Group)groupList.get(i)).getId());
				ls.add(groupConf);
			}
		}		
	
		Conference confCourse=ConferenceDbLoader.Default.getInstance().loadByCourseId(id);
		ls.add(confCourse);
		
		return ls;
	}
	
	public List<Conference> loadFilteredForUserByCourseId(CourseMembership membership) throws PersistenceException{
		// The course conference, and the conferences of those groups of the course that the
		// membership belongs to.
		List<Conference> ls=new ArrayList<Conference>();
		// All group memberships of the course are loaded and filtered in memory; a group counts
		// when its membership belongs to this course membership id.
		for (GroupMembership gm : GroupMembershipDbLoader.Default.getInstance().loadByCourseId(membership.getCourseId())){
			if (membership.getId().equals(gm.getCourseMembershipId())){
				ls.add(ConferenceDbLoader.Default.getInstance().loadByGroupId(gm.getGroupId()));
			}
		}
		// The course conference is appended after the matching group conferences.
		ls.add(ConferenceDbLoader.Default.getInstance().loadByCourseId(membership.getCourseId()));
		return ls;
	}

	public List<Conference> loadWithStatusByCourseId(Id id) throws PersistenceException{
		List<Conference> sysconfs=null;
		try{
			sysconfs = (List<Conference>) ConferenceDbLoader.Default.getInstance().loadConferenceWithStatusByCourseId(id);
			if (sysconfs!=null) {
			    if(sysconfs.size()!=0) {
				    for(int i=0;i<sysconfs.size();i++){
				    	  Id conf_id=sysconfs.get(i).getId();
						 // Each conference is reloaded in full through loadById only to reach its
						 // owner; a conference without an owner makes the next line fail, which
						 // ends in a PersistenceException.
						 Conference con=loadById(conf_id);
						  Id ownerId =con.getOwner().getId();
						  ConferenceOwner owner=ConferenceOwnerDbLoader.Default.getInstance().loadById(ownerId);
						  String type=owner.getOwnerName().toFieldName();
						  if(type.equals(ConferenceOwner.OwnerType.GROUP.toFieldName())){
							  Id groupId=owner.getOwnerId();
							  // For group owners the entry's conference owner id is overwritten
							  // with the group id itself, not the owner record id; course-owned
							  // entries keep theirs.
							  sysconfs.get(i).setConferenceOwnerId(groupId);
						  }
					  }
				  }
			  }
			return sysconfs;
			} catch (Exception e) {
				// Every failure in the loop, including runtime ones, reaches the caller as a
				// PersistenceException.
				throw new PersistenceException(e);
			}
	}


	/**
	 * Loads the details required for displaying a dashboard.
	 */
	
	public List<Forum> loadDashboardDetails(Id course_id, Id user_id, CourseMembership cm) throws PersistenceException{
		
		// Each forum's title is reloaded from its own record. Any failure in the loop is
		// rethrown wrapped in a PersistenceException.
		List<Forum> forums=null;
		OutcomeDefinition ocd=null;
		Outcome oc=null;
		ForumStatus forumS = null;
	    // This placeholder is replaced on each successful grade lookup.
	    Attempt attempt=new Attempt();
		OutcomeDbLoader ocLoader=OutcomeDbLoader.Default.getInstance();
	
		DiscussionBoardGradeManagerImpl _gradeMgr=
			new DiscussionBoardGradeManagerImpl();
		
		ForumManagerImpl forumMgrImpl = new ForumManagerImpl();

		// Sits outside the try, so a loader failure here is thrown as is and not wrapped.
		forums=ConferenceDbLoader.Default.getInstance().loadDashboardDetails(course_id, user_id);
		
		try{
			for(int i=0; i<forums.size();i++){
				Forum forum = forums.get(i);
				forum.setTitle(forumMgrImpl.loadById(forum.getId()).getTitle());
				forumS = forum.getStatus();
				// Any failure in the grade lookup, such as a forum with no outcome definition, no
				// outcome for this course user, or a null membership, leaves that forum's grade as
				// an empty string while the remaining forums continue.
				try{
					ocd=_gradeMgr.loadOutcomeDefinitionByForumId(forum.getId());
					oc=ocLoader.loadByOutcomeDefinitionIdAndCourseUserId(ocd.getId(), cm.getId());
					// The grade shown is taken from the attempt that the outcome's aggregation
					// model selects.
					attempt=oc.getAttemptBasedOnAggregationModel();
					forumS.setGrade(attempt.getGrade());
				}catch (Exception e) {
					forumS.setGrade("");
				}
			}
		}
		catch (Exception e){
			throw new PersistenceException(e);
		}
		return forums;
	}
	
	public Id getSystemOwnerId() {
		// Read straight from a static field of the loader implementation.
		return ConferenceDbLoaderImpl.system_conf_id;
	}
	
	/**
	 * Titles are compared exactly, including case. Any load failure makes this return true, which
	 * reports the name as taken.
	 */
	public boolean checkForumName(String forumName, Id conferenceId){
		ForumManagerImpl forumMgrImpl = new ForumManagerImpl();

		boolean isSameName = false;
		try{
			List<Forum> forumInConf= forumMgrImpl.loadByConferenceId(conferenceId);
			
			Iterator<Forum> iterForum = forumInConf.iterator();
			// Titles become map keys, so forums sharing a title collapse into one entry; only
			// whether the name is present matters.
			Map<String, Forum> mapForum = new HashMap<String, Forum>();
			while (iterForum.hasNext()){
				Forum agFr = iterForum.next();
				mapForum.put(agFr.getTitle(), agFr);
			}
			// For example, with titles "Week 1" and "Notes", checking "Week 1" gives true and
			// "WEEK 1" gives false.
			if (mapForum.get(forumName)!=null){
				isSameName=true;
			}
		}catch (Exception e){	
			isSameName = true;
		}
		return isSameName;
	}
	
}
