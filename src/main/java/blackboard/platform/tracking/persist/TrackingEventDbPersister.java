/*
 * Declares the database writes for TrackingEvent, with and without a caller-supplied Connection.
 * The nested Default holder fetches the registered implementation from the database persistence
 * manager by TYPE.
 */
package blackboard.platform.tracking.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tracking.data.TrackingEvent;

import java.sql.Connection;

/**
 * Persists {@link TrackingEvent} objects to the database.
 */
public interface TrackingEventDbPersister extends Persister {
	/**
	 * @see blackboard.persist.Persister#TYPE
	 */
	public static final String TYPE = "TrackingEventDbPersister";

	/**
	 * Writes the event without the caller naming a Connection.
	 */
	public void persist(TrackingEvent event) throws ValidationException, PersistenceException;

	/**
	 * Writes the event on the given Connection, so it can share work the caller already has open
	 * on it.
	 */
	public void persist(TrackingEvent event, Connection con)
			throws ValidationException, PersistenceException;

    /**
     * Holds no state, so each call asks the persistence manager again.
     */
    public static final class Default {

        public static TrackingEventDbPersister getInstance() throws PersistenceException {
            BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            // The cast expects the object registered under TYPE to implement this interface; any
            // other registration fails here with ClassCastException.
            return (TrackingEventDbPersister) pm.getPersister(TYPE);
        }
        
    }

}
