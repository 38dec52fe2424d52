/*
 * Loads a course's enrolled users through a named external select query and turns each result row
 * into a RosterUser. loadRoster binds the course Id to the query, installs the row handler, then
 * runs the query and returns what the handler built. The handler has to be set before run, since
 * it is what produces the results list.
 */
package blackboard.platform.roster.dao;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RosterDAO
  {
	public List<RosterUser> loadRoster(Id courseId) throws PersistenceException
	{
		String queryName = "roster/roster/roster.load.all";
		ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(queryName);
		// The course Id is bound to the query's course_id parameter by name.
		query.setValue("course_id", courseId);

		// set the result handler
		setResultHandler(query);

		query.run();
		List<RosterUser> results = query.getResults();
		
		return results;
	}
	
	@SuppressWarnings("unchecked")
	private void setResultHandler(ExternalSelectQuery query)
	{
		query.setResultHandler(
			new ResultHandler() {
				public List<Object> processResults(SelectQuery query, ResultSet rst)
					throws SQLException, PersistenceException
				{
					List<Object> results = new ArrayList<Object>();
					
					// Columns are read by position, so the query's select list must stay in this
					// order: last name, first name, user id, email, role, show-email flag, user
					// key.
					while (rst.next()) {
						RosterUser ru = new RosterUser();

						ru.setUserLastName(rst.getString(1));
						ru.setUserFirstName(rst.getString(2));
						ru.setUserId(rst.getString(3));
						ru.setUserEmail(rst.getString(4));
						ru.setUserRole(rst.getString(5));
						// Only the exact string "Y" turns email display on; "N", "y" or any other
						// value turns it off.
						if(rst.getString(6).equals("Y"))
						{
						 ru.setShowEmail(true);
						}
						else
						{
						 ru.setShowEmail(false);	
						}
						// Column 7 holds the user's database key, which is wrapped as a User Id
						// and stored in its external string form.
						Id userId = Id.generateId(User.DATA_TYPE, rst.getString(7));
						ru.setUserPk1(userId.getExternalString());
						results.add(ru);
					}
					
					return results;
				}
			}
		);
	}
	
}
