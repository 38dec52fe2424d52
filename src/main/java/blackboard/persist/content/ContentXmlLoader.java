/*
 * Declares reading one Content either from a DOM Element or from an input stream. Both forms list
 * IllegalArgumentException alongside PersistenceException.
 */
package blackboard.persist.content;

import blackboard.data.content.Content;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

public abstract interface ContentXmlLoader extends Loader
{
  public static final String TYPE = "ContentXmlLoader";

  public abstract Content load(Element element)
    throws IllegalArgumentException, PersistenceException;

  public abstract Content load(InputStream input)
    throws IllegalArgumentException, PersistenceException;
}
