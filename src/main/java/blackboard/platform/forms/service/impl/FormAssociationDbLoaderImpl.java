package blackboard.platform.forms.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.forms.FormAssociation;
import blackboard.platform.forms.service.FormAssociationDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for rows that link an entity to a form.
 */
public class FormAssociationDbLoaderImpl extends NewBaseDbLoader<FormAssociation>
														 implements FormAssociationDbLoader
{
  public FormAssociation loadById(Id id)
  throws KeyNotFoundException, PersistenceException
{
  return loadById(id,null);
}

  /**
   * Loads a FormAssociation by its id
   * 
   * @param id
   *          the FormAssociation's id
   * @return FormAssociation
   * @throws KeyNotFoundException
   *           FormAssociation with this id does not exist in the database
   * @throws PersistenceException
   *           database exception
   */
  public FormAssociation loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(FormAssociationDbMap.MAP);
    query.addWhere("id", id);
    // loadObject expects exactly one row and raises KeyNotFoundException when no row matches.
    return loadObject(query,con);
  }  
  /**
   * Loads FormAssociations by the formId they belong to
   * 
   * @param formId
   *          id of the form containing the association
   * @return List<FormAssociation>
   * @throws KeyNotFoundException
   *           FormAssociation with this formId does not exist in the database
   * @throws PersistenceException
   *           database exception
   */
  public List<FormAssociation> loadByFormId(Id formId)
  throws KeyNotFoundException, PersistenceException
{
  return loadByFormId(formId,null);
}
  /**
   * Loads FormAssociations by the formId they belong to
   * 
   * @param formId
   *          id of the form containing the association
   * @return List<FormAssociation>
   * @throws KeyNotFoundException
   *           FormAssociation with this formId does not exist in the database
   * @throws PersistenceException
   *           database exception
   */
  public List<FormAssociation> loadByFormId(Id formId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(FormAssociationDbMap.MAP);
    // "formId" is the property name from FormAssociationDbMap, which maps it to column form_pk1.
    query.addWhere("formId", formId);
    return loadList(query,con);
  }

}
