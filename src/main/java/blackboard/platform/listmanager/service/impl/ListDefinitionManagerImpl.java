/*
 * Loads, copies, deletes and saves list definitions and their criteria, turning each stored
 * ListDefRecord into an EMailList or an AdvancedListDefinition according to its list type. Writes
 * that touch several rows go through inner DatabaseTransaction classes, which the default
 * ConnectionManager runs on the caller's connection. PersistListTransaction saves the record,
 * applies the refreshable rules, rewrites advanced criteria and then edits work-context mappings.
 * AddCriterionTransaction and DeleteCriterionTransaction change one criterion and then re-persist
 * the owning record through updateDTModified. Most methods rethrow persistence and validation
 * failures as the unchecked ListManagementException, while getNumberOfRecipients lets
 * PersistenceException through.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.util.CopyStringGenerator;
import blackboard.platform.listmanager.AdvancedListDefinition;
import blackboard.platform.listmanager.CriterionValue;
import blackboard.platform.listmanager.EMailList;
import blackboard.platform.listmanager.ListCriterion;
import blackboard.platform.listmanager.ListDefinition;
import blackboard.platform.listmanager.ListDefinitionMemberCount;
import blackboard.platform.listmanager.service.AdvancedMLMemberManager;
import blackboard.platform.listmanager.service.CriterionValueDbPersister;
import blackboard.platform.listmanager.service.ListCriterionDbPersister;
import blackboard.platform.listmanager.service.ListDefRecordDbLoader;
import blackboard.platform.listmanager.service.ListDefRecordDbPersister;
import blackboard.platform.listmanager.service.ListDefinitionManager;
import blackboard.platform.listmanager.service.ListDefinitionMappingDbLoader;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.listmanager.service.MaterializedListMemberManagerFactory;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the service that manages list definitions
 *
 */
public class ListDefinitionManagerImpl implements ListDefinitionManager
{
  /**
   * {@inheritDoc}
   */
  public ListDefinition loadById(final Id id, final Connection conn)
  {
    try
    {
      ListDefRecordDbLoader loader = ListDefRecordDbLoader.Default.getInstance();   // TODO use injection
      ListDefRecord listDefRec = loader.loadById(id, conn);
      // The record's type decides which definition class the caller gets back.
      return convertFromRecord(listDefRec);
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error loading List Definition ID:" + id, e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public List<ListDefinition> loadAll(final Connection conn)
  {
    try
    {
      ListDefRecordDbLoader loader = ListDefRecordDbLoader.Default.getInstance();   // TODO use injection
      List<ListDefinition> outList = new ArrayList<ListDefinition>();

      List<ListDefRecord> defList = loader.loadAll(conn);
      for (ListDefRecord def : defList)
      {
        // Order of the loader's result is kept, one definition per record.
        outList.add(convertFromRecord(def));
      }
      return outList;
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error loading List Definitions", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public List<ListDefinition> loadBySearch(ListDefinitionSearch search, final Connection conn)
  {
    try
    {
      ListDefRecordDbLoader loader = ListDefRecordDbLoader.Default.getInstance();   // TODO use injection
      List<ListDefinition> outList = new ArrayList<ListDefinition>();

      List<ListDefRecord> defList = loader.loadBySearch(search, conn);
      for (ListDefRecord def : defList)
      {
        outList.add(convertFromRecord(def));
      }
      return outList;
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error loading List Definitions", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void deleteById(final Id id, final Connection conn)
  {
    try
    {
      ListDefRecordDbPersister persister = ListDefRecordDbPersister.Default.getInstance();  // TODO use injection
      persister.deleteById(id, conn);
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error deleting List Definition ID:" + id, e);
    }
  }

  /**
   * Only the EMAIL type yields an EMailList; every other type, including any not known here,
   * becomes an AdvancedListDefinition built from the same record. A null record fails with
   * NullPointerException when its type is read.
   */
  private ListDefinition convertFromRecord(ListDefRecord listDefRec)
  {
    ListDefinition listDef = null;
    if (listDefRec.getType() == ListDefRecord.ListType.EMAIL)
    {
      listDef = new EMailList(listDefRec);
    }
    else
    {
      listDef = new AdvancedListDefinition(listDefRec);
    }
    return listDef;
  }

  /**
   * {@inheritDoc}
   */
  public ListDefinition copy(final Id id, final Connection conn)
  {
    // The loaded definition itself becomes the copy; it is renamed and given a new id in place
    // rather than cloned.
    ListDefinition copy = loadById(id, conn);
    // The returned criteria list is not kept; the call is made while the copy still carries the
    // source id, before that id is cleared below.
    if (!ListDefRecord.ListType.EMAIL.equals(copy.getListType()))
    {
      ((AdvancedListDefinition) copy).getListCriteria(conn);
    }
    // Derives the copy's name from the source name, using the name property of
    // ListDefRecordDbMap.MAP.
    CopyStringGenerator g = new CopyStringGenerator(ListDefRecordDbMap.MAP, "name", copy.getName());
    try
    {
      // Both the generator call and the transaction below can raise the checked exceptions caught
      // at the end.
      String copyName = g.getNextValue();
      copy.getListDefRecord().setName(copyName);

      // We want a clean slate.
      copy.getListDefRecord().setId(Id.UNSET_ID);

      // load associated institutions for the existing list definition
      List<WorkContextInfo> workContextInfoList = loadAssociatedWorkContexts(id, conn);
      // Work contexts are looked up by the source id, because the copy's own id is cleared by
      // then; only their ids are passed on to be mapped to the copy.
      List<Id> workContextsToAdd = new ArrayList<Id>(workContextInfoList.size());
      for(WorkContextInfo ctxInfo : workContextInfoList)
      {
          workContextsToAdd.add(ctxInfo.getId());
      }

      // No removal list is given, since the copy starts with no mappings; the add step inside run
      // uses the id the copy holds after its record is saved.
      PersistListTransaction tx = new PersistListTransaction(copy, null, workContextsToAdd);
      ConnectionManager.getDefaultInstance().performTransaction(tx, conn);

      return copy;
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error copying ListDefRecord:", e);
    }
    catch (ValidationException e)
    {
      throw new ListManagementException("Error copying ListDefRecord:", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void addWorkContextMapping(final Id listDefinitionId, final List<Id> workContextIds, final Connection conn)
  {
    try
    {
      ListDefRecordDbPersister persister = ListDefRecordDbPersister.Default.getInstance();  // TODO use injection
      persister.addWorkContextMapping(listDefinitionId, workContextIds, conn);
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error persisting ListDefRecord:", e);
    }
    catch (ValidationException e)
    {
      throw new ListManagementException("Error validating ListDefRecord:", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void removeWorkContextMapping(final Id listDefinitionId, final List<Id> workContextIds, final Connection conn)
  {
    try
    {
      ListDefRecordDbPersister persister = ListDefRecordDbPersister.Default.getInstance();  // TODO use injection
      persister.removeWorkContextMapping(listDefinitionId, workContextIds, conn);
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error persisting ListDefRecord:", e);
    }
    catch (ValidationException e)
    {
      throw new ListManagementException("Error validating ListDefRecord:", e);
    }
  }


  /**
   * {@inheritDoc}
   */
  public List<WorkContextInfo> loadAssociatedWorkContexts(final Id listDefinitionId, final Connection conn)
  {
    try
    {
      ListDefRecordDbLoader loader = ListDefRecordDbLoader.Default.getInstance();  // TODO use injection
      List<WorkContextInfo> associatedInstitutions = loader.loadAssociatedWorkContexts(listDefinitionId, conn);
      return associatedInstitutions;
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error persisting ListDefRecord:", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void persistAdvancedList(final AdvancedListDefinition advancedList, final List<Id> workContextsToRemove,
      final List<Id> workContextsToAdd, final Connection conn)
  {
    try
    {
      // Both public persist methods build the same PersistListTransaction, whose run chooses the
      // email or advanced path from the definition's list type, not from which method was called.
      PersistListTransaction tx = new PersistListTransaction(advancedList, workContextsToRemove, workContextsToAdd);
      ConnectionManager.getDefaultInstance().performTransaction(tx, conn);
    }
    catch (KeyNotFoundException e)
    {
      throw new ListManagementException("Error persisting ListDefRecord:", e);
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error persisting ListDefRecord:", e);
    }
    catch (ValidationException e)
    {
      throw new ListManagementException("Error persisting ListDefRecord:", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void persistEmailList(final EMailList eMailList, final List<Id> workContextsToRemove, final List<Id> workContextsToAdd,
      final Connection conn)
  {
    try
    {
      PersistListTransaction tx = new PersistListTransaction(eMailList, workContextsToRemove, workContextsToAdd);
      ConnectionManager.getDefaultInstance().performTransaction(tx, conn);
    }
    catch (KeyNotFoundException e)
    {
      throw new ListManagementException("Error persisting ListDefRecord:", e);
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error persisting ListDefRecord:", e);
    }
    catch (ValidationException e)
    {
      throw new ListManagementException("Error persisting ListDefRecord:", e);
    }
  }

  public void persistCriterion(ListCriterion criterion, String[] criterionValues, final Connection con)
  {
    try
    {
      AddCriterionTransaction tx = new AddCriterionTransaction(criterion, criterionValues);
      ConnectionManager.getDefaultInstance().performTransaction(tx, con);
    }
    catch (Exception e)
    {
      // Any exception from the transaction, checked or unchecked, is wrapped here with the cause
      // kept.
      throw new ListManagementException("Error Adding Criterion to list:", e);
    }
  }

  /**
   * Persists the ListDefinition record, then removes and adds the given work context mappings if any were
   * specified.
   */
  public class PersistListTransaction extends DatabaseTransaction
  {
    /**
     * The definition to save; the remove and add lists may each be null, which skips that mapping
     * step.
     */
    private ListDefinition _listDef;
    private List<Id> _workContextsToRemove;
    private List<Id> _workContextsToAdd;

    public PersistListTransaction(final ListDefinition listDef, final List<Id> workContextsToRemove,
        final List<Id> workContextsToAdd)
    {
      super(PersistListTransaction.class.getName());
      _listDef = listDef;
      _workContextsToRemove = workContextsToRemove;
      _workContextsToAdd = workContextsToAdd;
    }

    @Override
    public void run(final Connection con)
    {
      // The record is saved first so that getId below returns the saved id. Removals then run
      // before additions, so an id named in both lists is removed and then added again.
      if (ListDefRecord.ListType.EMAIL.equals(_listDef.getListType()))
      {
        // These two-argument calls resolve to the inner class's private overloads, not to the
        // outer four-argument methods, so no nested transaction is started.
        persistEmailList((EMailList) _listDef, con);
      }
      else
      {
        persistAdvancedList((AdvancedListDefinition) _listDef, con);
      }

      if (null != _workContextsToRemove)
      {
        // The mapping calls go to the outer class methods with this transaction's connection.
        removeWorkContextMapping(_listDef.getId(), _workContextsToRemove, con);
      }

      if (null != _workContextsToAdd)
      {
        addWorkContextMapping(_listDef.getId(), _workContextsToAdd, con);
      }
    }

    /**
     * persists the specified Advanced List definition record. also persists specified ListCriterion.
     *
     * @param advancedList
     *          the AdvancedListDefinition
     * @param conn
     *          the database connection
     */
    private void persistAdvancedList(AdvancedListDefinition advancedList, final Connection conn)
    {
      // The record is saved before the criteria so advancedList.getId() below is the id the new
      // criterion rows must point to.
      convertToRecord(advancedList, ListDefRecord.ListType.ADVANCED, conn);
      try
      {
        ListCriterionDbPersister lcPersister = ListCriterionDbPersister.Default.getInstance();  // TODO: use injection
        CriterionValueDbPersister valuePersister = CriterionValueDbPersister.Default.getInstance();  // TODO: use injection
        // Criteria are fetched before the delete below, so the in-memory list is in hand when the
        // stored rows are removed and is then written back in full.
        List<ListCriterion> lc = advancedList.getListCriteria(conn);

        // Every stored criterion for this list is removed, and each in-memory criterion is then
        // reinserted, so the stored set ends up matching the in-memory list.
        lcPersister.deleteByListDefId(advancedList.getId(), conn);

        for (ListCriterion listCriterion : lc)
        {
          // The id is cleared so each criterion is saved afresh after the delete and gets its id
          // from that save, which the value rows below then reference.
          listCriterion.setId(Id.UNSET_ID);
          listCriterion.setListDefinitionId(advancedList.getId());
          lcPersister.persist(listCriterion, conn);
          // Each value becomes its own CriterionValue row; values are neither trimmed nor filtered
          // here, unlike in AddCriterionTransaction.
          for (String value : listCriterion.getValues())
          {
            CriterionValue criterionValue = new CriterionValue();
            criterionValue.setValue(value);
            criterionValue.setListCriterionId(listCriterion.getId());
            valuePersister.persist(criterionValue, conn);
          }
        }
      }
      catch (PersistenceException e)
      {
        throw new ListManagementException("Error persisting ListDefinition", e);
      }
      catch (ValidationException e)
      {
        throw new ListManagementException("Error persisting ListDefinition", e);
      }
    }

    /**
     * persists the specified email list record
     *
     * @param eMailList the email list record to persist
     * @param conn the database connection
     */
    private void persistEmailList(EMailList eMailList, final Connection conn)
    {
      // Email lists have only the record to save; no criteria are written for them.
      convertToRecord(eMailList, ListDefRecord.ListType.EMAIL, conn);
    }

    /**
     * convert the specified list definition into a list definition record and then persist the record
     * @param listDefinition
     *          the list definition
     * @param type
     *          the list type
     * @param conn
     *          the database connection
     */
    private void convertToRecord(ListDefinition listDefinition, ListDefRecord.ListType type, final Connection conn)
    {
      try
      {
        ListDefRecordDbPersister persister = ListDefRecordDbPersister.Default.getInstance();  // TODO use injection
        // The rules run before persist so that any adjusted refreshable flag is the one written.
        enforceRefreshableRules(listDefinition, type);
        persister.persist(listDefinition.getListDefRecord(), conn);
      }
      catch (PersistenceException e)
      {
        throw new ListManagementException("Error persisting ListDefRecord:", e);
      }
      catch (ValidationException e)
      {
        throw new ListManagementException("Error validating ListDefRecord:", e);
      }
    }

    /**
     * Enforce all business rules of this application as it pertains to list definition.
     * 
     * @param listDefinition
     *          the ListDefinitionSHIM
     * @param type
     *          the ListType
     */
    private void enforceRefreshableRules(ListDefinition listDefinition, ListDefRecord.ListType type)
    {
      // The first rule acts only on the EMAIL type and the second only on ADVANCED, so at most one
      // of them can change the flag on a given call.
      emailListsAreNotRefreshable(listDefinition, type);          // email lists are never refreshable
      refreshableListsUsedbyUnstartedDeployements(listDefinition, type);  // if this list is referenced by an unstarted deployment, mark it as refreshable
    }

    /**
     * Enforcement: E-mail lists are not refreshable. Specifically, if the specified list definition is refreshable and
     * is of type e-mail then unset (disable) the refreshable flag.
     * 
     * @param listDefinition
     *          the ListDefinitionSHIM
     * @param type
     *          the ListType
     */
    private void emailListsAreNotRefreshable(ListDefinition listDefinition, ListDefRecord.ListType type)
    {
      ListDefRecord listDefRecord = listDefinition.getListDefRecord();
      if (listDefRecord.getIsRefreshable() && isEmailList(type))
      {
        listDefRecord.setIsRefreshable(false);
      }
    }

    /**
     * Enforcement: if the specified existing advanced list definition is stored as refreshable and is referenced by
     * an unstarted deployment then it must stay marked as refreshable.
     * 
     * @param listDefinition
     *          the ListDefinitionSHIM
     * @param type
     *          the ListType
     */
    private void refreshableListsUsedbyUnstartedDeployements(ListDefinition listDefinition, ListDefRecord.ListType type)
    {
      ListDefRecord listDefRecord = listDefinition.getListDefRecord();
      // A new definition, with a null or unset id, has no stored state or deployments to check.
      if (false == isModifyExistingListDefinition(listDefRecord))
      {
        return;
      }

      // The stored flag is read by a fresh load, not from the in-memory record. For example, if a
      // stored refreshable advanced list with one matching deployment is edited to
      // non-refreshable, it is still saved as refreshable.
      if (isAdvancedList(type) && isListDefinitionRefreshable(listDefinition.getId()) && hasUnstartedDeployments(listDefinition.getId()))
      {
        if (listDefRecord.getIsRefreshable() == false)
        {
          listDefRecord.setIsRefreshable(true);
        }
      }
    }

    private boolean isModifyExistingListDefinition(ListDefRecord listDefRecord)
    {
      Id listDefId = listDefRecord.getId();
      return ((listDefId != null) && (listDefId.getIsSet()));
    }

    private boolean isListDefinitionRefreshable(Id listDefinitionId)
    {
      boolean isRefreshable = false;
      // The load is given a null connection, not this transaction's connection.
      ListDefinition listDefinition = loadById(listDefinitionId, null);
      if (listDefinition != null)
      {
        isRefreshable = listDefinition.getIsRefreshable();
      }
      return isRefreshable;
    }

    private boolean isEmailList(ListDefRecord.ListType type)
    {
      return ListDefRecord.ListType.EMAIL.equals(type);
    }

    private boolean isAdvancedList(ListDefRecord.ListType type)
    {
      return ListDefRecord.ListType.ADVANCED.equals(type);
    }

    private boolean hasUnstartedDeployments(Id listDefId)
    {
      boolean hasUnstartedDeployments = false;
      // A null or unset id counts as having no unstarted deployments, and no query is run.
      if ((listDefId != null) && (false != listDefId.isSet()))
      {
        try
        {
          // The checked PersistenceException is wrapped so this rule can run inside run without
          // declaring it.
          hasUnstartedDeployments = ListDefinitionMappingDbLoader.Default.getInstance().hasUnstartedDeployments(listDefId);
        }
        catch (PersistenceException e)
        {
          throw new ListManagementException("failed to count number of unstarted deployments", e);
        }
      }
      return hasUnstartedDeployments;
    }
  }

  /**
   * Replaces one criterion's values and saves the criterion, all in one transaction.
   */
  private class AddCriterionTransaction extends DatabaseTransaction
  {
    private ListCriterion _criterion;
    private String[] _criterionValues;

    public AddCriterionTransaction(ListCriterion criterion, String[] criterionValues)
    {
      super(AddCriterionTransaction.class.getName());
      _criterion = criterion;
      _criterionValues = criterionValues;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void run(Connection con) throws PersistenceException, ValidationException
    {
      Id criterionId = _criterion.getId();
      // Old values are deleted only for a criterion whose id is both non-null and set; a new
      // criterion skips the delete and is simply inserted.
      boolean alreadyExists = (criterionId != null);
      // Delete the criterion value if this is an update
      if (alreadyExists && criterionId.isSet())
      {
        CriterionValueDbPersister.Default.getInstance().deleteByCriteriaId(criterionId, con);
      }

      // save the ListCriterion along with the values.
      ListCriterionDbPersister.Default.getInstance().persist(_criterion, con);
      // Entries that StringUtil.notEmpty rejects are skipped. For example, for {"x", " y "} the
      // rows store "x" and "y", while addValue receives "x" and " y " as given.
      for (String value : _criterionValues)
      {
        if (StringUtil.notEmpty(value))
        {
          CriterionValue criterionValue = new CriterionValue();
          // The id is read after the criterion is persisted, so each value links to the id that
          // save produced.
          criterionValue.setListCriterionId(_criterion.getId());
          criterionValue.setValue(value.trim());

          CriterionValueDbPersister.Default.getInstance().persist(criterionValue, con);
          _criterion.addValue(value);
        }
      }

      // The owning record is re-persisted on the same connection, so the timestamp change commits
      // or fails together with the criterion.
      updateDTModified(_criterion.getListDefinitionId(), con);
    }
  }

  /**
   * Update the DTModified of the list definition by re-persisting its record
   *
   * @param listDefId
   *          the List Definition Id
   * @param con
   *          the Database Connection
   *
   * @throws PersistenceException
   *           If there is an error in loading/persisting the records.
   * @throws ValidationException
   *           If the record is invalid.
   */
  private void updateDTModified(Id listDefId, final Connection con) throws PersistenceException, ValidationException
  {
    // The record is loaded and persisted unchanged; nothing else about it is edited.
    ListDefRecord listDef = ListDefRecordDbLoader.Default.getInstance().loadById(listDefId, con);
    ListDefRecordDbPersister.Default.getInstance().persist(listDef, con);
  }

  public void deleteCriterion(Id listDefId, Id criterionId, Connection con)
  {
    try
    {
      DeleteCriterionTransaction tx = new DeleteCriterionTransaction(listDefId, criterionId);
      ConnectionManager.getDefaultInstance().performTransaction(tx, con);
    }
    catch (Exception e)
    {
      throw new ListManagementException("Error Deleting Criterion:", e);
    }
  }

  /**
   * Starts from the loader's stored counts and recomputes only the entries flagged refreshable.
   * For example, with two ids where only the first is refreshable, the first gets a live count
   * from its member manager and the second keeps its loaded count.
   */
  public List<ListDefinitionMemberCount> getNumberOfRecipients(List<PkId> lDIdList, List<ListCriterion> scrubCriteria,
      Connection con) throws PersistenceException
  {

    ListDefRecordDbLoader loader = ListDefRecordDbLoader.Default.getInstance();
    List<ListDefinitionMemberCount> countList = loader.getNumberOfRecipients(lDIdList, con);
    AdvancedMLMemberManager memberMgr = null;
    AdvancedListDefinition refreshableList = null;

    for (ListDefinitionMemberCount countEntry : countList)
    {
      if (countEntry.getRefreshable())
      {
        // The cast relies on refreshable entries being advanced lists; the email rule in
        // PersistListTransaction keeps this true for lists saved through it.
        refreshableList = (AdvancedListDefinition) loadById(countEntry.getListDefId(), con);
        memberMgr = (AdvancedMLMemberManager) MaterializedListMemberManagerFactory
            .getInstance(refreshableList.getTypeKey());
        // Scrub criteria are appended to the criteria list returned for this freshly loaded
        // definition before counting; when scrubCriteria is null, the count uses the list's own
        // criteria only.
        if (scrubCriteria != null)
          refreshableList.getListCriteria(con).addAll(scrubCriteria);

        Integer newCount = memberMgr.countMembers(refreshableList, con);

        countEntry.setMemberCount(newCount);
      }
    }

    return countList;
  }

  private class DeleteCriterionTransaction extends DatabaseTransaction
  {
    private Id _listDefId;
    private Id _criterionId;

    public DeleteCriterionTransaction(Id listDefId, Id criterionId)
    {
      super(DeleteCriterionTransaction.class.getName());
      _listDefId = listDefId;
      _criterionId = criterionId;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void run(Connection con) throws PersistenceException, ValidationException
    {
      // The criterion row is deleted, then the owning record is touched, in one transaction.
      ListCriterionDbPersister.Default.getInstance().deleteById(_criterionId, con);
      updateDTModified(_listDefId, con);
    }
  }

}
