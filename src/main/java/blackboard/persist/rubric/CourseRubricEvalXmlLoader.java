package blackboard.persist.rubric;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.rubric.common.RubricEvaluationComposite;

import java.io.InputStream;
import java.util.List;

/**
 * Implementation of the <code>CourseRubricEvalXmlLoader</code>.
 * This loader will load all the data of type CourseRubricEvaluationComposite
 * from a xml file or input stream.
 */
public interface CourseRubricEvalXmlLoader extends Loader
{
  /**
   * The <code>TYPE</code> value is the logical name
   * of this implementation.
   */
  public static final String TYPE = "CourseRubricEvalXmlLoader";

  /**
   * load takes in a data stream and loads all the
   * CourseRubricEvaluationComposite data from the Stream. All the fields
   * associated with a CourseRubricEvaluationComposite data found in the stream are
   * populated.
   *
   * @param istream - the input stream
   * @return List - The List of all the CourseRubricEvaluationComposite data from
   * the Stream.
   *
   * @throws Throws IllegalArgumentException - If the istream is null.
   * @throws Throws PersistenceException - If there was some error that is considered internal to
   * persistence.
   */
  public List<RubricEvaluationComposite> load(InputStream istream)
      throws IllegalArgumentException, PersistenceException;
}
