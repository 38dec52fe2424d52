/*
 * Declares the Persister contract that turns a CourseNavigationItem, or a List of them, into an
 * Element for the Document the caller is building.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.List;

/**
 * Writes CourseNavigationItem objects as XML.
 */
public abstract interface CourseNavigationItemXmlPersister extends Persister
{
  /**
   * Compile-time constant, so its value is copied into the classes that read it.
   */
  public static final String TYPE = "CourseNavigationItemXmlPersister";

  public abstract Element persist(CourseNavigationItem obj, Document doc)
    throws PersistenceException;

  public abstract Element persistList(List<CourseNavigationItem> list, Document doc)
    throws PersistenceException;
}

