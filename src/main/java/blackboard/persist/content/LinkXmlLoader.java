/*
 * Declares reading one Link from XML, given either a parsed DOM element or a raw input stream.
 */
package blackboard.persist.content;

import blackboard.data.content.Link;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import org.w3c.dom.Element;

import java.io.InputStream;

/**
 * Reads Link objects from XML.
 */
public abstract interface LinkXmlLoader extends Loader
{
  public static final String TYPE = "LinkXmlLoader";

  /**
   * Also declares IllegalArgumentException, which is unchecked.
   */
  public abstract Link load(Element rootElement)
    throws IllegalArgumentException, PersistenceException;

  /**
   * Same result from an unparsed stream.
   */
  public abstract Link load(InputStream is)
    throws IllegalArgumentException, PersistenceException;
}

