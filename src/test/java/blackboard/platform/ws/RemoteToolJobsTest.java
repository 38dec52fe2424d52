/*
 * Registers a web-service client with a tool-profile XML and checks that it can be found, listed
 * and updated. It then parses the stored description into a ProxyToolDef, installs the tool and
 * deletes the client, expecting the tool to go with it. Further tests delete a tool after its
 * client's description has been replaced by plain text, and check IpFilter parsing, the
 * thread-bound WebserviceContext and the null LOR client. The platform is started once for the
 * class in @BeforeAll.
 */
package blackboard.platform.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.platform.lor.LoProviderCategory;
import blackboard.platform.lor.LorClient;
import blackboard.platform.lor.LorClientFactory;
import blackboard.platform.lor.NullLorClient;
import blackboard.platform.proxytool.ProxyToolDef;
import blackboard.platform.proxytool.ProxyToolInstaller;
import blackboard.platform.proxytool.ProxyToolManager;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.test.TestPlatform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A remote tool registers as a web-service client, which is administered; the tool is
 * installed from the profile it registered with and removed with its client; with no repository
 * plug-in the LOR client is the null client.
 */
class RemoteToolJobsTest
{
  @BeforeAll
  static void start() throws Exception
  {
    TestPlatform.start();
  }

  @Test
  void toolRegistersAsClientIsInstalledFromItsProfileAndGoesWithTheClient() throws Exception
  {
    WsServiceManager wsm = WsServiceManagerFactory.getInstance();
    // A unique vendor per run means that getClientByName finds only the client this test adds.
    String vendor = "vendor" + System.nanoTime();
    // The profile names the vendor, the tool code "program" and the base URL. That base URL
    // becomes the installed tool's base URL checked below.
    String profile = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tool-profile>"
                     + "<vendor><code>" + vendor + "</code><url>http://vendor.example.com/</url></vendor>"
                     + "<tool-info><code>program</code><version>1.0</version><description>remote tool</description></tool-info>"
                     + "<tool-instance><base-urls><base-url type=\"http\">http://tool.example.com/</base-url></base-urls>"
                     + "</tool-instance></tool-profile>";
    wsm.addClient(vendor, "program", "shared-secret", profile, true);
    WsClient client = wsm.getClientByName(vendor, "program");
    assertNotNull(client);
    assertEquals("shared-secret", client.get_shared_secret());
    assertTrue(wsm.loadClients().stream().anyMatch(c -> c.getId().equals(client.getId())));
    // The client is switched off and saved, and the reload shows the change was stored.
    client.set_available_ind(false);
    wsm.updateClient(client);
    assertFalse(wsm.getClientByName(vendor, "program").get_available_ind());

    // The profile is kept as the client's description, and parsing it gives a definition that
    // points back to the client's id.
    ProxyToolDef def = ProxyToolInstaller.getInstance().parseDescription(client.get_description());
    assertNotNull(def);
    assertEquals(client.getId(), def.getWsClientPk1());
    ProxyToolManager ptm = ProxyToolManagerFactory.getInstance();
    // installTool returns the guid set here, which the next assertion checks.
    def.setOurGuid("guid" + System.nanoTime());
    assertEquals(def.getOurGuid(), ProxyToolInstaller.getInstance().installTool(def));
    ProxyTool tool = ptm.loadToolByWsClientId(client.getId());
    assertNotNull(tool);
    assertEquals("http://tool.example.com/", tool.get_baseurl());
    // The installed tool is unavailable, which matches the client that was switched off before the
    // install.
    assertFalse(tool.get_available_ind());

    // deleteClient takes the external string form of the id. Afterwards the client and its tool
    // are both gone.
    wsm.deleteClient(client.getId().toExternalString());
    assertNull(wsm.getClientByName(vendor, "program"));
    assertNull(ptm.loadToolById(tool.getId()));
  }

  @Test
  void aToolWhoseClientNoLongerHoldsAProfileCanStillBeDeleted() throws Exception
  {
    WsServiceManager wsm = WsServiceManagerFactory.getInstance();
    String vendor = "vendor" + System.nanoTime();
    String profile = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tool-profile>"
                     + "<vendor><code>" + vendor + "</code><url>http://vendor.example.com/</url></vendor>"
                     + "<tool-info><code>program</code><version>1.0</version><description>remote tool</description></tool-info>"
                     + "<tool-instance><base-urls><base-url type=\"http\">http://tool.example.com/</base-url></base-urls>"
                     + "</tool-instance></tool-profile>";
    wsm.addClient(vendor, "program", "shared-secret", profile, true);
    WsClient client = wsm.getClientByName(vendor, "program");
    ProxyToolDef def = ProxyToolInstaller.getInstance().parseDescription(client.get_description());
    def.setOurGuid("guid" + System.nanoTime());
    ProxyToolInstaller.getInstance().installTool(def);
    ProxyToolManager ptm = ProxyToolManagerFactory.getInstance();
    ProxyTool tool = ptm.loadToolByWsClientId(client.getId());
    // Replacing the description with plain text leaves the client without a profile before the
    // tool is deleted.
    client.set_description("remote tool");
    wsm.updateClient(client);

    // deleteTool returns 0 here and the tool can no longer be loaded, so the missing profile does
    // not block the delete.
    assertEquals(0, ptm.deleteTool(tool.getId()));
    assertNull(ptm.loadToolById(tool.getId()));
  }

  @Test
  void anAddressFilterKeepsItsAddressWithExtraSpacesOrAnUnknownType()
  {
    // Two spaces between the type and the address still parse, and the first filter starts at that
    // address.
    assertEquals("10.1.2.3", IpFilter.parseFilterList("BLOCK  10.1.2.3").get(0).getStart());
    // an entry of unknown type is dropped, which leaves the catch-all
    assertEquals(1, IpFilter.parseFilterList("DENY 10.1.2.3").size());
  }

  @Test
  void aCallLeavesNoContextOnItsThreadOnceItEnds() throws Exception
  {
    // Binds a WebserviceContext for the operation "getServerVersion" to the calling thread, as the
    // next assertion shows.
    AxisHelpers.saveContextAndValidate("Context.WS", "getServerVersion", "127.0.0.1", "http");
    assertEquals("getServerVersion", WebserviceContext.getFromThread().getOperation());
    // Ending the call with logAfterMethodCall clears the thread's context, so getFromThread
    // returns null afterwards.
    AxisHelpers.logAfterMethodCall(Object.class.getMethod("toString"), null, "1.0", null);
    assertNull(WebserviceContext.getFromThread());
  }

  @Test
  void withoutARepositoryPlugInTheLorClientIsTheNullClient()
  {
    LorClient lor = LorClientFactory.getInstance();
    // No repository plug-in is installed here, so the factory returns the NullLorClient.
    assertInstanceOf(NullLorClient.class, lor);
    assertFalse(lor.isInstalled());
    // Only the first provider category is checked, and it has no providers.
    assertTrue(lor.getProviders(LoProviderCategory.values()[0]).isEmpty());
  }
}
