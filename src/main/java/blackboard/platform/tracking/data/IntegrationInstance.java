/*
 * Builds a read-only snapshot of one LMS integration for tracking. The constructor copies the
 * integration's long name, connector type and creation date. It then asks the
 * UserLmsIntegrationDbLoader how many users are tied to the integration's id and stores that count
 * as a decimal string. Every field is set once in the constructor through private setters, so
 * nothing changes after construction.
 */
package blackboard.platform.tracking.data;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.UserLmsIntegrationDbLoader;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.Calendar;

public class IntegrationInstance
{
  private String _name = null;
  private String _type = null;
  private Calendar _creationDate = null;
  private String _numberOfUsers = null;


  public IntegrationInstance(LmsIntegration source) throws PersistenceException, KeyNotFoundException
  {
    // Set the name:
    setName(source.getLongName());

    // Set the type
    setType(source.getConnectorType());

    // Set creation date:
    setCreationDate(source.getCreatedDate());

    // Set number of users:
    UserLmsIntegrationDbLoader userIntegrationsDbLoader = (UserLmsIntegrationDbLoader)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("UserLmsIntegrationDbLoader");
    // The loader is looked up by name on every construction, and any PersistenceException or
    // KeyNotFoundException it raises propagates to the caller.
    int  usersPerIntegration = userIntegrationsDbLoader.getNumberOfIntegratedUsers(source.getId());
    // The count is kept as text, so 12 users becomes "12".
    setUsers(Integer.toString(usersPerIntegration));
  }

  private void setName(String newVal)
  {
    this._name = newVal;
  }
  private void setType(String newVal)
  {
    this._type = newVal;
  }
  private void setCreationDate(Calendar newVal)
  {
    this._creationDate = newVal;
  }
  private void setUsers(String newVal)
  {
    this._numberOfUsers = newVal;
  }

  public String getName()
  {
    return _name;
  }

  public String getType()
  {
    return _type;
  }

  public Calendar getCreationDate()
  {
    return _creationDate;
  }

  public String getUsers()
  {
    return _numberOfUsers;
  }
}
