/*
 * Declares business operations for instrument responses: finding a response's deployment and
 * searching responses. Both can throw AccessException, which the loader methods do not declare.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.security.AccessException;

import java.util.List;

/**
 * Business rules for instrument responses.
 * 
 */

public interface InstrumentResponseManagerEx
{
  public Deployment getDeploymentForResponse(Id id) 
    throws AccessException, KeyNotFoundException;
  
  public List<InstrumentResponseView> search(InstrumentResponseSearch search)
  throws AccessException;
}
