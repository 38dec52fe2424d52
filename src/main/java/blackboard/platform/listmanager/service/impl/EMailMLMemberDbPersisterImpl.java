/*
 * Saves single EMailMLMember objects into email_list_member through the shared mapping from
 * EMailMLMemberMappingFactory.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.listmanager.EMailMLMember;
import blackboard.platform.listmanager.service.EMailMLMemberDbPersister;

import java.sql.Connection;

public class EMailMLMemberDbPersisterImpl extends NewBaseDbPersister<EMailMLMember> implements EMailMLMemberDbPersister
{
  public EMailMLMemberDbPersisterImpl()
  {
    super(false);
  }

  public void persist(EMailMLMember emailMLMember, Connection con) throws ValidationException, PersistenceException
  {
    // Handles one member per call. EMailMLMemberManagerImpl.createMembers calls it once per
    // address on the same connection.
    super.doPersist(EMailMLMemberMappingFactory.getMap(), emailMLMember, con);//persist E-Mail ML member instance into database
  }
}
