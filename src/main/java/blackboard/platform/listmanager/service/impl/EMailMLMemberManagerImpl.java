/*
 * Service layer for e-mail list members. It resolves the registered loader or persister through
 * their Default factories and wraps checked failures in ListManagementException. Reads pass
 * straight through to the loader. Creation builds one member per address and saves each in turn on
 * the caller's connection.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.EMailMLMember;
import blackboard.platform.listmanager.service.EMailMLMemberDbLoader;
import blackboard.platform.listmanager.service.EMailMLMemberDbPersister;
import blackboard.platform.listmanager.service.EMailMLMemberManager;
import blackboard.platform.listmanager.service.ListManagementException;

import java.sql.Connection;
import java.util.List;

public class EMailMLMemberManagerImpl implements EMailMLMemberManager
{

  @Override
  public List<EMailMLMember> loadByMLId(Id mLId, Connection conn)
  {
    try
    {
      // The loader is resolved on every call, and a failure to resolve it is reported the same way
      // as a failed query.
      EMailMLMemberDbLoader ldr = EMailMLMemberDbLoader.Default.getInstance();
      return ldr.loadByMLId(mLId, conn);
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error loading E-Mail ML Members", e);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.listmanager.service.EMailMLMemberManager#createMembers(blackboard.persist.Id, java.util.List, java.sql.Connection)
   */
  @Override
  public void createMembers(Id mLId, List<String> eMailAddresses, Connection con)
  {
    try
    {
      EMailMLMemberDbPersister persister = EMailMLMemberDbPersister.Default.getInstance();
        // An empty address list saves nothing, and a null list throws NullPointerException here.
        // Duplicate addresses are not filtered, so each one is persisted.
        for (String address : eMailAddresses)
        {
        EMailMLMember member = new EMailMLMember();
        member.setEmail(address);
        member.setMLId(mLId);
        // A failure stops the loop and leaves the earlier members written unless the caller's
        // connection rolls them back. For example, with three addresses and a failure on the
        // second, only the first was saved.
        persister.persist(member, con);
        }
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error persisting E-Mail ML Members", e);
    }
    catch (ValidationException e)
    {
      throw new ListManagementException("Error persisting E-Mail ML Members", e);
    }
  }

}
