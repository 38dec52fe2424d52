/*
 * Routes ePortfolio template loads, saves, deletes and searches to the default loader and
 * persister singletons, checking an entitlement first in load, delete, save and search. It also
 * acts as the deployment framework's instrument manager: it resolves instruments by key or by user
 * and recognises the ePortfolio instrument type by comparing keys. Checked persistence failures
 * are mostly rethrown wrapped in RuntimeException, while the response-id and instrument-key
 * lookups turn failures into null. The class holds no state of its own, and each call fetches the
 * singleton it needs at the moment it runs.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.service.EPortfolioInstrumentSearchQuery;
import blackboard.platform.portfolio.service.EPortfolioProxySearchQuery;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoader;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoaderEx;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbPersister;
import blackboard.platform.portfolio.service.EPortfolioTemplateDeployment;
import blackboard.platform.portfolio.service.EPortfolioTemplateManagerEx;
import blackboard.platform.portfolio.service.EPortfolioTemplateSearch;
import blackboard.platform.portfolio.service.EPortfolioTemplateView;
import blackboard.platform.security.AccessException;

import java.sql.Connection;
import java.util.List;

/**
 * Implementation of the ePortfolio Template Manager
 * 
 */
public class EPortfolioTemplateManagerImpl implements InstrumentManager, EPortfolioTemplateManagerEx
{

  /**
   * {@inheritDoc}
   */
  public EPortfolioTemplate loadById(Id id) throws AccessException, KeyNotFoundException
  {
    EPortfolioTemplateManagerEx.Entitlement.GENERIC_VIEW.checkEntitlement();
    try
    {
      // Only GENERIC_VIEW is checked here, not the narrower VIEW entitlement exposed by
      // isViewEntitled.
      return EPortfolioTemplateDbLoader.Default.getInstance().loadById(id);
    }
    catch (KeyNotFoundException e)
    {
      // A missing key is kept as the declared checked exception, and only other persistence
      // failures are wrapped unchecked.
      throw e;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void deleteById(Id id) throws PersistenceException
  {
    EPortfolioTemplateManagerEx.Entitlement.DELETE.checkEntitlement();
    // Unlike load, save and search, a PersistenceException from the delete is not wrapped and
    // reaches the caller, as the signature declares.
    EPortfolioTemplateDbPersister.Default.getInstance().deleteById(id);
  }

  /**
   * {@inheritDoc}
   */
  public void persist(EPortfolioTemplate eat) throws AccessException, ValidationException
  {
    // The id decides which entitlement applies: CREATE for a template not yet stored, MODIFY for
    // one that already is. The persister runs only after that check.
    if (PersistUtil.willRequireInsert(eat.getId()))
    {
      EPortfolioTemplateManagerEx.Entitlement.CREATE.checkEntitlement();
    }
    else
    {
      EPortfolioTemplateManagerEx.Entitlement.MODIFY.checkEntitlement();
    }
    try
    {
      EPortfolioTemplateDbPersister.Default.getInstance().persist(eat);
    }
    catch (PersistenceException e)
    {
      // A ValidationException from the persister passes through as declared, and only persistence
      // errors are wrapped.
      throw new RuntimeException(e);
    }

  }

  /**
   * {@inheritDoc}
   */
  public List<EPortfolioTemplateView> search(EPortfolioTemplateSearch query) throws AccessException
  {
    EPortfolioTemplateManagerEx.Entitlement.GENERIC_VIEW.checkEntitlement();
    try
    {
      return EPortfolioTemplateDbLoaderEx.Default.getInstance().search(query);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean isViewDeploymentEntitled()
  {
    // Always true, with no entitlement consulted, unlike the similarly named
    // isDeploymentViewEntitled below.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isCopyEntitled()
  {
    return EPortfolioTemplateManagerEx.Entitlement.COPY.isEntitled();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isCreateEntitled()
  {
    return EPortfolioTemplateManagerEx.Entitlement.CREATE.isEntitled();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isDeploymentViewEntitled()
  {
    return EPortfolioTemplateManagerEx.Entitlement.DEPLOYMENT_VIEW.isEntitled();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isDeploymentCreateEntitled()
  {
    return EPortfolioTemplateManagerEx.Entitlement.DEPLOYMENT_CREATE.isEntitled();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isDeleteEntitled()
  {
    return EPortfolioTemplateManagerEx.Entitlement.DELETE.isEntitled();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isModifyEntitled()
  {
    return EPortfolioTemplateManagerEx.Entitlement.MODIFY.isEntitled();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isModifyEntitled(Id contextId)
  {
    // Same entitlement as the overload above, but evaluated against the given context id.
    return EPortfolioTemplateManagerEx.Entitlement.MODIFY.isEntitled(contextId);
  }

  /**
   * {@inheritDoc}
   */
  public boolean isMoveEntitled()
  {
    return EPortfolioTemplateManagerEx.Entitlement.MOVE.isEntitled();
  }

  public boolean isViewEntitled()
  {
    return EPortfolioTemplateManagerEx.Entitlement.VIEW.isEntitled();
  }

  public String getViewEntitlement()
  {
    // Returns the entitlement's uid string rather than evaluating it for the current user.
    return EPortfolioTemplateManagerEx.Entitlement.VIEW.getUid();
  }

  public boolean isSystemViewEntitled()
  {
    return EPortfolioTemplateManagerEx.Entitlement.SYSTEM_VIEW.isEntitled();
  }

  public boolean isView360ReportEntitled()
  {
    return EPortfolioTemplateManagerEx.Entitlement.VIEW_360_REPORT.isEntitled();
  }

  public String getView360ReportEntitlement()
  {
    // Like getViewEntitlement, this hands back the uid of VIEW_360_REPORT without checking it.
    return EPortfolioTemplateManagerEx.Entitlement.VIEW_360_REPORT.getUid();
  }

  /**
   * {@inheritDoc}
   */
  public Instrument loadByInstrumentKey(String key, Connection con)
  {
    try
    {
      // con is null when called through the one-argument overload.
      return EPortfolioTemplateDbLoaderEx.Default.getInstance().loadByInstrumentKey(key, con);
    }
    catch (KeyNotFoundException knfe)
    {
      // A missing key comes back as null; any other persistence failure surfaces unchecked.
      return null;
    }
    catch (PersistenceException pe)
    {
      // Any persistence failure other than a missing key is wrapped unchecked, so callers see null
      // only for an unknown key.
      throw new RuntimeException(pe);
    }
  }

  public InstrumentType getInstrumentType()
  {
    return EPortfolioInstrumentType.getInstrumentType();
  }

  public boolean canHandle(InstrumentType type)
  {
    // Types are matched by key equality, not identity, so any InstrumentType carrying the same key
    // is accepted. A null type throws NullPointerException.
    return type.getKey().equals(EPortfolioInstrumentType.getInstrumentType().getKey());
  }

  public List<Instrument> loadByUserId(Id userId, SearchField filter, SearchOperator searchOperator, String searchText)
  {
    List<Instrument> instrumentList = null;

    try
    {
      EPortfolioInstrumentSearchQuery query = new EPortfolioInstrumentSearchQuery(userId);
      // With no filter, the query holds only the user id, and searchOperator and searchText are
      // ignored.
      if (filter != null)
        query.addCriteria(filter, searchOperator, searchText);

      EPortfolioTemplateDbLoaderEx loader = EPortfolioTemplateDbLoaderEx.Default.getInstance();
      instrumentList = loader.searchInstrument(query);
    }
    catch (KeyNotFoundException e)
    {
      // Both failure kinds are wrapped with the same message, so a missing key cannot be told
      // apart from other persistence errors.
      throw new RuntimeException("Error loading portfolio template by user", e);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException("Error loading portfolio template by user", e);
    }

    return instrumentList;
  }

  /**
   * {@inheritDoc}
   */
  public Instrument loadByInstrumentKey(String key)
  {
    // Delegates with a null connection, so the same null-on-missing-key rule applies.
    return loadByInstrumentKey(key, null);
  }

  /**
   * {@inheritDoc}
   */
  public EPortfolioTemplate loadByResponseId(Id id) throws AccessException
  {
    // There is no entitlement check here. null stands for both "not found" and "load failed".
    try
    {
      return EPortfolioTemplateDbLoaderEx.Default.getInstance().loadByResponseId(id);
    }
    catch (KeyNotFoundException knfe)
    {
      return null;
    }
    catch (PersistenceException pe)
    {
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean hasDeployments(EPortfolioTemplate template)
  {
    // Rejects a null template or one whose id is not set before any database access.
    if (template == null || !template.getId().isSet())
      throw new IllegalArgumentException();
    try
    {
      List<EPortfolioTemplateDeployment> deployments = EPortfolioTemplateDbLoaderEx.Default.getInstance()
          .loadDeploymentsById(template.getId());
      // A null list and an empty list both mean no deployments.
      if ((deployments == null) || (deployments.isEmpty()))
        return false;
      else
        return true;
    }
    catch (KeyNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean hasProxyDeployments(EPortfolioTemplate template) throws PersistenceException
  {
    if (template == null || !template.getId().isSet())
      throw new IllegalArgumentException();
    try
    {
      // Only KeyNotFoundException is wrapped; other persistence errors propagate as declared.
      EPortfolioProxySearchQuery query = new EPortfolioProxySearchQuery(template);
      List<EPortfolioTemplate> deployments = EPortfolioTemplateDbLoaderEx.Default.getInstance()
          .loadProxyDeployments(query);
      if ((deployments == null) || (deployments.isEmpty()))
        return false;
      else
        return true;
    }
    catch (KeyNotFoundException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean hasProxyDeployments(Id workContextId, Connection con) throws PersistenceException
  {
    // This overload checks by work context id on the caller's connection, with the same argument
    // rule and result logic as the template version.
    if (workContextId == null || !workContextId.isSet())
      throw new IllegalArgumentException();
    try
    {
      EPortfolioProxySearchQuery query = new EPortfolioProxySearchQuery(workContextId);
      List<EPortfolioTemplate> deployments = EPortfolioTemplateDbLoaderEx.Default.getInstance()
          .loadProxyDeployments(query, con);
      if ((deployments == null) || (deployments.isEmpty()))
        return false;
      else
        return true;
    }
    catch (KeyNotFoundException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * No entitlement is checked here, and both persistence and validation failures surface as
   * RuntimeException.
   */
  public void addPortfolioDeployment(Id templateId, Id deploymentId, Connection con)
  {
    try
    {
      EPortfolioTemplateDbPersister.Default.getInstance().addPortfolioDeployment(templateId, deploymentId, con);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }
  }

}
