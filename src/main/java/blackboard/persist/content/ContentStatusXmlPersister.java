/*
 * Declares writing a list of ContentStatus records and returning the Element built within the
 * given DOM Document; it has no Default holder.
 */
package blackboard.persist.content;

import blackboard.data.content.ContentStatus;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract interface ContentStatusXmlPersister extends Persister
{
  public static final String TYPE = "ContentStatusXmlPersister";

  public abstract Element persistList(List<ContentStatus> statuses, Document doc)
    throws PersistenceException;
}
