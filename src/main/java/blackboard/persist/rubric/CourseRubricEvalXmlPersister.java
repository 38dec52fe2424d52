package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.rubric.common.RubricEvaluationComposite;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Persister interface for the RubricEvaluation XML persister implementation.
 */
public interface CourseRubricEvalXmlPersister extends Persister
{

  /**
   * The <code>TYPE</code> value is the logical name for this implementation.
   */
  public final static String TYPE = "CourseRubricEvalXmlPersister";

  /**
   * Add a list of {@link RubricEvaluationComposite} to the XML document given.
   * 
   * @param rubricEvaluations List of RubricEvaluationComposite
   * @param doc XML Document
   * 
   * @return {@link Element}
   * 
   * @throws ValidationException
   * @throws PersistenceException
   *
   */
  public Element persist(List<RubricEvaluationComposite> rubricEvaluations, Document doc) throws ValidationException, PersistenceException;

}
