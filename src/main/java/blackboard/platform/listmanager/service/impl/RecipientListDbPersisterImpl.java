/*
 * Saves a recipient list and its recipients as one database transaction, and deletes a list row by
 * id. persist wraps the list in a PersistHeavyTransaction, which first removes the old recipient
 * rows of an existing list. It then saves the list row through RecipientListDbMap and finally
 * saves each recipient with the list's id as its parent, all on the one connection the transaction
 * is given.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.listmanager.RecipientList;
import blackboard.platform.listmanager.service.RecipientDbPersister;
import blackboard.platform.listmanager.service.RecipientImpl;
import blackboard.platform.listmanager.service.RecipientListDbPersister;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

public class RecipientListDbPersisterImpl extends NewBaseDbPersister<RecipientList> implements RecipientListDbPersister
{
  public RecipientListDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(RecipientListDbMap.MAP);
    query.addWhere("id", id);
    super.runQuery(query, con);
  }

  @Override
  public void persist(RecipientList list, Connection con) throws ValidationException, PersistenceException
  {
    RecipientListDbPersisterImpl.PersistHeavyTransaction transaction = new RecipientListDbPersisterImpl.PersistHeavyTransaction(list);
    // With no connection from the caller, the connection manager is asked to run the transaction
    // by itself; otherwise the caller's connection is handed to it.
    if(con == null)
    {
      _bbDatabase.getConnectionManager().performTransaction(transaction);
    }
    else
    {
      _bbDatabase.getConnectionManager().performTransaction(transaction, con);
    }
  }

  private void persistList(RecipientList list, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(RecipientListDbMap.MAP, list, con);
  }

  /**
   * As an inner class it calls the enclosing persister's persistList on the transaction's
   * connection, keeping the list row and recipient rows in one transaction.
   */
  private class PersistHeavyTransaction extends DatabaseTransaction
  {
    private RecipientList _list;

    private RecipientDbPersister _recipientPersister;

    public PersistHeavyTransaction(RecipientList list) throws PersistenceException
    {
      super("Persist Recipient List");
      _list = list;
      _recipientPersister = RecipientDbPersister.Default.getInstance();
    }

    @Override
    public void run(Connection con) throws PersistenceException, ValidationException
    {
      // A list whose id is valid in its container already exists, so its
      // old recipients are deleted before the list and recipients are saved.
      Container container = (_list.getId() == null) ? null : _list.getId().getContainer();
      boolean isUpdate = container == null ? false : container.isValidId(_list.getId());
      if(isUpdate)
      {
        deleteRecipients(con);
      }
      // persistList must come before persistRecipients so each recipient reads _list.getId() after
      // the list is saved. For a list whose id is null, container is null, isUpdate is false,
      // nothing is deleted, and the list and every recipient are saved.
      persistList(_list, con);
      persistRecipients(con);
    }

    /**
     * Save the recipients of the list using the id of the list 
     * as the foreign key in deployment_recipient table. 
     * 
     * @param con Connection to persist the data with
     * @throws PersistenceException 
     * @throws ValidationException 
     */
    private void persistRecipients(Connection con) throws PersistenceException, ValidationException
    {
      List<Recipient> dList = _list.getRecipients();
      Iterator<Recipient> it = dList.iterator();

      while(it.hasNext())
      {
        Recipient recipient = (Recipient) it.next();
        // Each recipient must be a RecipientImpl, since the cast is needed to set its parent list
        // id.
        RecipientImpl internalRecipient = (RecipientImpl) recipient;
        internalRecipient.setParentListId(_list.getId());
        _recipientPersister.persist(internalRecipient, con);
      }
    }

    private void deleteRecipients(Connection con) throws KeyNotFoundException, PersistenceException
    {
      // Removes every stored recipient of the list, so recipients dropped from the in-memory list
      // do not remain as rows.
      _recipientPersister.deleteByListId(_list.getId(), con);

      List<Recipient> dList = _list.getRecipients();
      Iterator<Recipient> it = dList.iterator();

      while(it.hasNext())
      {
        Recipient recipient = (Recipient) it.next();
        RecipientImpl internalRecipient = (RecipientImpl) recipient;
        // Clearing the id means persistRecipients does not pass the key of a just-deleted row back
        // to the recipient persister.
        internalRecipient.setId(Id.UNSET_ID);
      }
    }

  }
}
