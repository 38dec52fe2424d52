package blackboard.platform.listmanager;

import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.service.AdvancedMLMemberManager;
import blackboard.platform.listmanager.service.ListCriterionDbLoader;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.listmanager.service.MaterializedListManager;
import blackboard.platform.listmanager.service.MaterializedListManagerFactory;
import blackboard.platform.listmanager.service.MaterializedListMemberManagerFactory;
import blackboard.platform.listmanager.service.impl.ListDefRecord;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * List definition for lists based on user defined criteria.
 *  
 * Entry point for Managed Materialized List development and maintenance.  Used 
 * to manage criteria for the list and materialize lists.
 *
 */
public class AdvancedListDefinition extends ListDefinition
{
  /**
   * Defines criteria for materialized list
   */
  private List<ListCriterion> _listCriteria = null;
  
  /**
   * Constructs list definition and does not persist.
   * @param name
   * @param description
   * @param typeKey
   * @param isPublic
   * @param isRefreshable
   */
  public AdvancedListDefinition(String name, String description, String typeKey, boolean isPublic, boolean isRefreshable)
  {
    super(name, description, ListDefRecord.ListType.ADVANCED, typeKey, isPublic, isRefreshable);
  }
  
  public AdvancedListDefinition(ListDefRecord listDefRecord)
  {
    super(listDefRecord);
  }
  
  /**
   * Returns the list criteria
   * @param con 
   * @return List<ListCriterion> list criterion
   */
  public List<ListCriterion> getListCriteria(Connection con)
  {
    // Criteria are read from the database on first call only; later calls return the same cached
    // list, even if the stored rows change.
    lazyLoadCriteria(con);
    return _listCriteria;
  }
  
  /**
   * set the list criteria
   * @param listCriteria
   */
  public void setListCriteria(List<ListCriterion> listCriteria)
  {
    _listCriteria = listCriteria;
  }
  
  /**
   * Construct a new criteria and add a list of string values. 
   * @param entityDataType Type of the entity to filter
   * @param attributeName Attribute to apply filter
   * @param operator Operator applied to the values
   * @param values String values to filter on. Depending on the attribute type. String values will be converted 
   * @param con Provides connection if applying this method to an existing transaction.  Pass null if none exists.
   */
  private void addCriterion(DataType entityDataType, String attributeName, ListCriterion.Operator operator, List<String> values, Connection con)
  {
    ListCriterion lc = new ListCriterion();
    lc.setEntityType(entityDataType.toString());
    lc.setAttributeName(attributeName);
    lc.setOperator(operator);
    lc.setValues(values);
    // Loads stored criteria before appending, so a new criterion on a persisted definition is
    // added to the existing ones and does not replace them.
    lazyLoadCriteria(con);
    _listCriteria.add(lc);
  }
  
  /**
   * Wraps the single value in a one-element list; a null value is still added as an element.
   */
  public void addCriterion(DataType entityDataType, String attributeName, ListCriterion.Operator operator, String value, Connection con)
  {
    List<String> values = new ArrayList<String>();
    values.add(value);
    addCriterion(entityDataType, attributeName, operator, values, con);
  }
  
  /**
   * shorthand method to add criterion with in operator
   * @param entityDataType Type of the entity to filter
   * @param attributeName Attribute to apply filter
   * @param values Values to filter on
   * @param con Provides connection if applying this method to an existing transaction.  Pass null if none exists.
   */
  public void addCriterion(DataType entityDataType, String attributeName, List<String> values, Connection con)
  {
    // Defaults the operator to IN, which matches any of the given values.
    addCriterion(entityDataType, attributeName, ListCriterion.Operator.IN, values, con);
  }

  /**
   * Clears previously added criteria.
   */
  public void clearCriteria()
  {
    // Sets an empty list rather than null, so a later lazy load does not bring the stored criteria
    // back.
    _listCriteria = new ArrayList<ListCriterion>();
  }
  
  /**
   * Creates new persisted MaterializedList and added to persistence.
   * @param name
   * @param description
   * @param con Provides connection if applying this method to an existing transaction.  Pass null if none exists.
   * @return MaterialiazedList
   */
  public MaterializedList materialize(String name, String description, Connection con)
  {
    MaterializedList mLList = new MaterializedList();
    mLList.setName(name);
    mLList.setDescription(description);
    mLList.setParentListDefinitionId(getId());
    mLList.setTypeKey(getTypeKey());
    // The record points at the new list before the transaction runs, and stays pointing at it even
    // if materializing fails and throws.
    getListDefRecord().setCurrentMaterializedList(mLList);
    try {
      MaterializeListTransaction tx = new MaterializeListTransaction(mLList, this);
      // A null connection runs the work in its own transaction; a supplied connection joins the
      // caller's transaction.
      if(null == con)
        ConnectionManager.getDefaultInstance().performTransaction(tx);
      else
        ConnectionManager.getDefaultInstance().performTransaction(tx, con);
    } catch(Exception e)
    {
      // Any failure, checked or unchecked, is rethrown as the unchecked ListManagementException.
      throw new ListManagementException("Error materializing list", e);
    }
    return mLList;
  }
  
  /**
   * Persists the materialized list and creates its members.
   */
  private class MaterializeListTransaction extends DatabaseTransaction
  {
    private MaterializedList _mLList;
    private AdvancedListDefinition _listDef;
    
    public MaterializeListTransaction(MaterializedList mLList, AdvancedListDefinition listDef)
    {
      super("Materialize List");
      _mLList = mLList;
      _listDef = listDef;
    }

    /**
     * Runs inside one transaction, so a failure while creating members also undoes the persisted
     * list.
     */
    @Override
    public void run(Connection con)
    {
      MaterializedListManager mLMgr = MaterializedListManagerFactory.getInstance();

      //Persist materialized list
      mLMgr.persist(_mLList, con);
      // Now make list members.
      AdvancedMLMemberManager memberMgr = (AdvancedMLMemberManager)MaterializedListMemberManagerFactory.getInstance(AdvancedListDefinition.this.getTypeKey());
      
      memberMgr.createMembers(_listDef, con);
    }
  }

  /**
   * Shorthand for doing lazy load for criteria
   * @param con 
   */
  private void lazyLoadCriteria(Connection con)
  {
    // Only runs while no criteria are cached; a list set by setListCriteria or clearCriteria is
    // never reloaded.
    if (_listCriteria == null)
    {
      // A definition without an id has never been persisted, so there is nothing to load.
      if(getId() != null)
      {
        try {
          ListCriterionDbLoader lcLoader = ListCriterionDbLoader.Default.getInstance();
          _listCriteria = lcLoader.loadByListDefinitionId(getId(), con);
        } catch (PersistenceException e) {
          throw new ListManagementException("Error loading list criteria", e);
        }
      } else {
        // this means it's a new list so make criteria to take additional criteria.
        _listCriteria = new ArrayList<ListCriterion>();
      }
    }
  }
}
