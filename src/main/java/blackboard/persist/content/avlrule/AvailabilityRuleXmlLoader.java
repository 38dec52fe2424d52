/*
 * Declares the XML loader for availability rules, which builds one rule from an already parsed DOM
 * element or from a stream of XML; TYPE is the name the implementation is registered under.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import org.w3c.dom.Element;

import java.io.InputStream;

/**
 * Reads AvailabilityRule objects from XML.
 */
public abstract interface AvailabilityRuleXmlLoader extends Loader
{
  public static final String TYPE = "AvailabilityRuleXmlLoader";

  public abstract AvailabilityRule load(Element rootElement)
    throws IllegalArgumentException, PersistenceException;

  public abstract AvailabilityRule load(InputStream is)
    throws IllegalArgumentException, PersistenceException;
}

