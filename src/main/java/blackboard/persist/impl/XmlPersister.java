package blackboard.persist.impl;

import blackboard.data.BbObject;
import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

/**
 * Writes objects as XML, one element of type E at a time: an element is started, given attributes,
 * children, dates and ids, and ended.
 */
public interface XmlPersister<E>
{
  public E start(String root);

  public void end(E element);

  public E addAttribute(E element, String name, String value);

  public E addAttribute(E element, String name, String value, boolean close);

  public E addChild(E element, String childName, String value);

  public E addChild(E element, String childName, String value, boolean close);

  public void addMetadata(E element, Id origId);

  public void persistDates(E element, BbObject obj);

  public void persistId(E element, Identifiable obj) throws PersistenceException;

  public Id persistMappedId(E element, Id id, String name) throws PersistenceException;
}
