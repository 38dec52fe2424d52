/*
 * Runs a queue of creation handlers in order and remembers each one it starts, so that a later
 * rollback can undo them newest first. handleCreate drains the pending list and pushes each
 * handler onto a stack before calling it. rollbackCreate pops that stack, stops at a fatal
 * rollback error and logs and skips runtime errors. Handlers added after handleCreate has drained
 * the list run only on the next handleCreate call.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.persist.metadata.service.AttributeCreationHandler;
import blackboard.persist.metadata.service.FatalRollbackException;
import blackboard.platform.log.LogServiceFactory;

import java.util.Collection;
import java.util.LinkedList;

public class ChainedAttributeCreationHandler implements AttributeCreationHandler
{

  public ChainedAttributeCreationHandler()
  {
    this((Collection)null);
  }

  public ChainedAttributeCreationHandler(Collection<AttributeCreationHandler> handlers)
  {
    if (handlers != null)
      _handlers = new LinkedList(handlers);
    else
      _handlers = new LinkedList();
    _handledStack = new LinkedList();
  }

  public void handleCreate()
    throws Exception
  {
    while (!_handlers.isEmpty())
    {
      AttributeCreationHandler handler = _handlers.removeFirst();
      // The handler is pushed before it runs, so a handler that throws part way through is still
      // rolled back along with the ones before it.
      _handledStack.addFirst(handler);
      handler.handleCreate();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void rollbackCreate()
    throws FatalRollbackException
  {
	  while (!_handledStack.isEmpty()) {
		    AttributeCreationHandler handler = _handledStack.removeFirst();
		    try{
		    	handler.rollbackCreate();
		    }
		    catch (FatalRollbackException e)
		    {
		    	// A fatal error ends the rollback; handlers still on the stack are not rolled
		    	// back, but stay there for a later call.
		    	throw e;
		    }
		    catch(RuntimeException e){
		    	// Don't break the chain for non-fatal rollback errors
		    	LogServiceFactory.getInstance().logError("Recoverable error durring rollback", e); 	
		    }
		    
		  }  
  }

  public boolean add(AttributeCreationHandler e)
  {
    return _handlers.add(e);
  }

  public void addFirst(AttributeCreationHandler e)
  {
    _handlers.addFirst(e);
  }

  public void addLast(AttributeCreationHandler e)
  {
    _handlers.addLast(e);
  }

  private LinkedList<AttributeCreationHandler> _handlers;
  private LinkedList<AttributeCreationHandler> _handledStack;
}
