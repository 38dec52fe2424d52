/*
 * Declares lookups of OutcomeDefinition records. Single records come by Id, by content Id, by
 * course Id with category title, or by course Id with link ref Id. Lists come by course, category
 * or scale, by course with CalculationType, or by course with category title. The course lookup
 * can take an Order, which maps to a field name, and most lookups have a JDBC Connection overload.
 * A nested Default holder fetches the implementation registered under TYPE.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface OutcomeDefinitionDbLoader extends Loader
{
  public static final String TYPE = "OutcomeDefinitionDbLoader";

  /**
   * Each constant carries one field name, exposed by toFieldName; DEFAULT maps to "position".
   */
  public enum Order
  {
    DEFAULT( "position" );

    private final String _fieldName;

    private Order( String fieldName )
    {
      _fieldName = fieldName;
    }

    /**
     * Returns the field name fixed by the constructor for this constant, so for DEFAULT it yields
     * position.
     */
    public String toFieldName()
    {
      return _fieldName;
    }
  }

  public static final class Default
  {
    public static OutcomeDefinitionDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast fails if the loader under TYPE is not this interface.
      return (OutcomeDefinitionDbLoader) pm.getLoader(TYPE);
    }
  }

  public OutcomeDefinition loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public OutcomeDefinition loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public OutcomeDefinition loadByContentId(Id id) throws KeyNotFoundException, PersistenceException;
  public OutcomeDefinition loadByContentId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * This form takes no Order; which order it uses is decided by the implementation.
   */
  public List<OutcomeDefinition> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinition> loadByCourseId(Id courseId, OutcomeDefinitionDbLoader.Order order) throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinition> loadByCourseId(Id courseId, OutcomeDefinitionDbLoader.Order order, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinition> loadByCategoryId(Id categoryId) throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinition> loadByCategoryId(Id categoryId, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinition> loadByScaleId(Id scaleId) throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinition> loadByScaleId(Id scaleId, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinition> loadByCourseIdAndCalculationType(Id courseId, OutcomeDefinition.CalculationType ct, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinition> loadByCourseIdAndCalculationType(Id courseId, OutcomeDefinition.CalculationType ct) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a single definition for a course and category title, while
   * loadListByCourseIdAndCategoryTitle returns a List for the same keys.
   */
  public OutcomeDefinition loadByCourseIdAndCategoryTitle(Id courseId, String categoryTitle) throws KeyNotFoundException, PersistenceException;
  public OutcomeDefinition loadByCourseIdAndCategoryTitle(Id courseId, String categoryTitle, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinition> loadListByCourseIdAndCategoryTitle(Id courseId, String categoryTitle) throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinition> loadListByCourseIdAndCategoryTitle(Id courseId, String categoryTitle, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Declares only PersistenceException, with no KeyNotFoundException, unlike the other
   * single-object lookups here.
   */
  public OutcomeDefinition loadByCourseIdAndLinkRefId(Id courseId, String linkRefId) throws PersistenceException;
  public OutcomeDefinition loadByCourseIdAndLinkRefId(Id courseId, String linkRefId, Connection con) throws PersistenceException;
}
