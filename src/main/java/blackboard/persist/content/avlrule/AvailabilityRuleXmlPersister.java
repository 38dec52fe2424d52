/*
 * Declares the XML persister for availability rules: persist turns one rule into a new element
 * created from the given document and returns it.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes AvailabilityRule objects as XML.
 */
public abstract interface AvailabilityRuleXmlPersister extends Persister
{
  public static final String TYPE = "AvailabilityRuleXmlPersister";

  public abstract Element persist(AvailabilityRule obj, Document doc)
    throws PersistenceException;
}

