package blackboard.platform.deployment.service;

import blackboard.persist.Id;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.ResponseException;

import java.sql.Connection;
import java.util.List;

/**
 * An interface to allow implementations responses to be managed from within
 * other deployment implementation classes.
 */
public interface InternalResponseManager extends ResponseManager {

	/**
     * Creates responses for all MLs of the course of the given deployment.
     * @param deployment
     * @return
     */
    public List<Response> createResponses(Deployment deployment, Connection con) throws ResponseException;
    
    /**
     * Creates responses for all the specified MLs and potential MLs by email on the given deployment offered
     * @param deployment
     * @param memberIds a list of Ids, each ID can be the id of course membership id for an actual user (advanced MLs)
     * or the user id for an potential user (email MLs)
     * @param tolerance the duplication tolerance
     * @param options an array of deployment options
     * @return
     */
    public List<Response> createResponsesForAdvancedMLs(Deployment deployment, List<Id> memberIds, DeployableInstrument.DuplicationTolerance tolerance, DeployableInstrument.DeploymentOptions[] options, Connection con)  throws ResponseException;
    /**
     * Each Id here is the user id of a potential user reached by email, not a course membership
     * id.
     */
    public List<Response> createResponsesForEMailMLs(Deployment deployment, List<Id> memberIds, Connection con)  throws ResponseException;
    
    /**
     * Updates a response
     * @param response
     * @throws ResponseException
     */
    public void updateResponse(Response response, Connection con) throws ResponseException;
    /**
     * Sets only the exclusion flag of the response, leaving its other fields unchanged.
     */
    public void updateResponseInclusionFlag(Response response, boolean isExcluded, Connection con) throws ResponseException;
    
    /*
     * Deletes responses for the specified deployment
     */
    public void deleteResponses(Deployment deployment, Connection con) throws ResponseException;
    
    /**
     * Deletes the unused responses for one deployment offer, identified by its offer id.
     */
    public void deleteUnusedResponses(Id deploymentOfferId, Connection con) throws ResponseException;
    
	
}
