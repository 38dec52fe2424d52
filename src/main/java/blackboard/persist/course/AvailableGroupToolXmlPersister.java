/*
 * Declares writing available group tools as XML: persist builds one element for a single tool and
 * persistList one element for a whole list, both created from the given document.
 */
package blackboard.persist.course;

import blackboard.data.course.AvailableGroupTool;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface AvailableGroupToolXmlPersister extends Persister
{
  public static final String TYPE = "AvailableGroupToolXmlPersister";

  public Element persist(AvailableGroupTool obj, Document doc) throws PersistenceException;
  public Element persistList(List<AvailableGroupTool> list, Document doc) throws PersistenceException;
}
