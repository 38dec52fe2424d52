package blackboard.platform.attributelist.service;

import blackboard.persist.PersistenceException;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.ListId;

import java.sql.Connection;

/**
 * A pluggable piece used to load and save user-customized (or basic) attribute
 * lists.
 * 
 */
public interface AttributeListManagerHandler
{

  /**
   * Based on whatever information you have, save - and return - a given list.
   * 
   * @param listId
   *          the ID of the default list
   * @param defaultList
   *          the actual default list, which should be duplicated where necessary
   * @return
   */
  public AttributeList createCustomizedList(ListId listId, AttributeList defaultList);

  /**
   * Gets the current list in its customized form, if it already exists
   * 
   * @param listId
   *          the ID of the default list
   * @param c
   *          the relevant connection to be used, if None, send null
   * @return
   */
  public AttributeList getList(ListId listId, Connection c) throws PersistenceException;

  /**
   * Check if this handler can handle this kind of list. Items are registered by
   * the expected prefix they are looking for
   * 
   * @param listId
   *          the id of the list sought to be handled by this manager
   * @return
   */
  public boolean canHandle(ListId listId);

}
