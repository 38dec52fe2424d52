/*
 * Declares the operations on proxy tools: installing one from a ProxyToolDef, changing its
 * availability and active state, reregistering, deleting, loading stored ProxyTool records, and
 * editing links and user acknowledgement settings. Callers reach an implementation through
 * ProxyToolManagerFactory.getInstance().
 */
package blackboard.platform.proxytool;

import blackboard.base.InitializationException;
import blackboard.data.ValidationException;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.proxytool.dao.ProxyLink;
import blackboard.platform.proxytool.dao.ProxyTool;

import java.util.List;

/**
 * The manager interface used to manipulate/install/update/uninstall/change ProxyTool instances.
 */
public interface ProxyToolManager
{
  @Transaction
  public String installTool(ProxyToolDef proxyTool);
  
  @Transaction
  public int makeToolAvailable(Id ptId) throws ValidationException, PersistenceException, InitializationException;
  
  @Transaction
  public int makeToolUnavailable(Id ptId) throws ValidationException, PersistenceException, InitializationException;
  
  @Transaction
  public int makeToolInactive(Id ptId) throws PersistenceException, InitializationException, ValidationException;
  
  public boolean reregisterTool(Id ptId, boolean forceReset) throws InitializationException, ValidationException, PersistenceException;
  
  public ProxyTool loadToolById(Id pk1);
  
  /**
   * Takes a web service client id, not a tool pk1; ProxyToolDef.setValuesFromDb passes the
   * client's id here and treats a null result as no stored tool.
   */
  public ProxyTool loadToolByWsClientId(Id pk1);
  
  public ProxyTool loadToolByApplication(String application);
  
  /**
   * Returns definitions, while getAllRawTools returns the stored ProxyTool records.
   */
  public List<ProxyToolDef> getAllTools();
  
  public List<ProxyTool> getAllRawTools();
  
  @Transaction
  public int deleteTool(Id ptId);
  
  public ProxyLink loadLinkByType(Id ptId, String linkType, Id contentHandlerPk1);
  

  @Transaction
  public boolean editUserAckSettings(boolean bclearuserack, String link_type, Id wsclientId);
  
  @Transaction
  public void addProxyLink(ProxyTool pt, String type, String url, String vendor_id);

  @Transaction
  public void updateTool(ProxyTool proxyTool);
  
  public String getState(Id toolPk1);
  

}
