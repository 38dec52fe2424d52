/*
 * Declares writing a calendar entry as an Element of the given Document. Unlike the announcement
 * XML persister it may also throw ValidationException, and it offers only the TYPE key for lookup.
 */
package blackboard.persist.calendar;

import blackboard.data.ValidationException;
import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a calendar entry as an XML element.
 */
public interface CalendarEntryXmlPersister extends Persister
{
  public static final String TYPE = "CalendarEntryXmlPersister";

  public Element persist(CalendarEntry entry, Document doc) throws ValidationException, PersistenceException;
}
