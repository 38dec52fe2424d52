package blackboard.platform.tracking;

import blackboard.persist.XmlContainer;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.impl.services.task.BackendProcess;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tracking.data.Product;
import blackboard.platform.tracking.persist.ProductXmlPersister;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.ExceptionUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.singleton.SingletonTimerTask;
import blackboard.xml.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import org.w3c.dom.Document;

/**
 * This application task sends the server stats to the stats server.
 */
@BackendProcess
public class TrackingReportTask extends SingletonTimerTask {

	/**
	 * Appended to the reg_server host name to form the post target.
	 */
	private static final String BB_DEFAULT_STATS_PAGE = "/bin/6stats/post_stats.pl";

	private static final String DEFAULT_TRACKING_FILENAME = "tracking.xml";
	/**
	 * Caps how much of the server response appears in log messages and in the failure exception.
	 */
	private static final int DEFAULT_NUM_RESPONSE_CHARS = 30;

	private final LogService _log;
	private final VirtualInstallationManager _vMgr;
	private final ContextManager _cMgr;

	private URL _postToUrl = null;
	private String _hostName = null;
	private String _statsPage = null;
	private String _systemInfoDirName = null;

	public static final String LOCK_ID = "bb.tracking.report";

	/**
	 * Constructs a new tracking report task.
	 */
	public TrackingReportTask() {
		super(LOCK_ID);

		_log = LogServiceFactory.getInstance();

		// Instance of VI manager for retrieval of VIs
		_vMgr = VirtualInstallationManagerFactory.getInstance();

		// Instance of context for retrieval of context (for DB access, etc.)
		_cMgr = ContextManagerFactory.getInstance();

		try {
			// Sets a context for the first installation so the registry loader can read from it.
			// If there are no installations, get(0) throws; the exception is caught and logged,
			// and the finally block releases the context.
			_cMgr.setContext(_vMgr.getAllVirtualInstallations().get(0));

			// get the name of the bb stats server from the reg_server attribute
			// from the system_registry table
			SystemRegistryEntryDbLoader sreLoader = SystemRegistryEntryDbLoader.Default
					.getInstance();
			_hostName = sreLoader.loadByKey("reg_server").getValue();
			// A missing reg_server leaves the host, page and URL unset. Each later execute then
			// stops at the host-name check in doSocketUpload.
			if (_hostName == null || _hostName.length() == 0) {
				throw new Exception(
						"No entry found for 'reg_server' in system_registry table.");
			}

			_statsPage = BB_DEFAULT_STATS_PAGE;

			if (_statsPage == null || _statsPage.length() == 0) {
				throw new Exception("Unable to find URI for the stats page.");
			}

			// This URL appears only in log messages. The upload itself opens a raw socket to
			// _hostName.
			_postToUrl = new URL("http://" + _hostName + _statsPage);

			// obtain locations for storage of tracking XML files
			ConfigurationService cfgSvc = ConfigurationServiceFactory
					.getInstance();
			File blackboardDir = cfgSvc.getBlackboardDir();
			File logsDir = new File(blackboardDir, "logs");
			File systemInfoDir = new File(logsDir, "system-info");
			// Creates logs/system-info under the Blackboard directory. It is recreated before each
			// save in case it was removed.
			FileUtilEx.mkdirs(systemInfoDir);
			_systemInfoDirName = systemInfoDir.getAbsoluteFile().toString();

		} catch (Exception e) {
			LogServiceFactory.getInstance().logError(
					"Unable to discover the URL for posting tracking information: "
							+ e.getMessage(), e);
		} finally {
			if (_cMgr != null)
				_cMgr.releaseContext();
		}
	}

	/**
	 * Executes the task: builds the tracking report and posts it to the stats
	 * server. Errors are logged, not thrown.
	 * 
	 * @throws Exception if an exception occurs.
	 */
	public void execute() throws Exception {
		try {
			// Send an XML doc of the entire containment tree for all VIs as POST
			// data:
			LogServiceFactory.getInstance().logInfo("Execution application task: { Doing HTTP-POST of system tracking report XML doc "
					+ " to " + _postToUrl + " }");

			Product product = new Product();

			ProductXmlPersister persister = (ProductXmlPersister) (PersistenceServiceFactory
					.getInstance()).getXmlPersistenceManager().getPersister(
					"ProductXmlPersister", XmlContainer.BB6X_APPVERSION);

			Document doc = XmlUtil.buildDocument();
			doc.appendChild(persister.persist(product, doc));

			doHttpPostUpload(doc);
		} catch (Throwable t) {
			_log.logError("Error in attempting to POST tracking report to server "
					+ this._postToUrl, t);
			ExceptionUtil.checkForThreadDeath(t);
		}

	}

	private void doHttpPostUpload(Document doc) {
		doSocketUpload(doc);
	}

	/**
	 * Attempts to make a socket connection to the Bb Stats tracking server. It
	 * then attempts to POST connection headers as well as the XML doc bytes as
	 * the entity body of the request.
	 */
	private void doSocketUpload(Document doc) {
		Socket socket = null;
		OutputStream sockOut = null;
		InputStream sockIn = null;
		String crlf = "\r\n";
		long docLength = 0;

		// Send an XML document consisting of entire containment tree for all
		// VIs :
		try {
			if (_hostName == null || _hostName.length() == 0) {
				throw new Exception(
						"Cannot proceed.  The tracking report task cannot find the host name for the stats server.");
			}
			if (_statsPage == null || _statsPage.length() == 0) {
				throw new Exception(
						"Cannot proceed.  The tracking report task cannot find the URI for the script running on the stats server.");
			}

			String docString = XmlUtil.createStringFromDoc(doc);
			// Encoded as ISO-8859-1 so Content-Length equals the bytes written. Characters outside
			// Latin-1 become '?'.
			byte[] docBytes = docString.getBytes("ISO-8859-1");
			docLength = docBytes.length;
			LogServiceFactory.getInstance().logDebug(
					"*** XML doc as " + docLength + " byte string: "
							+ docString);

			// Plain HTTP on port 80 to the reg_server host.
			socket = new Socket(_hostName, 80);

			sockOut = socket.getOutputStream();
			sockIn = socket.getInputStream();

			// HTTP/1.0 means the server closes the connection after responding, which is what ends
			// the read loop below.
			sockOut.write(("POST " + _statsPage + " HTTP/1.0" + crlf)
					.getBytes());
			sockOut.write(("CACHE-CONTROL: no-cache" + crlf).getBytes());
			sockOut.write(("Content-Type: application/octet-stream " + crlf)
					.getBytes());
			sockOut.write(("Content-Length: " + docLength + crlf).getBytes());
			// The blank line ends the header block; the XML bytes follow as the body.
			sockOut.write(crlf.getBytes());
			sockOut.flush();
			LogServiceFactory.getInstance().logDebug(
					"*** Request headers written to socket output stream.");

			sockOut.write(docBytes);
			LogServiceFactory.getInstance().logDebug(
					"*** Entity body (XML doc bytes) written to socket output stream.");
			sockOut.flush();

			// At this point try to read the response back from the server...
			ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int maxBytes = buf.length;
			int totalBytesReceived = 0;
			int bytesRead = 0;
			// Reads until the server closes the connection.
			while ((bytesRead = sockIn.read(buf)) != -1
					&& totalBytesReceived < maxBytes) {
				responseBytes.write(buf, totalBytesReceived, bytesRead);
			}
			String responseString = responseBytes.toString();
			int responseLength = responseString.length();
			// For example, a 100-character response is cut to its first 30 characters.
			int endIndex = responseLength > DEFAULT_NUM_RESPONSE_CHARS ? DEFAULT_NUM_RESPONSE_CHARS
					: responseLength;
			String responseSummary = responseString.substring(0, endIndex);

			// Success is judged by this marker appearing anywhere in the response, not by the HTTP
			// status.
			if (responseString.indexOf("RECEIVED OK") == -1) {
				throw new Exception(responseSummary);
			}
			LogServiceFactory.getInstance().logDebug(
					"Successful POST to " + _postToUrl + " : "
							+ responseSummary);

		} catch (Throwable t) {
			// Upload failures are logged at debug level only.
			LogServiceFactory.getInstance().logDebug(
					"Failed POST to " + _postToUrl, t);
			ExceptionUtil.checkForThreadDeath(t);
		} finally {
			// A copy of the report is saved as tracking.xml whether or not the POST succeeded.
			// Each run overwrites the previous file.
			try {
				// save a copy of the XML doc consisting of entire containment
				// tree for all VIs as a file:
				File targetDir = new File(_systemInfoDirName);
				FileUtilEx.mkdirs(targetDir);
				if (targetDir.exists()) {
					File targetFile = new File(_systemInfoDirName,
							DEFAULT_TRACKING_FILENAME);
					XmlUtil.createFileFromDoc(String.valueOf(targetFile), doc);
					LogServiceFactory.getInstance().logInfo(
							"Saved system tracking report XML doc as file to dir: "
									+ _systemInfoDirName);

				}
			} catch (Throwable t) {
				LogServiceFactory.getInstance().logInfo(
						"Problem saving system tracking report XML doc as file: ", t);
				ExceptionUtil.checkForThreadDeath(t);
			}
			try {
				// The streams are closed before the socket. An IOException from one close skips
				// the remaining closes.
				if (sockIn != null) {
					sockIn.close();
					sockIn = null;
				}
				if (sockOut != null) {
					sockOut.close();
					sockIn = null;
				}
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (IOException ie) {
				// anything thrown here is best-effort
				LogServiceFactory.getInstance().logInfo(
						"Problem getting rid of I/O resources after POST: ", ie);
			}
		}

	}

}
