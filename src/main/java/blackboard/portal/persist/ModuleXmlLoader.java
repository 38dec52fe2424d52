/*
 * Declares a Loader that builds a Module from a DOM Element and reports bad input with
 * IllegalArgumentException; it has no Default factory.
 */
package blackboard.portal.persist;

import blackboard.persist.Loader;
import blackboard.portal.data.Module;

import org.w3c.dom.Element;

public interface ModuleXmlLoader extends Loader
{
  public static final String TYPE = "ModuleXmlLoader";

  public Module load(Element rootElement) throws IllegalArgumentException;
}
