/*
 * Looks up the deployment an instrument response belongs to and runs response searches. Both
 * methods delegate to the default loader singletons, which are fetched on every call, and neither
 * keeps state. Checked persistence failures are turned into unchecked RuntimeExceptions, so
 * callers only see the exceptions the interface declares.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.portfolio.service.InstrumentResponseDbLoader;
import blackboard.platform.portfolio.service.InstrumentResponseDbLoaderEx;
import blackboard.platform.portfolio.service.InstrumentResponseManagerEx;
import blackboard.platform.portfolio.service.InstrumentResponseSearch;
import blackboard.platform.portfolio.service.InstrumentResponseView;
import blackboard.platform.security.AccessException;

import java.util.List;

public class InstrumentResponseManagerImpl implements InstrumentResponseManagerEx
{
  public Deployment getDeploymentForResponse(Id instrumentResponseId)  throws AccessException, 
      KeyNotFoundException
  {
    try
    {
        InstrumentResponseDbLoader loader = InstrumentResponseDbLoader.Default.getInstance();
        return loader.loadDeploymentForResponse(instrumentResponseId);
      
    }
    catch (KeyNotFoundException e)
    {
      // Rethrown unchanged and placed ahead of the PersistenceException handler, so an unknown
      // response id reaches the caller as the declared checked exception instead of being wrapped.
      throw e;
    }
    catch (PersistenceException e)
    {
        // Every other persistence failure becomes unchecked, because this method declares only
        // AccessException and KeyNotFoundException.
        throw new RuntimeException(e);
    }
  }

  public List<InstrumentResponseView> search(InstrumentResponseSearch search) throws AccessException
  {
    try 
    {
      // Search goes through the Ex loader, the variant that offers search; the loader's list is
      // returned as is.
      return InstrumentResponseDbLoaderEx.Default.getInstance().search(search);
    } 
    catch (PersistenceException e) 
    {
      throw new RuntimeException(e);
    }
  }
}
