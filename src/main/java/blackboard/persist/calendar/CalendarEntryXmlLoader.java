/*
 * Declares reading a calendar entry from an already parsed XML Element; there is no stream form
 * and no Default lookup, only the TYPE key.
 */
package blackboard.persist.calendar;

import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import org.w3c.dom.Element;

/**
 * Reads a calendar entry from its XML element.
 */
public interface CalendarEntryXmlLoader extends Loader
{
  public static final String TYPE = "CalendarEntryXmlLoader";

  public CalendarEntry load(Element element) throws PersistenceException;
}
