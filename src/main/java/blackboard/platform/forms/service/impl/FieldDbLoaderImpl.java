package blackboard.platform.forms.service.impl;

import blackboard.db.DbUtil;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.service.FieldDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Loader for form fields. Single-field and per-step lookups read only the field table, while the
 * per-form lookup joins through step and form.
 */
public class FieldDbLoaderImpl
	extends NewBaseDbLoader<Field> implements FieldDbLoader
{
  /**
   * Loads a Field by its id
   * 
   * @param id
   *          the Field's id
   * @return Field
   * @throws KeyNotFoundException
   *           Field with this id does not exist in the database
   * @throws PersistenceException
   *           database exception
   */
  public Field loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    // A null connection is handed to the base loader, which is then responsible for obtaining one.
    return loadById(id,null);
  }

  /**
   * Loads a Field by its id
   * 
   * @param id
   *          the Field's id
   * @return Field
   * @throws KeyNotFoundException
   *           Field with this id does not exist in the database
   * @throws PersistenceException
   *           database exception
   */
  public Field loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // The where key "id" is the bean property name from FieldDbMap, which maps it to column pk1.
    SimpleSelectQuery query = new SimpleSelectQuery(FieldDbMap.MAP);
    query.addWhere("id", id);
    // loadObject expects exactly one row; the declared KeyNotFoundException covers the case where
    // no field has this id.
    return loadObject(query,con);
  }  
  /**
   * Loads a Fields by its StepId
   * 
   * @param StepId
   *          the Field's StepId
   * @return List of Fields
   * @throws KeyNotFoundException
   *           Field with this id does not exist in the database
   * @throws PersistenceException
   *           database exception
   */
  public List<Field> loadByStepId(Id StepId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByStepId(StepId,null);
  }

  /**
   * Loads a Field by its StepId
   * 
   * @param StepId
   *          the Field's StepId
   * @return List of Fields
   * @throws KeyNotFoundException
   *           Field with this id does not exist in the database
   * @throws PersistenceException
   *           database exception
   */
  public List<Field> loadByStepId(Id StepId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(FieldDbMap.MAP);
    // "StepId" must match the property name registered in FieldDbMap (column step_pk1), including
    // its capitalisation.
    query.addWhere("StepId", StepId);
    // loadList returns every field of the step in the order the database returns them;
    // display_order is not applied here.
    return loadList(query,con);
  }
  /**
   * Loads a Fields by its formId
   * 
   * @param formId
   *          the Field's formId
   * @return List of Fields
   * @throws KeyNotFoundException
   *           Field with this id does not exist in the database
   * @throws PersistenceException
   *           database exception
   */
  public List<Field> loadByFormId(Id formId)
  throws KeyNotFoundException, PersistenceException
{
  return loadByFormId(formId,null);
}

/**
* Loads a Field by its FormId
* 
* @param formId
*          the Field's FormId
* @return List of Fields
* @throws KeyNotFoundException
*          Field with this id does not exist in the database
* @throws PersistenceException
*          database exception
*/
public List<Field> loadByFormId(Id formId, Connection con)
  throws KeyNotFoundException, PersistenceException
{
  // select * from field,step,form
  // where form.pk1=2
  // and step.pk1=field.step_pk1
  // and step.form_pk1=form.pk1;
	  
	  SimpleJoinQuery query = new SimpleJoinQuery(FieldDbMap.MAP, "field");

   // Only Field objects are built from each joined row; step and form columns are used for
   // filtering, not materialised.
   query.setSingleObject(true);
   // Joins step on step.pk1 = field.step_pk1, so fields whose step row is missing are dropped by
   // the inner join.
   query.addJoin(SimpleJoinQuery.JoinType.Inner, StepDbMap.MAP, "step", "id", "StepId", false);
   // Chains from the "step" alias to form on step.form_pk1 = form.pk1. The alias must match the
   // one given in the previous join.
   query.addJoin(SimpleJoinQuery.JoinType.Inner, FormDbMap.MAP, "form", "id", "step", "FormId", false);

    // Set the where criteria
   Criteria criteria = query.getCriteria();
   // The builder is bound to the "form" alias, so "id" below filters on form.pk1 rather than
   // field.pk1.
   CriterionBuilder builder = criteria.createBuilder("form");
   Criterion entityFilter = builder.equal("id", formId);
   criteria.add(entityFilter);

    // Execute the query and return the result list
   List<Field> retList = super.loadList(query, con);

   // A form with no steps or no fields yields an empty list.
   return retList;
}

  /**
   * Counts the fields that are bound to one attribute of one entity type, matching on name and
   * registry key.
   */
  @Override
  public int loadCountByAttributeNameAndEntityDatatype(
      String attributeName,DataType entityDatatype,Connection con) throws PersistenceException
  {
    // The query object both issues the SQL and holds the result, so the count is read back from it
    // after it runs.
    LoadCountByAttributeNameAndEntityDatatype query = 
      new LoadCountByAttributeNameAndEntityDatatype(attributeName,entityDatatype);
    
    // runDbQuery calls prepareStatement and then processRow for each returned row.
    _pm.runDbQuery(query,con);
    // The value is -1 if no row was processed; otherwise it is the count, which may be 0.
    return query.getCount();
  }
  
  /**
   * A hand-written count query, because the mapped loaders only return Field objects.
   */
  private static class LoadCountByAttributeNameAndEntityDatatype
    extends SelectQuery
  {
    String _attributeName;
    String _entityKey;
    int _count;

    private LoadCountByAttributeNameAndEntityDatatype(String attributeName,DataType entityDatatype) 
    {
      _attributeName = attributeName;
      // The DataType is stored as its registry key string, the same form that FieldDbMap reads
      // back from attribute_entity_type.
      String key = EntityTypeRegistryFactory.getInstance().getKey(entityDatatype);
      _entityKey = key;
      // -1 marks "not yet run", which keeps it distinct from a genuine count of zero.
      _count = -1;

    }

    protected Statement prepareStatement(Connection con)
      throws SQLException {
      StringBuffer sql = new StringBuffer();
      sql.append("select count(pk1) key_count ");
      sql.append("from field ");
      // Both values are bound as parameters and never concatenated into the SQL text.
      sql.append("where attribute_name=? and attribute_entity_type=?");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      stmt.setString(1,_attributeName);
      stmt.setString(2,_entityKey);
      return stmt;
    }

    protected void processRow(ResultSet rst) throws SQLException
    {
      // The column alias key_count set in the select must match this name.
      _count = DbUtil.getInteger(rst,"key_count");
      addResult(_count);
    }

    protected int getCount()
    {
      return _count;
    }

  }

  
}
