/*
 * Saves CollabTool objects to the database. Both overloads end in the inherited doPersist, driven
 * by CollabToolDbMap.MAP; the single-argument form passes a null Connection.
 */
package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabTool;
import blackboard.collab.persist.CollabToolDbPersister;
import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class CollabToolDbPersisterImpl extends NewBaseDbPersister<CollabTool>
                                       implements CollabToolDbPersister
{
	public void persist(CollabTool target) throws ValidationException, PersistenceException
	{
		persist(target, null);
	}

	public void persist(CollabTool target, Connection con)
		throws ValidationException, PersistenceException
	{
		// The columns written are exactly those declared in CollabToolDbMap, so a new CollabTool
		// property needs a mapping there before it is saved.
		super.doPersist(CollabToolDbMap.MAP, target, con);
	}
}
