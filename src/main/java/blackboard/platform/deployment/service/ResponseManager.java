package blackboard.platform.deployment.service;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.ResponseException;

import java.sql.Connection;
import java.util.List;

/**
 * The interface that must be implemented in order to handle deployments.
 * Each implementation will load all deployments of the given types.
 */
public interface ResponseManager
{
	/**
	 * Gets a response by id.  Responses should always be accessed by user
	 * @param id
	 * @return
	 */
	public Response getResponse(Id id) throws ResponseException;
	
	/**
	 * Validate the user access for the given response
	 * @param response
	 * @return
	 */
	public ValidationResult validateResponse(Response response, Connection con);
	
	
	/**
	 * Loads a response by key
	 * @param key
	 * @param con
	 * @return
	 */
	 public Response getResponse(String key, Connection con)  throws ResponseException;

	
	/**
	 * Loads responses by deployment and status.
	 * @param deploymentId
	 * @param status
	 * @param con
	 * @return
	 */
    public List<Response> getResponses(Id deploymentId,
    		Response.Status status, Connection con);
    
    /*
     * Registers a response
     */
    public RegistrationResult registerResponse(Id responseId, Connection con) ;
    /**
     * Overload for a response already loaded, so it need not be read again by id.
     */
    public RegistrationResult registerResponse(Response response, Connection con);
	
    /**
	 * Returns the courses with at least one learner with a registered response.
	 * @param deployment
	 * @return
	 * @throws ResponseException
	 */
	public List<Course> getAssociatedCourses(Deployment deployment, Connection con) throws ResponseException;

	/**
	 * Indicates whether the given subsystem can be handled by this response manager
	 * @param subsysytem
	 * @return
	 */
	public boolean canHandle(String subsysytem);

	
	/*
	 * The possible outcomes from registering a response
	 */
    public static enum RegistrationResult {
    	/**
    	 * Success means the response was registered; ResponseClosedFailure means the response no
    	 * longer accepts registration.
    	 */
    	Success,
    	ResponseClosedFailure,
    	InvalidResponse
    }
    
    /**
     * Reasons validateResponse can deny access; only Success allows the user to go on.
     */
    public static enum ValidationResult {
    	Success,
    DeploymentUnavailable, 
    DeploymentEnded,
    ResponseUnavailable, 
    ResponseClosed,
    InvalidInstrument
    }

}
