/*
 * Declares how a list of CourseUpload objects is written into a DOM document as one element.
 */
package blackboard.persist.content;

import blackboard.data.content.CourseUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.List;

/**
 * Writes CourseUpload objects as XML.
 */
public abstract interface CourseUploadXmlPersister extends Persister
{
  public static final String TYPE = "CourseUploadXmlPersister";

  /**
   * Uses doc to create the returned Element, which stands for the whole list.
   */
  public abstract Element persistList(List<CourseUpload> list, Document doc)
    throws PersistenceException;
}

