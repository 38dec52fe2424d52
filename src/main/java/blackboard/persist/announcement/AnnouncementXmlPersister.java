/*
 * Declares how an announcement is written to XML: persist takes the owning Document and returns an
 * Element for the announcement. There is only the TYPE key, no Default lookup.
 */
package blackboard.persist.announcement;

import blackboard.data.announcement.Announcement;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface AnnouncementXmlPersister extends Persister
{
  public static final String TYPE = "AnnouncementXmlPersister";

  public Element persist(Announcement obj, Document doc) throws PersistenceException;
}
