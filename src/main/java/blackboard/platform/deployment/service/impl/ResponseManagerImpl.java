/*
 * Creates, loads, validates, registers and deletes deployment responses, turning persistence
 * failures into the unchecked ResponseException. The create methods build one pending ResponseImpl
 * per recipient and persist it at once through updateResponse, the same path that registration and
 * the inclusion flag use. registerResponse first runs validateResponse, which checks the
 * deployment and its instrument. Most methods pass the caller's Connection straight to the loaders
 * and persister, but getAssociatedCourses opens and releases the default connection itself when
 * given null.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.ResponseException;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.deployment.service.InstrumentManagerFactory;
import blackboard.platform.deployment.service.InternalResponseManager;
import blackboard.platform.deployment.service.InternalResponseManagerFactory;
import blackboard.platform.deployment.service.internal.DeploymentDbLoader;
import blackboard.platform.deployment.service.internal.ResponseDbLoader;
import blackboard.platform.deployment.service.internal.ResponseDbPersister;
import blackboard.platform.listmanager.EMailMLMember;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.listmanager.service.EMailMLMemberDbLoader;
import blackboard.platform.listmanager.service.RecipientListDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The response manager of the Caliper subsystem (evidence areas and evaluation portfolios): keeps
 * the responses of their deployments in deployment_response through the response loader and
 * persister.
 */
public class ResponseManagerImpl
  implements InternalResponseManager
{
  // The courses of the recipients that hold a response of the deployment.
  private static final String ASSOCIATED_COURSES_SQL =
      "SELECT DISTINCT rc.course_pk1 FROM deployment_response r JOIN deployment_recipient rc"
          + " ON rc.materialized_list_pk1 = r.materialized_list_pk1 AND rc.user_pk1 = r.user_pk1"
          + " WHERE r.deployment_pk1 = ? AND rc.course_pk1 IS NOT NULL";

  /**
   * True for the Caliper subsystem name or for the instrument type key of any registered
   * instrument manager. A null subsystem gives false.
   */
  public boolean canHandle(String subsystem)
  {
    if (InternalResponseManagerFactory.CALIPER_SUBSYSTEM.equals(subsystem))
    {
      return true;
    }
    // the instrument types whose managers are registered
    for (InstrumentManager im : InstrumentManagerFactory.getAll())
    {
      if (im.getInstrumentType().getKey().equals(subsystem))
      {
        return true;
      }
    }
    return false;
  }

  public Response getResponse(Id id) throws ResponseException
  {
    try
    {
      // Unlike the other loads here, no connection is passed.
      return ResponseDbLoader.Default.getInstance().loadById(id, null);
    }
    catch (PersistenceException e)
    {
      throw new ResponseException(e);
    }
  }

  public Response getResponse(String key, Connection con) throws ResponseException
  {
    try
    {
      // Looks the response up by its token rather than its id.
      return ResponseDbLoader.Default.getInstance().loadByToken(key, con);
    }
    catch (PersistenceException e)
    {
      throw new ResponseException(e);
    }
  }

  public List<Response> getResponses(Id deploymentId, Response.Status status, Connection con)
  {
    try
    {
      return ResponseDbLoader.Default.getInstance().loadByStatus(deploymentId, status, con);
    }
    catch (PersistenceException e)
    {
      throw new ResponseException(e);
    }
  }

  public ValidationResult validateResponse(Response response, Connection con)
  {
    if (response == null)
    {
      return ValidationResult.ResponseUnavailable;
    }
    Deployment deployment;
    try
    {
      // A deployment that cannot be loaded reports DeploymentUnavailable, the same result as a
      // deployment still in Created status.
      deployment = DeploymentDbLoader.Default.getInstance().loadById(response.getDeploymentId(), con);
    }
    catch (PersistenceException e)
    {
      return ValidationResult.DeploymentUnavailable;
    }
    // The instrument is checked before the status, so a deployment with no instrument gives
    // InvalidInstrument even if it has not started or has ended.
    DeployableInstrument instrument = InstrumentUtils.getInstrumentforDeployment(deployment);
    if (instrument == null)
    {
      return ValidationResult.InvalidInstrument;
    }
    if (deployment.getStatus() == Deployment.Status.Created)
    {
      return ValidationResult.DeploymentUnavailable;
    }
    Calendar end = deployment.getEndDate();
    // Ended means Complete status or an end date already past. For example, an Active deployment
    // whose end date was yesterday gives DeploymentEnded. A null end date never expires.
    if (deployment.getStatus() == Deployment.Status.Complete || (end != null && end.before(Calendar.getInstance())))
    {
      return ValidationResult.DeploymentEnded;
    }
    // A pending response stays open. A received one accepts another submission only when the
    // instrument allows multiple submissions.
    if (response.getStatus() == Response.Status.Received
        && !InstrumentUtils.hasDeploymentOption(instrument, DeployableInstrument.DeploymentOptions.AllowMultipleSubmissions))
    {
      return ValidationResult.ResponseClosed;
    }
    return ValidationResult.Success;
  }

  public RegistrationResult registerResponse(Id responseId, Connection con)
  {
    try
    {
      // Only a missing response becomes InvalidResponse. Other persistence failures propagate as
      // ResponseException.
      return registerResponse(ResponseDbLoader.Default.getInstance().loadById(responseId, con), con);
    }
    catch (KeyNotFoundException e)
    {
      return RegistrationResult.InvalidResponse;
    }
    catch (PersistenceException e)
    {
      throw new ResponseException(e);
    }
  }

  public RegistrationResult registerResponse(Response response, Connection con)
  {
    if (response == null)
    {
      return RegistrationResult.InvalidResponse;
    }
    // Every validation failure, whatever its reason, is reported as ResponseClosedFailure.
    if (validateResponse(response, con) != ValidationResult.Success)
    {
      return RegistrationResult.ResponseClosedFailure;
    }
    // The cast requires a ResponseImpl, and any other Response implementation throws
    // ClassCastException.
    ResponseImpl registered = (ResponseImpl) response;
    registered.setStatus(Response.Status.Received);
    registered.setReceivedDate(Calendar.getInstance());
    // Persisting stores the Received status and the current time, so a resubmission overwrites the
    // earlier received date.
    updateResponse(registered, con);
    return RegistrationResult.Success;
  }

  public List<Course> getAssociatedCourses(Deployment deployment, Connection con) throws ResponseException
  {
    // A null connection means this method owns one and must release it in finally. A caller's
    // connection is left open.
    boolean ownConnection = (con == null);
    PreparedStatement stmt = null;
    ResultSet rs = null;
    List<Course> courses = new ArrayList<Course>();
    try
    {
      if (ownConnection)
      {
        con = ConnectionManager.getDefaultConnection();
      }
      List<Id> courseIds = new ArrayList<Id>();
      stmt = con.prepareStatement(ASSOCIATED_COURSES_SQL);
      Bb5Util.setId(stmt, 1, deployment.getId());
      rs = stmt.executeQuery();
      while (rs.next())
      {
        courseIds.add(DbUtil.getId(rs, "course_pk1", Course.DATA_TYPE));
      }
      // Course ids are all read before any course is loaded, so the result set is fully consumed
      // before the connection serves further loads.
      for (Id courseId : courseIds)
      {
        courses.add(CourseDbLoader.Default.getInstance().loadById(courseId, con));
      }
      return courses;
    }
    catch (Exception e)
    {
      // Any failure, from SQL or the loader, is wrapped, so a course id that no longer loads fails
      // the whole call.
      throw new ResponseException(e);
    }
    finally
    {
      DbUtil.close(rs);
      DbUtil.close(stmt);
      if (ownConnection)
      {
        ConnectionManager.releaseDefaultConnection(con);
      }
    }
  }

  public List<Response> createResponses(Deployment deployment, Connection con) throws ResponseException
  {
    List<Response> responses = new ArrayList<Response>();
    try
    {
      // Each student membership of the deployment's context course gets one response with no list
      // id, addressed to the member user's email.
      List<CourseMembership> members = CourseMembershipDbLoader.Default.getInstance()
          .loadByCourseIdAndRole(deployment.getContextId(), CourseMembership.Role.STUDENT, con, true);
      for (CourseMembership member : members)
      {
        responses.add(createResponse(deployment, null, member.getUserId(), member.getUser().getEmailAddress(), con));
      }
    }
    catch (KeyNotFoundException e)
    {
      // a course without learners
    }
    catch (PersistenceException e)
    {
      throw new ResponseException(e);
    }
    // When the loader throws KeyNotFoundException, the method returns an empty list instead of
    // failing.
    return responses;
  }

  public List<Response> createResponsesForAdvancedMLs(Deployment deployment, List<Id> memberIds,
                                                      DeployableInstrument.DuplicationTolerance tolerance,
                                                      DeployableInstrument.DeploymentOptions[] options, Connection con)
    throws ResponseException
  {
    List<Response> responses = new ArrayList<Response>();
    Set<Id> persons = new HashSet<Id>();
    try
    {
      // Each id names a recipient list, and recipients without a user id are skipped.
      for (Id listId : memberIds)
      {
        for (Recipient recipient : RecipientListDbLoader.Default.getInstance().loadById(listId, con).getRecipients())
        {
          // With Person tolerance, the set drops repeat users across all lists, so a user on lists
          // A and B gets one response tied to A. Other tolerances create one response per list
          // entry.
          if (recipient.getUserId() == null
              || (tolerance == DeployableInstrument.DuplicationTolerance.Person && !persons.add(recipient.getUserId())))
          {
            continue;
          }
          responses.add(createResponse(deployment, listId, recipient.getUserId(), recipient.getEmailAddress(), con));
        }
      }
    }
    catch (PersistenceException e)
    {
      throw new ResponseException(e);
    }
    return responses;
  }

  public List<Response> createResponsesForEMailMLs(Deployment deployment, List<Id> memberIds, Connection con)
    throws ResponseException
  {
    List<Response> responses = new ArrayList<Response>();
    try
    {
      for (Id listId : memberIds)
      {
        // A null member list counts as empty. E-mail list responses carry only the address, with
        // no user id.
        List<EMailMLMember> members = EMailMLMemberDbLoader.Default.getInstance().loadByMLId(listId, con);
        if (members == null)
        {
          continue;
        }
        for (EMailMLMember member : members)
        {
          responses.add(createResponse(deployment, listId, null, member.getEmail(), con));
        }
      }
    }
    catch (PersistenceException e)
    {
      throw new ResponseException(e);
    }
    return responses;
  }

  private Response createResponse(Deployment deployment, Id listId, Id userId, String email, Connection con)
  {
    // New responses start Pending with the list id, which is null for course members, and are
    // persisted immediately.
    ResponseImpl response = new ResponseImpl(deployment.getId(), listId, Response.Status.Pending, email);
    response.setUserId(userId);
    updateResponse(response, con);
    return response;
  }

  public void updateResponse(Response response, Connection con) throws ResponseException
  {
    try
    {
      // Used for both new and existing responses, and both checked failures become
      // ResponseException.
      ResponseDbPersister.Default.getInstance().persist(response, con);
    }
    catch (ValidationException e)
    {
      throw new ResponseException(e);
    }
    catch (PersistenceException e)
    {
      throw new ResponseException(e);
    }
  }

  public void updateResponseInclusionFlag(Response response, boolean isExcluded, Connection con)
    throws ResponseException
  {
    try
    {
      // The stored copy is loaded and only its flag changes, so other fields of the caller's
      // object are not written back. The caller's object is updated only after the save succeeds,
      // and only if it is a ResponseImpl.
      ResponseImpl stored = (ResponseImpl) ResponseDbLoader.Default.getInstance().loadById(response.getId(), con);
      // The stored flag is the inverse of the argument: isExcluded true stores includeInReports
      // false.
      stored.setIncludeInReports(!isExcluded);
      updateResponse(stored, con);
      if (response instanceof ResponseImpl)
      {
        ((ResponseImpl) response).setIncludeInReports(!isExcluded);
      }
    }
    catch (PersistenceException e)
    {
      throw new ResponseException(e);
    }
  }

  public void deleteResponses(Deployment deployment, Connection con) throws ResponseException
  {
    try
    {
      // Every status is walked, so responses in any status are deleted one by one. getResponses
      // wraps its own loader errors in ResponseException, so the catch below sees only delete
      // failures.
      for (Response.Status status : Response.Status.values())
      {
        List<Response> responses = getResponses(deployment.getId(), status, con);
        if (responses == null)
        {
          continue;
        }
        for (Response response : responses)
        {
          ResponseDbPersister.Default.getInstance().deleteById(response.getId(), con);
        }
      }
    }
    catch (PersistenceException e)
    {
      throw new ResponseException(e);
    }
  }

  public void deleteUnusedResponses(Id deploymentOfferId, Connection con) throws ResponseException
  {
    try
    {
      // The persister decides which responses count as unused. The id here is a deployment offer
      // id, not a deployment id.
      ResponseDbPersister.Default.getInstance().deleteUnusedResponses(deploymentOfferId, con);
    }
    catch (PersistenceException e)
    {
      throw new ResponseException(e);
    }
  }
}
