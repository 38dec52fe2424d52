/*
 * Declares how an announcement is read from XML, either from a DOM element already parsed or from
 * an input stream. Unlike the database loader it has no Default lookup class, only the TYPE key.
 */
package blackboard.persist.announcement;

import blackboard.data.announcement.Announcement;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface AnnouncementXmlLoader extends Loader
{
  public static final String TYPE = "AnnouncementXmlLoader";

  public Announcement load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public Announcement load(InputStream is) throws IllegalArgumentException, PersistenceException;
}
