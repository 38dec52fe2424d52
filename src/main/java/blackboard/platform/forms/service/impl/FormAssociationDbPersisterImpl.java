/*
 * Writes and deletes FormAssociation rows using FormAssociationDbMap.MAP. Deletions key either on
 * a single association id or on formId, and each operation also has a short form that passes a
 * null connection, leaving the connection choice to the base class.
 */
package blackboard.platform.forms.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.forms.FormAssociation;
import blackboard.platform.forms.service.FormAssociationDbPersister;

import java.sql.Connection;

/**
 * The database persister for FormAssociations
 * 
 */
public class FormAssociationDbPersisterImpl
    extends NewBaseDbPersister<Identifiable>
    implements FormAssociationDbPersister
{

  /**
   * Default constructor
   */
  public FormAssociationDbPersisterImpl()
  {
    super(false);
  }

  public void deleteById(Id id, Connection con)
    throws KeyNotFoundException,
      PersistenceException
  {
    this.runQuery(new DeleteByIdQuery(FormAssociationDbMap.MAP, "id", id), con);
  }

  public void deleteById(Id id)
    throws KeyNotFoundException,
      PersistenceException
  {
    deleteById(id,null);   
  }
  
  public void deleteByFormId(Id formId, Connection con)
    throws KeyNotFoundException,
      PersistenceException
  {
    // Removes every association of the given form in one query, using the same delete-by-key query
    // as deleteById but keyed on formId instead of id.
    this.runQuery(new DeleteByIdQuery(FormAssociationDbMap.MAP, "formId", formId), con);
  }

  public void deleteByFormId(Id formId)
      throws KeyNotFoundException,
        PersistenceException
    {
      deleteByFormId(formId,null);   
    }

  
  public void persist(FormAssociation fa, Connection con)
    throws ValidationException,
      PersistenceException
  {
    // The persister's type parameter is Identifiable rather than FormAssociation; column handling
    // still comes entirely from FormAssociationDbMap.MAP.
    doPersist(FormAssociationDbMap.MAP, fa, con);
  }

  public void persist(FormAssociation fa)
  throws ValidationException,
    PersistenceException
  {
    persist(fa,null);
  }


}
