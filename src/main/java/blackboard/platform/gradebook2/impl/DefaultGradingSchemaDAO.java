/*
 * Loads the predefined tabular grading schema through the annotation mapping of
 * DefaultGradingSchema, and renames it with a raw SQL update.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.BaseGradingSchema;
import blackboard.platform.gradebook2.DefaultGradingSchema;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

public class DefaultGradingSchemaDAO extends SimpleDAO<DefaultGradingSchema>
{
  /**
   * Sets the title on every predefined translator row whose scale type is 'T', however many rows
   * match.
   */
  public static final String UPDATE_TITLE = 
     " UPDATE predefined_gb_translator "
     + " SET title = ? "
     + " WHERE scale_type = 'T' ";

  private static final String GRADEBOOK_SCHEMA = "gs"; // gs = gradebook schema

  public DefaultGradingSchemaDAO() {
    super(DefaultGradingSchema.class, "DefaultGradingSchema");
  }

  /**
   * Builds the mapping from the annotations on DefaultGradingSchema; getDefaultSchema queries
   * through it.
   */
  public DbObjectMap getMap()
  {
    return AnnotationMappingFactory.getMap(DefaultGradingSchema.class);
  }
  
  /**
   * Get the tabular DefaultGradingSchema from the db.
   * @return the loaded DefaultGradingSchema.
   */
  public DefaultGradingSchema getDefaultSchema()
      throws KeyNotFoundException, PersistenceRuntimeException 
  {
    // Filters on the TABULAR scale type and loads a single object. KeyNotFoundException is
    // declared for the case where no row matches.
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_SCHEMA);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("scaleType", BaseGradingSchema.Type.TABULAR));
    return getDAOSupport().load(q);
  }
  
  /**
   * The title is bound as the only parameter, and one execution updates all matching rows.
   */
  public void updateTitle(String title) {
    JdbcQueryHelper jdbcHelper = new JdbcQueryHelper(UPDATE_TITLE);
    jdbcHelper.setString(1, title);
    jdbcHelper.executeUpdate();
  }}
