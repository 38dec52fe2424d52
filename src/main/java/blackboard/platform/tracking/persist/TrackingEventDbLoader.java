package blackboard.platform.tracking.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tracking.data.TrackingEvent;

import java.sql.Connection;
import java.util.List;

/**
 * Loads {@link TrackingEvent} objects from the database.
 */
public interface TrackingEventDbLoader extends Loader {
	/**
	 * @see blackboard.persist.Loader#TYPE
	 */
	public static final String TYPE = "TrackingEventDbLoader";

	/**
	 * Loads one event by id, using a connection the loader obtains itself.
	 */
	public TrackingEvent loadById(Id id) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Loads one event by id on the given connection.
	 */
	public TrackingEvent loadById(Id id, Connection con)
			throws KeyNotFoundException, PersistenceException;
	
	/**
	 * Loads all events recorded for the given user.
	 */
	public List<TrackingEvent> loadByUserId(Id userId)
		throws KeyNotFoundException, PersistenceException;
	
	/**
	 * Loads all events for the given user on the given connection.
	 */
	public List<TrackingEvent> loadByUserId(Id userId, Connection con)
		throws KeyNotFoundException, PersistenceException;
	
	/**
	 * Loads all events recorded for the given course.
	 */
	public List<TrackingEvent> loadByCourseId(Id courseId)
		throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads all events for the given course on the given connection.
	 */
	public List<TrackingEvent> loadByCourseId(Id courseId, Connection con)
		throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads all events recorded for the given content item.
	 */
	public List<TrackingEvent> loadByContentId(Id contentId)
		throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads all events for the given content item on the given connection.
	 */
	public List<TrackingEvent> loadByContentId(Id contentId, Connection con)
		throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads all events of the given type.
	 */
	public List<TrackingEvent> loadByEventType(TrackingEvent.Type eventType)
		throws KeyNotFoundException, PersistenceException;
	
	/**
	 * Loads all events of the given type on the given connection.
	 */
	public List<TrackingEvent> loadByEventType(TrackingEvent.Type eventType, Connection con)
		throws KeyNotFoundException, PersistenceException;
	
	/**
	 * Loads events that match both the type and the internal handle.
	 */
	public List<TrackingEvent> loadByEventTypeAndInternalHandle(TrackingEvent.Type eventType, String handle)
		throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads events that match both the type and the internal handle, on the given connection.
	 */
	public List<TrackingEvent> loadByEventTypeAndInternalHandle(TrackingEvent.Type eventType, String handle, Connection con)
		throws KeyNotFoundException, PersistenceException;


	/**
	 * <p>Loads the most recent {@link TrackingEvent} of a given type occurring in the database
	 * 	for a given user and course.</p>
	 * 
	 * @param userId ID of the user we're loading the tracking event for
	 * @param courseId ID of the course we're loading the tracking event for
	 * @param eventType the {@link TrackingEvent.Type} of event
	 * @param con optional {@link Connection} argument
	 * @return the most recent {@link TrackingEvent} in the database
	 * @throws {@link KeyNotFoundException} if the {@link Id Ids} specified can't
	 * 	be found in the database {@link PersistenceException} another error occurs 
	 */
	public TrackingEvent loadByUserCourseEventType(Id userId, Id courseId, TrackingEvent.Type eventType, Connection con)
		throws KeyNotFoundException, PersistenceException;

	/**
	 * <p>Loads the most recent {@link TrackingEvent} of a given type occurring in the database
	 * 	for a given user and course.</p>
	 * 
	 * @param userId ID of the user we're loading the tracking event for
	 * @param courseId ID of the course we're loading the tracking event for
	 * @param eventType the {@link TrackingEvent.Type} of event
	 * @return the most recent {@link TrackingEvent} in the database
	 * @throws {@link KeyNotFoundException} if the {@link Id Ids} specified can't
	 * 	be found in the database {@link PersistenceException} another error occurs 
	 */
	public TrackingEvent loadByUserCourseEventType(Id userId, Id courseId, TrackingEvent.Type eventType)
		throws KeyNotFoundException, PersistenceException;



    /**
     * Holder for the default lookup, so callers need not reach the persistence manager themselves.
     */
    public static final class Default {

        /**
         * Each call asks the database persistence manager for the loader registered under TYPE, so
         * TYPE must match the registration name or the cast fails.
         */
        public static TrackingEventDbLoader getInstance() throws PersistenceException {
            BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            return (TrackingEventDbLoader) pm.getLoader(TYPE);
        }

    }
}
