/*
 * Declares the Loader contract that builds one CourseToc from XML, given either a parsed DOM
 * Element or a raw InputStream; both forms declare IllegalArgumentException and
 * PersistenceException.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import org.w3c.dom.Element;

import java.io.InputStream;

/**
 * Reads CourseToc objects from XML.
 */
public abstract interface CourseTocXmlLoader extends Loader
{
  public static final String TYPE = "CourseTocXmlLoader";

  public abstract CourseToc load(Element rootElement)
    throws IllegalArgumentException, PersistenceException;

  public abstract CourseToc load(InputStream is)
    throws IllegalArgumentException, PersistenceException;
}

