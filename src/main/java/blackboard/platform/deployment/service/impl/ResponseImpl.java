/*
 * A plain mutable Response whose fields are read and written through ResponseDbMap by the Response
 * loader and persister. The constructors set defaults: status Pending in the no-argument form, a
 * fresh formatted UUID token in the four-argument form, and includeInReports true in all three.
 * equals and hashCode compare the same seven fields and leave out userId and receivedDate.
 * anonymize clears the personal fields in place.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.deployment.Response;
import blackboard.util.UuidFactory;

import java.util.Calendar;

public class ResponseImpl
  implements Response
{
  /**
   * Type tag for this class's ids, including the pk1 mapping in ResponseDbMap.
   */
  public static final DataType DATA_TYPE = new DataType(ResponseImpl.class);

  protected Id _id;
  protected Id _materializedListId;
  protected String _token;
  protected Response.Status _status;
  protected Id _deploymentId;
  protected Id _userId;
  protected String _email;
  protected Calendar _receivedDate;
  protected boolean _includeInReports;

  /**
   * Id, token, deployment, list, email, user and received date all stay null until they are set.
   */
  public ResponseImpl()
  {
    this._status = Response.Status.Pending;
    this._includeInReports = true;
  }

  /**
   * Each call creates a new token, so two responses built with the same arguments differ in token
   * and are not equal. receivedDate and userId stay null.
   */
  public ResponseImpl(Id deploymentId, Id parentMaterializedListId, Response.Status status, String email)
  {
    this._deploymentId = deploymentId;
    this._materializedListId = parentMaterializedListId;
    this._token = UuidFactory.createFormattedUuid();
    this._status = status;
    this._email = email;
    this._includeInReports = true;
  }

  /**
   * Copies through injectBaseAttributes, so id and userId stay null, and includeInReports is reset
   * to true whatever the source holds.
   */
  public ResponseImpl(Response response)
  {
    injectBaseAttributes(response);
    this._includeInReports = true;
  }

  /**
   * Returns the same value as getId.
   */
  public Id getBaseId()
  {
    return this._id;
  }

  /**
   * Copies six fields; id, userId and includeInReports are left as they are.
   */
  public void injectBaseAttributes(Response response)
  {
    this._deploymentId = response.getDeploymentId();
    this._materializedListId = response.getParentMaterializedListId();
    this._token = response.getToken();
    this._status = response.getStatus();
    this._email = response.getEmailAddress();
    this._receivedDate = response.getReceivedDate();
  }

  /**
   * Clears only the email and the user id; token, status and dates remain. Because userId is not
   * part of equals, only the email change affects equality.
   */
  public void anonymize() {
    setEmailAddress(null);
    setUserId(null);
  }

  /**
   * Returns an empty string for every instrument type.
   */
  public String getOwnerTitle(InstrumentType instrumentType) throws KeyNotFoundException, PersistenceException
  {
    return "";
  }

  /**
   * Both name getters return null in this class.
   */
  public String getPersonName() {
    return null;
  }

  public String getLSUserName() {
    return null;
  }

  public Id getUserId()
  {
    return this._userId;
  }

  public Id getDeploymentId()
  {
    return this._deploymentId;
  }

  public Id getParentMaterializedListId()
  {
    return this._materializedListId;
  }

  public Id getId()
  {
    return this._id;
  }

  public Response.Status getStatus()
  {
    return this._status;
  }

  public String getToken()
  {
    return this._token;
  }

  public String getEmailAddress()
  {
    return this._email;
  }

  public Calendar getReceivedDate()
  {
    return this._receivedDate;
  }

  public boolean getIncludeInReports()
  {
    return this._includeInReports;
  }

  public void setDeploymentId(Id id)
  {
    this._deploymentId = id;
  }

  public void setParentMaterializedListId(Id listId)
  {
    this._materializedListId = listId;
  }

  public void setId(Id id)
  {
    this._id = id;
  }

  public void setStatus(Response.Status status)
  {
    this._status = status;
  }

  public void setToken(String token)
  {
    this._token = token;
  }

  public void setEmailAddress(String email)
  {
    this._email = email;
  }

  public void setReceivedDate(Calendar receivedDate)
  {
    this._receivedDate = receivedDate;
  }

  public void setIncludeInReports(boolean include)
  {
    this._includeInReports = include;
  }

  public void setUserId(Id userId)
  {
    this._userId = userId;
  }

  /**
   * Lists every field except userId.
   */
  public String toString()
  {
    return "ResponseImpl [id: " + getId() + "; deployme" + "ntId" + ": " + getDeploymentId() + "; " + "parentMate" + "rializedListId" + ": " + getParentMaterializedListId() + "; status: " + getStatus() + "; token: " + getToken() + "; email: " + getEmailAddress() + "; received" + "Date" + ": " + getReceivedDate() + "; " + "includeIn" + "Reports" + ": " + getIncludeInReports() + "]";
  }

  /**
   * Folds the fields in the order deploymentId, id, status, token, list id and email with factor
   * 31, counting each null as 0, then adds 1 or 0 for includeInReports. userId and receivedDate
   * are left out, as in equals, so objects that are equal also hash alike.
   */
  public int hashCode()
  {
    int PRIME = 31;
    int result = 1;
    result = 31 * result + (this._deploymentId == null ? 0 : this._deploymentId.hashCode());
    result = 31 * result + (this._id == null ? 0 : this._id.hashCode());
    result = 31 * result + (this._status == null ? 0 : this._status.hashCode());
    result = 31 * result + (this._token == null ? 0 : this._token.hashCode());
    result = 31 * result + (this._materializedListId == null ? 0 : this._materializedListId.hashCode());
    result = 31 * result + (this._email == null ? 0 : this._email.hashCode());
    result = 31 * result + (this._includeInReports ? 1 : 0);
    return result;
  }

  /**
   * Compares fields one by one, with null equal only to null; for example, two responses that
   * differ only in receivedDate compare equal. Subclasses of ResponseImpl pass the instanceof
   * check.
   */
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (!(obj instanceof ResponseImpl)) return false;
    ResponseImpl other = (ResponseImpl)obj;
    if (this._deploymentId == null)
    {
      if (other._deploymentId != null)
        return false;
    }
    else if (!this._deploymentId.equals(other._deploymentId)) return false;
    if (this._id == null)
    {
      if (other._id != null)
        return false;
    }
    else if (!this._id.equals(other._id)) return false;
    if (this._status == null)
    {
      if (other._status != null)
        return false;
    }
    else if (!this._status.equals(other._status)) return false;
    if (this._token == null)
    {
      if (other._token != null)
        return false;
    }
    else if (!this._token.equals(other._token)) return false;
    if (this._email == null)
    {
      if (other._email != null)
        return false;
    }
    else if (!this._email.equals(other._email)) return false;
    if (this._materializedListId == null)
    {
      if (other._materializedListId != null)
        return false;
    }
    else if (!this._materializedListId.equals(other._materializedListId)) return false;
    if (this._includeInReports != other._includeInReports) return false;
    return true;
  }
}
