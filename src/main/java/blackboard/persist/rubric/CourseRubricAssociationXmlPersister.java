package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.rubric.common.RubricAssociationComposite;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This writes rubric associations into a caller-supplied DOM Document and returns the Element
 * built for them. The element names come from CourseRubricAssociationXmlDef.
 */
public interface CourseRubricAssociationXmlPersister extends Persister
{
  /**
   * TYPE - a static final string representing the logical
   * name of this type of content handler
   */
  public static final String TYPE = "CourseRubricAssociationXmlPersister";

  /**
   * Add a list of {@link RubricAssociationComposite} to the XML document given.
   * 
   * @param raComposites List of RubricAssociationComposite
   * @param doc XML Document
   * 
   * @return {@link Element}
   * 
   * @throws ValidationException
   * @throws PersistenceException
   * 
   */
  public Element persist(List<RubricAssociationComposite> raComposites, Document doc) throws ValidationException, PersistenceException;
  
  public static final class Default 
  {
    /**
     * The persister is looked up by TYPE on every call. The cast throws ClassCastException if the
     * persister registered under that name is not this type.
     */
    public static CourseRubricAssociationXmlPersister getInstance()
      throws PersistenceException
    {
      return (CourseRubricAssociationXmlPersister)PersistenceServiceFactory.getInstance().getXmlPersistenceManager()
        .getPersister(CourseRubricAssociationXmlPersister.TYPE);
    }
  }
}
