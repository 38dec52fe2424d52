/*
 * Runs a list of deletion handlers once each, in insertion order, removing each one as it goes;
 * unlike the creation chain it keeps no record for rollback.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.persist.metadata.service.AttributeDeletionHandler;

import java.util.LinkedList;
import java.util.List;

public class ChainedAttributeDeletionHandler implements AttributeDeletionHandler
{

  public ChainedAttributeDeletionHandler()
  {
    this((List)null);
  }

  public ChainedAttributeDeletionHandler(List<AttributeDeletionHandler> handlers)
  {
    if (handlers != null)
      _handlers = new LinkedList(handlers);
    else
      _handlers = new LinkedList();
  }

  public void handleRemove()
    throws Exception
  {
    while (!_handlers.isEmpty())
    {
      // The handler is removed before it runs, so if it throws, a later handleRemove call resumes
      // with the next handler rather than retrying this one.
      AttributeDeletionHandler handler = _handlers.removeFirst();
      handler.handleRemove();
    }
  }

  
  public boolean add(AttributeDeletionHandler e)
  {
    return _handlers.add(e);
  }

  public void addFirst(AttributeDeletionHandler e)
  {
    _handlers.addFirst(e);
  }

  public void addLast(AttributeDeletionHandler e)
  {
    _handlers.addLast(e);
  }

  private LinkedList<AttributeDeletionHandler> _handlers;
}
