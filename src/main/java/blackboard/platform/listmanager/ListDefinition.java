package blackboard.platform.listmanager;

import blackboard.persist.Id;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.listmanager.service.ListDefinitionManager;
import blackboard.platform.listmanager.service.ListDefinitionManagerFactory;
import blackboard.platform.listmanager.service.MaterializedListManager;
import blackboard.platform.listmanager.service.MaterializedListManagerFactory;
import blackboard.platform.listmanager.service.impl.ListDefRecord;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;

/**
 * <p>Base class for list definitions. Each instance is a view over a ListDefRecord.
 * New definitions created through the name/description constructor are available
 * in all contexts (ListDefRecord.Availability.All) until their context availability is changed.</p>
 */
public abstract class ListDefinition
{
  /**
   * Protected constructor.
   * This constructor is called from implementing class' constructors.
   */
  protected ListDefinition(
      String name,
      String description,
      ListDefRecord.ListType listType,
      String typeKey,
      boolean isAvailable,
      boolean isRefreshable)
  {
    _listDefRec = new ListDefRecord();
    _listDefRec.setName(name);
    _listDefRec.setDescription(description);
    _listDefRec.setType(listType);
    _listDefRec.setTypeKey(typeKey);
    _listDefRec.setIsAvailable(isAvailable);
    _listDefRec.setIsRefreshable(isRefreshable);
    // New definitions start available in every context, so getContextAvailabilityRestricted is
    // false until setContextAvailability changes it.
    _listDefRec.setContextAvailability(ListDefRecord.Availability.All);
  }

  /**
   * Protected constructor
   */
  protected ListDefinition(
      ListDefRecord listDefRecord)
  {
    // The record is held, not copied, so later changes through either this view or the caller's
    // reference are seen by both.
    _listDefRec = listDefRecord;
  }

  /**
   * Gets list type of this list definition.
   *
   * @return The list type.
   */
  public ListDefRecord.ListType getListType()
  {
    return _listDefRec.getType();
  }

  /**
   * Gets the id of this list definition.
   *
   * @return The id.
   */
  public Id getId()
  {
    return _listDefRec.getId();
  }

  /**
   * Gets the externalized string form of the id of this list definition.
   *
   * @return The external string.
   */
  public String getExternalStringId()
  {
    // Throws NullPointerException for a definition whose record has no id yet, such as one built
    // with the name/description constructor and not yet saved.
    return _listDefRec.getId().toExternalString();
  }

  /**
   * Gets name of this list definition.
   *
   * @return The name.
   */
  public String getName()
  {
    return _listDefRec.getName();
  }

  /**
   * Gets description of this list definition.
   *
   * @return The description.
   */
  public String getDescription()
  {
    return _listDefRec.getDescription();
  }

  /**
   * Gets the type key of this list definition.
   * The type key identifies the kind of list.
   *
   * @return The type key.
   */
  public String getTypeKey()
  {
    return _listDefRec.getTypeKey();
  }

  /**
   * Gets the availability of this list definition.
   *
   * @return True if the list definition is available, false otherwise.
   */
  public boolean getIsAvailable()
  {
    return _listDefRec.getIsAvailable();
  }

  /**
   * Gets boolean value indicating if refresh is available for this list definition.
   *
   * @return True if refreshable, false otherwise.
   */
  public boolean getIsRefreshable()
  {
    return _listDefRec.getIsRefreshable();
  }

  /**
   * Gets the point of contact for this list definition.
   *
   * @return The point of contact.
   */
  public String getPointOfContact()
  {
    return _listDefRec.getPointOfContact();
  }

  /**
   * Gets created date of this list definition.
   *
   * @return The created date or null.
   */
  public Calendar getCreatedDate()
  {
    return _listDefRec.getCreatedDate();
  }

  /**
   * Gets modified date of this list definition.
   *
   * @return The modified date or null.
   */
  public Calendar getModifiedDate()
  {
    return _listDefRec.getModifiedDate();
  }

  /**
   * Gets a string version of the modified date.
   *
   * @return The string version of the modified date, or an empty string if there is none.
   */
  public String getModifiedDateStr()
  {
    if (null != _listDefRec.getModifiedDate())
    {
      // Formats with the current locale from LocaleManagerFactory, so the same date can read
      // differently per user.
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      return (locale.formatDateTime(_listDefRec.getModifiedDate().getTime()));
    }
    else
    {
      // An empty string rather than null lets callers print the result directly when no modified
      // date is set.
      return ("");
    }
  }

  /**
   * Gets the wrapped list definition record object.
   *
   * @return The list definition record object.
   */
  public ListDefRecord getListDefRecord()
  {
    // Returns the live record; changes made to it show through every getter of this definition.
    return _listDefRec;
  }

  /**
   * Gets the number of versions of this list definition.
   *
   * @return The number of versions.
   */
  public int getVersions()
  {
    return _listDefRec.getVersions();
  }

  /**
   * Gets the indication of the availability of this list definition in contexts.
   *
   * @return The getContextAvailability.
   */
  public ListDefRecord.Availability getContextAvailability()
  {
    return _listDefRec.getContextAvailability();
  }

  /**
   * Sets the context availability.
   *
   * @param contextAvailability The new context availability
   */
  public void setContextAvailability(
      ListDefRecord.Availability contextAvailability)
  {
    _listDefRec.setContextAvailability(contextAvailability);
  }

  /**
   * Gets the indication that the availability of this list definition is restricted to
   * particular contexts, or contexts and their descendents.
   *
   * @return The getContextAvailabilityRestricted.
   */
  public boolean getContextAvailabilityRestricted()
  {
    // Throws NullPointerException if the record's context availability is null, which can happen
    // for a record passed to the second constructor.
    return (!_listDefRec.getContextAvailability().equals(ListDefRecord.Availability.All));
  }

  /**
   * Gets the indication that the availability is restricted to
   * particular contexts via a list of contexts.
   *
   * @return The getAvailableToSelectedContexts.
   */
  public boolean getAvailableToSelectedContexts()
  {
    // The restricted check is implied by the Selected comparison, but it also makes a null
    // availability fail with NullPointerException here instead of returning false.
    boolean available = (getContextAvailabilityRestricted() &&
                         _listDefRec.getContextAvailability().
        equals(ListDefRecord.Availability.Selected));
    return (available);
  }

  /**
   * Gets the indication that the availability is restricted to
   * particular contexts and its child contexts.
   *
   * @return The getAvailableToContextsAndDescendents.
   */
  public boolean getAvailableToContextsAndDecendents()
  {
    // Same pattern as getAvailableToSelectedContexts, matching SelectedWithChildren instead of
    // Selected.
    boolean available = (getContextAvailabilityRestricted() &&
                         _listDefRec.getContextAvailability().
        equals(ListDefRecord.Availability.SelectedWithChildren));
    return (available);
  }

  /**
   * Returns the current materialized list.
   * This can be null.
   *
   * @return The current materialized list
   */
  public MaterializedList getCurrentMaterializedList()
  {
    return _listDefRec.getCurrrentMaterializedList();
  }

  /**
   * Returns a copy of this list definition. This method calls
   * the ListDefinitionManager#copy method.
   *
   * @param con The database connection.
   * @return The copied list definition.
   */
  public ListDefinition copy(Connection con)
  {
    ListDefinitionManager mgr = ListDefinitionManagerFactory.getInstance();
    // Copies by id through the manager, so this definition must already be saved; the copy is
    // whatever the manager returns, not a clone of this record.
    return (mgr.copy(_listDefRec.getId(), con));
  }

  /**
   * Loads all MaterializedList instances that match this definition ID.
   *
   * @return The instances that match the list definition's id.
   */
  public List<MaterializedList> loadMaterializedLists()
  {
    MaterializedListManager mgr = MaterializedListManagerFactory.getInstance();
    // Passes null for both extra arguments of loadByListDefinitionId.
    return (mgr.loadByListDefinitionId(_listDefRec.getId(), null, null));
  }

  /**
   * Returns true if this instance can be used to initiate a deployment,
   * that is, if it has at least one version or is refreshable.
   *
   * @return True if can start a message deployment, false otherwise.
   */
  public boolean canStartDeployment()
  {
    // A definition with zero versions can still start a deployment when it is refreshable.
    return ((getVersions() > 0) || getIsRefreshable());
  }

  //
  // Data
  //

  // Instances of ListDefinition are views against a single ListDefRecord.
  private ListDefRecord _listDefRec;

}
