/*
 * Maps ArchiveEvent rows in vc_archive_event to their property names and builds the concrete
 * subclass for each row. The static block fills MAP once. MAP is what ArchiveEventDbLoaderImpl
 * queries and what ArchiveEventDbPersisterImpl writes through. On read, newObjectInstance takes
 * the row's type column and looks it up in a table built from all event-type rows. It then
 * instantiates the class named by that type by reflection, so each row comes back as its own event
 * subclass.
 */
package blackboard.collab.vc.persist.impl;

import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.vc.data.ArchiveEvent;
import blackboard.collab.vc.data.ArchiveEventType;
import blackboard.collab.vc.persist.ArchiveEventTypeDbLoader;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Maps Database values to ArchiveEvent instance variables.
 */
public class ArchiveEventDbMap extends DbBbObjectMap 
{
	/**
	 * Assigned in the static block below; the loader and persister both read it as
	 * ArchiveEventDbMap.MAP.
	 */
	public static DbObjectMap MAP = null;
	
	static {
		// Built with this subclass rather than a plain DbBbObjectMap so that the newObjectInstance
		// override below takes part when rows are read.
		MAP = new ArchiveEventDbMap(ArchiveEvent.class, "vc_archive_event");
		
		MAP.addMapping(new DbIdMapping(
				"id",
				ArchiveEvent.DATA_TYPE, 
				"pk1", 
				DbMapping.Use.OUTPUT, 
				DbMapping.Use.NONE, 
				true
		));
		// The property names given here, such as ArchiveId and EventId, are the ones
		// ArchiveEventDbLoaderImpl passes to addWhere.
		MAP.addMapping(new DbIdMapping(
                "ArchiveId",
                CollabArchiveDescriptor.DATA_TYPE, 
                "collab_archive_descriptor_pk1",
                DbMapping.Use.INPUT, 
                DbMapping.Use.INPUT,
                false
        ));
		MAP.addMapping(new DbIdMapping(
                "SourceUserId",
                User.DATA_TYPE,
                "source_user_pk1",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false
        ));
		MAP.addMapping(new DbIntegerMapping(
                "EventId",
                "event_id",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false
        ));
		MAP.addMapping(new DbCalendarMapping(
                "Timestamp",
                "timestamp",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false
        ));
        MAP.addMapping(new DbIdMapping(
                "TargetUserId",
                User.DATA_TYPE,
                "target_user_pk1",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false
        ));
        MAP.addMapping(new DbClobMapping(
                "TextArg",
                "text_arg",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false, 
                true
        ));
        MAP.addMapping(new DbIntegerMapping(
                "ParentEventId",
                "parent_event_id",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false
        ));
        // Event types are stored as code strings in vc_archive_event_type_pk1, the same column
        // newObjectInstance reads back as an int.
        DbBbEnumMapping mapping = new DbBbEnumMapping(
                "EventType",
                "vc_archive_event_type_pk1",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false);
        // Each code must match the leading number of an event-type row's id for reads to work. For
        // example, a WHITEBOARD row stored as 15 is built only if some type id begins with the
        // token 15.
        mapping.bind(ArchiveEvent.Type.HAND_RAISED, "1");
        mapping.bind(ArchiveEvent.Type.HAND_LOWERED, "2");
        mapping.bind(ArchiveEvent.Type.MODERATOR_JOIN, "3");
        mapping.bind(ArchiveEvent.Type.STUDENT_JOIN, "4");
        mapping.bind(ArchiveEvent.Type.MODERATOR_LEAVE, "5");
        mapping.bind(ArchiveEvent.Type.STUDENT_LEAVE, "6");
        mapping.bind(ArchiveEvent.Type.EXPEL_USER, "7");
        mapping.bind(ArchiveEvent.Type.CHAT, "8");
        mapping.bind(ArchiveEvent.Type.BOOKMARK, "9");
        mapping.bind(ArchiveEvent.Type.PAUSE, "10");
        mapping.bind(ArchiveEvent.Type.RESUME, "11");
        mapping.bind(ArchiveEvent.Type.ASK_QUESTION, "12");
        mapping.bind(ArchiveEvent.Type.QUESTION_RESPONSE, "13");
        mapping.bind(ArchiveEvent.Type.COURSE_MAP, "14");
        mapping.bind(ArchiveEvent.Type.WHITEBOARD, "15");
        mapping.bind(ArchiveEvent.Type.GROUP_BROWSER, "16");
        mapping.bind(ArchiveEvent.Type.STUDENT_ACTIVATED, "17");
        mapping.bind(ArchiveEvent.Type.ALL_STUDENTS_ACTIVATED, "18");
        mapping.bind(ArchiveEvent.Type.STUDENT_DEACTIVATED, "19");
        mapping.bind(ArchiveEvent.Type.ALL_STUDENTS_DEACTIVATED, "20");
        MAP.addMapping(mapping);
	}
	
	public ArchiveEventDbMap(Class<?> objectClass, String strTableName) 
	{
		super(objectClass, strTableName);
	}
	
	/**
	 * Creates an instance of this object to be filled by the ResultSet
	 */
	@Override
	public Object newObjectInstance(ResultSet rst, String strTableAlias) 
		throws PersistenceException, SQLException
	{		
	    // Called once per row being instantiated, so each instantiation loads the full event-type
	    // list again.
	    Map<Integer,ArchiveEventType> eventTypes = getEventTypes();
        // getInt returns 0 for a SQL NULL, and 0 is not one of the bound codes.
        Integer intId = rst.getInt("vc_archive_event_type_pk1");
        // With no matching type, type is null, and the dereference inside the try below ends as a
        // PersistenceException via the generic catch.
        ArchiveEventType type = eventTypes.get(intId);
	    try {
			// The named class needs a no-argument constructor for newInstance, as the event
			// classes' default constructors provide. Properties are filled afterwards by the
			// mappings.
			Class<?> objClass = Class.forName(type.getEventClassName());	
			return objClass.newInstance();
		} catch (ClassNotFoundException c) {
			throw new PersistenceException("Could not retrieve Object Class.", c);
		} catch (Exception err) {
			// Reports _objectClass, which is ArchiveEvent for MAP, not the subclass name that
			// failed.
			throw new PersistenceException(
					"Could not instantiate object of type: " + _objectClass + ": " + err.getMessage(), err);
		}
	}
	
    /**
     * Keys every event type by the number before the first underscore of its external id string.
     * For example, an external id "15_1" is split to the token "15" and stored under 15.
     */
    private Map<Integer, ArchiveEventType> getEventTypes() 
        throws PersistenceException
    {
        // Get the event types map
        Map<Integer,ArchiveEventType> eventTypes = new Hashtable<Integer,ArchiveEventType>();
        // Goes through the platform persistence manager to get the type loader, and loadAll here
        // uses no connection argument.
        BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        ArchiveEventTypeDbLoader eventTypeLoader = (ArchiveEventTypeDbLoader) 
            pm.getLoader(ArchiveEventTypeDbLoader.TYPE);
        List<ArchiveEventType> eventTypeList = eventTypeLoader.loadAll();
        String strId = null;        
        Integer intId = null;
        for (int i = 0; i < eventTypeList.size(); i++) {
            ArchiveEventType eventType = (ArchiveEventType) eventTypeList.get(i);
            strId = eventType.getId().toExternalString();
            StringTokenizer st = new StringTokenizer(strId, "_");
            // A leading token that is not a number throws NumberFormatException. This call runs
            // before the try in newObjectInstance, so that exception is not wrapped as a
            // PersistenceException.
            intId = Integer.valueOf(st.nextToken());
            // If two ids share a leading number, the later entry in the list replaces the earlier
            // one.
            eventTypes.put(intId, eventType);
        }
        return eventTypes;
    }
}
