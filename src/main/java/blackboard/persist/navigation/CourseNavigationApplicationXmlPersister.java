/*
 * Declares the Persister contract that renders one CourseNavigationApplication, or a List of them,
 * as an Element for a Document the caller supplies.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.List;

/**
 * Writes CourseNavigationApplication objects as XML.
 */
public abstract interface CourseNavigationApplicationXmlPersister extends Persister
{
  /**
   * Compile-time constant key for this persister type, so its value is inlined into callers that
   * read it.
   */
  public static final String TYPE = "CourseNavigationApplicationXmlPersister";

  public abstract Element persist(CourseNavigationApplication obj, Document doc)
    throws PersistenceException;

  public abstract Element persistList(List<CourseNavigationApplication> list, Document doc)
    throws PersistenceException;
}

