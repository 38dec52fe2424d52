/*
 * Keeps a record of proxy servers that registered themselves, one XML file each with a UUID-based
 * name in knownProxyServers under the system data directory. saveKnownServer checks the list from
 * getKnownServers, then writes the locator XML built by ProxyToolDAO. getKnownServers parses every
 * file back through ProxyToolDAO and returns only servers that have no configured webservice
 * client. Errors are logged, not thrown.
 */
package blackboard.platform.proxytool.dao;

import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.proxytool.KnownProxyServer;
import blackboard.platform.ws.WebserviceConfiguration;
import blackboard.util.UuidFactory;
import blackboard.xml.NonValidatingDOMParser;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

// Stores self-registered proxy servers as XML files in the system data directory.
public class KnownProxyServersDAO
{
	private static LogService LOG = LogServiceFactory.getInstance();

	private KnownProxyServersDAO() {}
	
	public static KnownProxyServersDAO getInstance()
	{
		return new KnownProxyServersDAO();
	}
	
	public void saveKnownServer(ProxyToolExportVO knownServer)
	{
		List<KnownProxyServer> alreadyKnown = getKnownServers();
		// The match depends on equals between the stored KnownProxyServer objects and the given
		// ProxyToolExportVO. Servers that already have a client are left out of alreadyKnown, so
		// they are not checked here.
		if (alreadyKnown.contains(knownServer))
		{
			return;
		}

		try
		{
			FileSystemService fss = FileSystemServiceFactory.getInstance();
			File systemdataDir = fss.getVISystemDataDirectory();
			File knownServersDir = new File(systemdataDir, "knownProxyServers");
			
			if (!knownServersDir.exists())
			{
				// mkdir creates only this one level, so the system data directory must already
				// exist.
				if (!knownServersDir.mkdir())
				{
					LOG.logError("Failed to create " + knownServersDir.getAbsolutePath());
					return;
				}
			}
			
			Document doc = XmlUtil.buildDocument();
			doc.appendChild(ProxyToolDAO.get().buildProxyServerLocatorXML(doc, knownServer));
			// Each save gets a new file named by a UUID, with colons replaced by underscores.
			File file = new File(knownServersDir, UuidFactory.createUuid().replace(':', '_'));
			XmlUtil.createFileFromDoc(file.getAbsolutePath(), doc);
		}
		catch(Exception e)
		{
			LOG.logError("Error saving known server " + knownServer, e);
		}
	}

	// Servers that already have a configured webservice client are left out.
	public List<KnownProxyServer> getKnownServers()
	{
		List<KnownProxyServer> knownServers = new ArrayList<KnownProxyServer>();
		try
		{
			FileSystemService fss = FileSystemServiceFactory.getInstance();
			File systemdataDir = fss.getVISystemDataDirectory();
			File knownServersDir = new File(systemdataDir, "knownProxyServers");			
			if (knownServersDir.exists())
			{
				// listFiles gives null on an I/O error, which is treated like an empty folder.
				File[] servers = knownServersDir.listFiles();
				if (servers != null && servers.length > 0)
				{
					for(File f : servers)
					{
						// Files that fail to parse come back as null and are skipped, so one bad
						// file does not hide the others.
						KnownProxyServer server = parseServerFile(f);
						if (server != null)
						{
							// Keeps only servers with no webservice client registered under their
							// vendor and program.
							if (WebserviceConfiguration.getClientByName(server.getVendor(), server.getProgram()) == null)
							{
								knownServers.add(server);
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			LOG.logError("Error loading known servers", e);
		}
		
		return knownServers;
	}
	
	private KnownProxyServer parseServerFile(File f)
	{
		try
		{
			InputSource is = new InputSource(new FileInputStream(f));
			NonValidatingDOMParser parser = new NonValidatingDOMParser();
			Document doc = parser.parse(is);
			Element rootElem = doc.getDocumentElement();
			// The root element is read by ProxyToolDAO's locator parser, the counterpart of
			// buildProxyServerLocatorXML used when saving.
			KnownProxyServer server = new KnownProxyServer(ProxyToolDAO.get().parseProxyServerLocator(rootElem));
			return server;
		}
		catch(Exception e)
		{
			LOG.logError("Error parsing known server file " + f.getAbsolutePath(), e);
			return null;
		}
	}
}
