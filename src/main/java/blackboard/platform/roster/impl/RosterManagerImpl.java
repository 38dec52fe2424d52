/*
 * Loads a course roster through RosterDAO and can narrow it to users whose first or last name
 * matches some text. loadCourseRoster turns the course id string into a Course Id, fetches every
 * enrolled user, then keeps each user whose chosen name passes filter. filter compares one name
 * against the filter text using the requested match type.
 */
package blackboard.platform.roster.impl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.roster.RosterFilter;
import blackboard.platform.roster.RosterManager;
import blackboard.platform.roster.dao.RosterDAO;
import blackboard.platform.roster.dao.RosterUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RosterManagerImpl implements RosterManager
{
  /**
   * Loads the course roster
   */
  public List<RosterUser> loadCourseRoster(String courseId, RosterFilter rosterFilter) 
    throws PersistenceException
  {
    RosterDAO rosterDAO = new RosterDAO();
    Id cid = null;
      List<RosterUser> rosterUsers = null;
      //get the COURSE_PK1
      cid = Id.generateId(Course.DATA_TYPE, courseId);
      rosterUsers = rosterDAO.loadRoster(cid);
     
      // A null result from the DAO becomes an empty list; a null filter returns the full roster
      // unchanged.
      if (rosterUsers == null) return new ArrayList<RosterUser>();
      if (rosterFilter == null) return rosterUsers;
      
      //apply filter
      List<RosterUser> filteredList = new ArrayList<RosterUser>();
      for (Iterator<RosterUser> it = rosterUsers.iterator(); it.hasNext(); ) {
        RosterUser ru = it.next();
        // Any FilterBy value other than FIRSTNAME tests the last name.
        if (rosterFilter.getFilterBy().equals(RosterFilter.FilterBy.FIRSTNAME)) {
          if (filter(ru.getUserFirstName(), rosterFilter.getFilterText(), rosterFilter.getFilterType())) {
            filteredList.add(ru);
          }            
        } else {
          if (filter(ru.getUserLastName(), rosterFilter.getFilterText(), rosterFilter.getFilterType())) {
            filteredList.add(ru);
          }                                
        }
      }
      return filteredList;
  }
  
  /**
   * Matching is case-sensitive: with STARTSWITH, "Smith" passes for "Sm" but not for "sm".
   * NOTBLANK ignores the filter text and passes " Ann" but not "  ".
   */
  private boolean filter(String name, String filterText, RosterFilter.FilterType filterType) {
    // A user with no value in the chosen name field never passes, whatever the match type.
    if (name == null) return false;
    if (filterType.equals(RosterFilter.FilterType.CONTAINS) && 
        name.contains(filterText)) return true;
    if (filterType.equals(RosterFilter.FilterType.EQUALS) && 
        name.equals(filterText)) return true;
    if (filterType.equals(RosterFilter.FilterType.NOTBLANK) && 
        name.trim().length() > 0) return true;
    if (filterType.equals(RosterFilter.FilterType.STARTSWITH) && 
        name.startsWith(filterText)) return true;

    return false;
  }

}
