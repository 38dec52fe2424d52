/*
 * Loads the e-mail members of one materialized list by selecting the rows of the email_list_member
 * mapping whose list id matches.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.listmanager.EMailMLMember;
import blackboard.platform.listmanager.service.EMailMLMemberDbLoader;
import blackboard.platform.listmanager.service.ListManagementException;

import java.sql.Connection;
import java.util.List;

public class EMailMLMemberDbLoaderImpl extends NewBaseDbLoader<EMailMLMember> implements EMailMLMemberDbLoader
{
  
  // *************************************************************************************
  // implement EMailMLMemberDbLoader methods...

  @Override
  public List<EMailMLMember> loadByMLId(Id id, Connection conn)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EMailMLMemberMappingFactory.getMap());
    // ML_ID maps to the materialized_list_pk1 column, so only members of the given list are
    // returned.
    query.addWhere(EMailMLMemberDef.ML_ID, id);
    try
    {
      return super.loadList(query, conn);
    }
    catch (KeyNotFoundException e)
    {
      // Checked lookup and persistence failures are both wrapped in the unchecked
      // ListManagementException, which carries the original exception as its cause.
      throw new ListManagementException("Error loading MaterializedLists", e);
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error loading MaterializedLists", e);
    }
  } 
}
