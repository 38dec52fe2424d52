/*
 * Keeps the settings for synchronizing users with a remote contact importer as system registry
 * entries, and runs a full synchronization that uploads user data. performFullSynchronization
 * makes sure the "ConnectUserMap" user map exists and maps every user with status PendingFull,
 * which is the status buildImportFile selects on. It then builds a multipart form body holding a
 * CSV of those mappings, posts it to the configured importer URL and checks the response text. If
 * the credentials are accepted, it finalizes the pending mappings. It also emails a report of
 * users whose truncated mapping keys collide. cleanupAllConnectData removes the map and every
 * stored setting.
 */
package blackboard.platform.telephony.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.email.BbMail;
import blackboard.platform.email.BbMailManagerFactory;
import blackboard.platform.email.EmailUserLoaderUtil;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.telephony.ConnectSynchronizationData;
import blackboard.platform.telephony.ConnectSynchronizationManager;
import blackboard.platform.telephony.SmsInitializeSendException;
import blackboard.platform.telephony.SmsRuntimeException;
import blackboard.platform.telephony.SynchronizationException;
import blackboard.platform.user.mapping.service.UserMapping;
import blackboard.platform.user.mapping.service.UserMappingManager;
import blackboard.platform.user.mapping.service.UserMappingManagerFactory;
import blackboard.util.CollectionUtils;
import blackboard.util.ConnectUtils;
import blackboard.util.IOUtil;
import blackboard.util.PhoneNumberUtil;
import blackboard.util.StringUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.mail.internet.InternetAddress;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds no instance state; the registry, the user-mapping manager and the importer service carry
 * all state between calls.
 */
public class ConnectSynchronizationManagerImpl implements ConnectSynchronizationManager
{
  /**
   * Multipart bodies separate header lines and parts with CRLF, so every line in the request body
   * ends with this.
   */
  private static final String EOL = "\r\n";
  /**
   * Written verbatim as each delimiter line in the body; the Content-Type header advertises the
   * boundary without its first two dashes.
   */
  private static final String POST_BOUNDARY = "-----------------------------AaB03x";
  private static final String DISPOSITION_PREFIX = "Content-Disposition: form-data; name=";
  /**
   * Mappings in any of these states get a CSV row; Deleted rows are sent with "Y" in the Terminate
   * column so the importer drops them.
   */
  private static final UserMapping.MappingState[] VALID_IMPORT_STATES = { UserMapping.MappingState.None,
      UserMapping.MappingState.Modified, UserMapping.MappingState.New, UserMapping.MappingState.Deleted };
  private static final Log LOG = ConnectUtils.getLog();
  /**
   * The importer reports bad credentials as text in the response body, so success is judged by
   * searching the response for this substring.
   */
  private static final String INVALID_CREDENTIALS_RESPONSE = "Incorrect login. Please check your user name and password and try again.";
  /**
   * Joins country code and local number, e.g. country code "1" and rest "5551234" become
   * "1&5551234".
   */
  private static final String COUNTRY_CODE_DELIM = "&";

  /**
   * Reads the six stored settings; if any one registry key is missing, the result is null rather
   * than a partly filled object. The password is not among them.
   */
  @Override
  public ConnectSynchronizationData getSynchronizationData() throws PersistenceException
  {
    SystemRegistryEntryDbLoader loader = SystemRegistryEntryDbLoader.Default.getInstance();
    ConnectSynchronizationData syncData = new ConnectSynchronizationData();

    try
    {
      syncData.setConnectUserName(loader.loadByKey(ConnectSynchronizationData.getConnectUserNameKey()).getValue());
      syncData.setInstitutionSisCode(loader.loadByKey(ConnectSynchronizationData.getInstitutionSisCodeKey()).getValue());
      syncData.setMappingKeyField(loader.loadByKey(ConnectSynchronizationData.getMappingKeyFieldKey()).getValue());
      syncData.setSmsPhoneField(loader.loadByKey(ConnectSynchronizationData.getSmsPhoneFieldKey()).getValue());
      syncData.setT2vPhoneField(loader.loadByKey(ConnectSynchronizationData.getT2vPhoneFieldKey()).getValue());
      String lastSyncDate = loader.loadByKey(ConnectSynchronizationData.getLastSynchronzationDateKey()).getValue();
      // The date is stored as text by DbUtil.calendarToString in saveSynchronizationData and
      // converted back here.
      syncData.setLastSynchronzationDate(DbUtil.stringToCalendar(lastSyncDate));
      return syncData;
    }
    catch (KeyNotFoundException knfe)
    {
      return null;
    }
  }

  /**
   * Callers must set the importer password on the data object, since it is neither saved nor
   * loaded by this class and buildImportFile sends it as a form field.
   */
  @Override
  public void performFullSynchronization(ConnectSynchronizationData data) throws SynchronizationException
  {
    UserMappingManager mgr = UserMappingManagerFactory.getInstance();
    // Registering only when absent lets repeated full synchronizations reuse the existing map and
    // its mapping keys.
    if (!mgr.mapExists("ConnectUserMap"))
    {
      mgr.registerMap("ConnectUserMap", true, "blackboard.platform.connectUserMappingSupport");
    }
    
    // The users returned here are the ones reported by sendMappingKeyCollisionEmail after the
    // upload.
    List<User> dupUsers = mgr.mapAllUsers("ConnectUserMap", UserMapping.SynchStatus.PendingFull);

    // build import file
    String requestData = buildImportFile(data);

    // post file
    String response = "";
    try
    {
      String connectImportUrl = ConnectUtils.getConnectProperties().getProperty("connect.importer.url");
      // Any failure building the URL or talking to the server lands in the catch below and becomes
      // a SynchronizationException with ErrorKey.Other.
      response = postImportRequest(requestData, new URL(connectImportUrl));

      // When credentials are rejected, neither update runs, so the mappings keep their PendingFull
      // status and are sent again on the next run.
      if (!response.contains(INVALID_CREDENTIALS_RESPONSE))
      {
        // if successful, delete mappings marked for deletion
        mgr.deleteMappingsByState(UserMapping.MappingState.Deleted, UserMapping.SynchStatus.PendingFull,
            "ConnectUserMap");

        // if successful, set all pending full to synchronized
        mgr.updateMappingStates(UserMapping.MappingState.None, UserMapping.SynchStatus.None, UserMapping.SynchStatus.PendingFull,
            "ConnectUserMap");
      }

      // Logged whether or not the credentials were accepted, which keeps the importer's full reply
      // available for diagnosis.
      LOG.logInfo("Response from Connect import request: " + response);
    }
    catch (Exception e)
    {
      // Reached for transport errors, a bad URL, or failures in the mapping updates; the collision
      // email is then skipped.
      String msg = "Error performing full synchronization";
      LOG.logError(msg, e);
      throw new SynchronizationException(msg, e, SynchronizationException.ErrorKey.Other);
    }
    
    // Runs before the credentials check, so the collision report goes out even when the importer
    // rejected the login.
    sendMappingKeyCollisionEmail(dupUsers, data);
    
    // The invalid-credentials error is raised only after the email, giving it its own ErrorKey,
    // distinct from Other.
    if (response.contains(INVALID_CREDENTIALS_RESPONSE))
    {
      throw new SynchronizationException(SynchronizationException.ErrorKey.InvalidCredentials);
    }
  }

  /**
   * Each field is written with an update-or-insert, so saving works both for first-time setup and
   * for later edits.
   */
  @Override
  public void saveSynchronizationData(ConnectSynchronizationData info) throws PersistenceException, ValidationException
  {
    smartPersistToRegistry(ConnectSynchronizationData.getInstitutionSisCodeKey(), info.getInstitutionSisCode());
    smartPersistToRegistry(ConnectSynchronizationData.getConnectUserNameKey(), info.getConnectUserName());
    smartPersistToRegistry(ConnectSynchronizationData.getMappingKeyFieldKey(), info.getMappingKeyField());
    smartPersistToRegistry(ConnectSynchronizationData.getSmsPhoneFieldKey(), info.getSmsPhoneField());
    smartPersistToRegistry(ConnectSynchronizationData.getT2vPhoneFieldKey(), info.getT2vPhoneField());
    // Stored as text so getSynchronizationData can rebuild it with DbUtil.stringToCalendar.
    smartPersistToRegistry(ConnectSynchronizationData.getLastSynchronzationDateKey(),
        DbUtil.calendarToString(info.getLastSynchronzationDate()));
  }

  /**
   * Each key is deleted on its own and missing keys are skipped, so partly saved settings can
   * still be removed and a second call does nothing.
   */
  @Override
  public void deleteSynchronizationData() throws PersistenceException
  {
    String[] keys = { ConnectSynchronizationData.getInstitutionSisCodeKey(),
        ConnectSynchronizationData.getConnectUserNameKey(), ConnectSynchronizationData.getMappingKeyFieldKey(),
        ConnectSynchronizationData.getSmsPhoneFieldKey(), ConnectSynchronizationData.getT2vPhoneFieldKey(),
        ConnectSynchronizationData.getLastSynchronzationDateKey() };

    SystemRegistryEntryDbPersister persister = SystemRegistryEntryDbPersister.Default.getInstance();
    for (String key : keys)
    {
      try
      {
        persister.deleteByKey(key);
      }
      catch (KeyNotFoundException knfe)
      {
        // ignore
      }
    }
  }

  /**
   * builds request data including header and all user entries
   */
  static String buildImportFile(ConnectSynchronizationData synchronizationData)
  {
    // The body is five plain form fields (user name, password, contact type, preserve flag,
    // submit) followed by a file part holding the CSV.
    StringBuilder buf = new StringBuilder();

    // add post header
    buf.append(POST_BOUNDARY).append(EOL);
    buf.append(DISPOSITION_PREFIX).append("\"fNTIUser\"").append(EOL).append(EOL);
    buf.append(synchronizationData.getConnectUserName()).append(EOL);
    buf.append(POST_BOUNDARY).append(EOL);
    buf.append(DISPOSITION_PREFIX).append("\"fNTIPass\"").append(EOL).append(EOL);
    buf.append(synchronizationData.getConnectUserPassword()).append(EOL);
    buf.append(POST_BOUNDARY).append(EOL);
    buf.append(DISPOSITION_PREFIX).append("\"fContactType\"").append(EOL).append(EOL);
    buf.append("student").append(EOL);
    buf.append(POST_BOUNDARY).append(EOL);
    buf.append(DISPOSITION_PREFIX).append("\"fPreserveData\"").append(EOL).append(EOL);
    buf.append("1").append(EOL);
    buf.append(POST_BOUNDARY).append(EOL);
    buf.append(DISPOSITION_PREFIX).append("\"fSubmit\"").append(EOL).append(EOL);
    buf.append("1").append(EOL);
    buf.append(POST_BOUNDARY).append(EOL);
    // The CSV rows form the content of this file part; the importer sees them as an uploaded text
    // file.
    buf.append(DISPOSITION_PREFIX).append("\"fFile\"; filename=\"upload.txt\"").append(EOL);
    buf.append("Content-Type: text/plain").append(EOL).append(EOL);

    // The Institution column appears only when an SIS code is set; the matching check per row
    // keeps headers and values aligned.
    if (synchronizationData.getInstitutionSisCode() != null)
      buf.append("Institution,");
    // Nine columns follow, matching the nine entries in each row's params array.
    buf.append("LastName,FirstName,contacttype,SmsPhone,PrimaryPhone,EmailAddress,ReferenceCode,Terminate,Group");
    buf.append(EOL);

    // get user mappings for records that need to be processed and add to buffer (send to import program)
    List<UserMapping> connectMappings = UserMappingManagerFactory.getInstance().getUserMappings(VALID_IMPORT_STATES,
        UserMapping.SynchStatus.PendingFull, "ConnectUserMap");

    try
    {
      // One group identifier is shared by every row; if it cannot be fetched, the whole build
      // fails with SmsRuntimeException.
      String groupName = ConnectUtils.getWsClientProxyTool().getProxyTool().getOurGuid();
      String defaultPhoneNumber = ConnectUtils.getConnectProperties().getProperty("connect.default.phone.number");
      for (UserMapping mapping : connectMappings)
      {
        // Remembers where this row begins so a failure part-way through can roll the buffer back.
        int rowStart = buf.length();
        try
        {
          User user = UserDbLoader.Default.getInstance().loadById(mapping.getUserId());

          if(synchronizationData.getInstitutionSisCode() != null)
            buf.append(synchronizationData.getInstitutionSisCode() + ",");

          String smsPhoneNumber = null;
          String primaryPhoneNumber = null;
          String email = user.getEmailAddress();

          // grab the user attribute configured for the sms phone
          if (synchronizationData.getSmsPhoneField() != null)
          {
            // The configured field name is used as a bean property after lowercasing its first
            // letter, e.g. "XyzPhone" is read as property "xyzPhone".
            smsPhoneNumber = BeanUtils.getProperty(user, StringUtils.uncapitalize(synchronizationData.getSmsPhoneField()));
            // A blank attribute is replaced by the configured default number; otherwise the number
            // may gain a country-code prefix.
            smsPhoneNumber = StringUtil.isEmpty(smsPhoneNumber) ? defaultPhoneNumber : formatPhoneNumber(smsPhoneNumber);
          }

          // grab the user attribute configured for the text2voice phone
          if (synchronizationData.getT2vPhoneField() != null)
          {
            primaryPhoneNumber = BeanUtils.getProperty(user, StringUtils.uncapitalize(synchronizationData.getT2vPhoneField()));
            primaryPhoneNumber = StringUtil.isEmpty(primaryPhoneNumber) ? defaultPhoneNumber : formatPhoneNumber(primaryPhoneNumber);
          }
          
          if (email == null)
            email = "";
          
          // Only the names and email go through csvField; the phone numbers, mapping key,
          // terminate flag and group are joined as they are.
          Object[] params = { csvField(user.getFamilyName()), csvField(user.getGivenName()), "Student", smsPhoneNumber, primaryPhoneNumber, csvField(email),
              mapping.getMappingKey(), mapping.getMappingState() == UserMapping.MappingState.Deleted ? "Y" : "", groupName };
          buf.append(StringUtil.join(params, ","));
          buf.append(EOL);
        }
        catch (Exception e)
        {
          // can't find user for record, exception while building line, etc
          LOG.logWarning("Error generating Connect import entry for user " + mapping.getUserId(), e);
          // Cuts away anything already appended for this user, such as the institution code, so a
          // failed user leaves no partial row and the loop continues.
          buf.setLength(rowStart);
        }
      }

      // add post terminator
      buf.append(EOL);
      // The closing delimiter is the boundary followed by "--", marking the end of the multipart
      // body.
      buf.append(POST_BOUNDARY).append("--");
      buf.append(EOL);
      return buf.toString();
    }
    catch (SmsInitializeSendException e)
    {
      String msg = "Could not get group name for initial synchronization";
      LOG.logError(msg, e);
      throw new SmsRuntimeException(msg, e);
    }
  }

  /**
   * Returns the input unchanged when parseIntlNumber finds no country code; otherwise sends code
   * and remaining digits joined by "&".
   */
  private static String formatPhoneNumber(String number)
  {
    String[] parsedNumber = PhoneNumberUtil.parseIntlNumber(number);
    String countryCode = parsedNumber[0];
    if (StringUtil.notEmpty(countryCode))
    {
      return countryCode + COUNTRY_CODE_DELIM + parsedNumber[1];
    }
    else
    {
      return number;
    }
  }

  /**
   * Quotes a value only if it has a comma, quote, CR or LF, doubling inner quotes, e.g. say "hi"
   * becomes "say ""hi""" with outer quotes added; null is returned as null.
   */
  private static String csvField(String value)
  {
    if (value == null || (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\r') < 0 && value.indexOf('\n') < 0))
    {
      return value;
    }
    return "\"" + value.replace("\"", "\"\"") + "\"";
  }

  // Reads all of the data from an input stream reader and returns it in a
  // single String
  private static String drainReader(Reader reader) throws IOException
  {
    // Reads 1024-character chunks until read returns -1, appending only the count actually read
    // each time.
    StringBuilder buffer = new StringBuilder();
    char[] buf = new char[1024];
    int count;
    while ((count = reader.read(buf)) >= 0)
      buffer.append(buf, 0, count);
    return buffer.toString();
  }

  /**
   * Sends the prepared body as a POST and returns the whole response as text; every failure
   * surfaces as a plain Exception.
   */
  private static String postImportRequest(String importData, URL importUrl) throws Exception
  {
    HttpURLConnection urlc = null;
    try
    {
      urlc = (HttpURLConnection) importUrl.openConnection();
      urlc.setRequestMethod("POST");
      urlc.setDoOutput(true);
      urlc.setDoInput(true);
      urlc.setUseCaches(false);
      urlc.setAllowUserInteraction(false);
      // Dropping the first two dashes makes each delimiter line in the body equal to "--" plus the
      // advertised boundary, as multipart parsing expects.
      urlc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + POST_BOUNDARY.substring("--".length()));
      urlc.setRequestProperty("Accept", "*/*");
      urlc.setRequestProperty("Connection", "Keep-Alive");
      urlc.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; Win32; WinHttp.WinHttpRequest.5)");

      DataOutputStream writer = null;
      try
      {
        // The whole body must be written and the stream closed before getInputStream is called,
        // because reading the response completes the request.
        writer = new DataOutputStream(urlc.getOutputStream());
        // The data is encoded as UTF-8, so characters outside the eight-bit range arrive as written.
        writer.write(importData.getBytes("UTF-8"));
        // Flushing here ensures every byte reaches the connection before the finally block closes
        // the stream.
        writer.flush();
      }
      catch (IOException e)
      {
        throw new Exception("IOException while posting data", e);
      }
      finally
      {
        // Runs on both success and failure, so the output stream is never left open before the
        // response is read.
        IOUtil.silentClose(writer);
      }

      Reader reader = null;
      try
      {
        // No charset is given, so the response is decoded with the platform default charset.
        reader = new InputStreamReader(urlc.getInputStream());
        String response = drainReader(reader);
        // Closed here on the normal path; the finally block's silent close then has nothing left
        // to do.
        reader.close();
        return response;
      }
      catch (IOException e)
      {
        throw new Exception("IOException while reading response", e);
      }
      finally
      {
        IOUtil.silentClose(reader);
      }
    }
    catch (IOException e)
    {
      // Catches IOExceptions thrown outside the inner blocks, such as from openConnection or
      // setRequestMethod; only the exception's text goes into the message, not the exception as a
      // cause.
      throw new Exception("Connection error (is server running at " + importUrl + " ?): " + e);
    }
    finally
    {
      // Disconnects on every path, including when opening the connection failed after urlc was
      // assigned.
      if (urlc != null)
        urlc.disconnect();
    }
  }

  /**
   * Update-or-insert for one registry key: it loads and overwrites an existing entry, or creates
   * one when the key is absent, then persists either way.
   */
  private void smartPersistToRegistry(String registryKey, String valueToPersistToKey) throws PersistenceException,
      ValidationException
  {
    // if one already exists, update value, otherwise create a new one and persist
    SystemRegistryEntryDbLoader loader = SystemRegistryEntryDbLoader.Default.getInstance();
    SystemRegistryEntryDbPersister persister = SystemRegistryEntryDbPersister.Default.getInstance();
    SystemRegistryEntry syncConfigEntry = null;

    try
    {
      syncConfigEntry = loader.loadByKey(registryKey);
      syncConfigEntry.setValue(valueToPersistToKey);
    }
    catch (KeyNotFoundException knfe)
    {
      // A missing key is the only case that creates a new entry; any other persistence error
      // propagates to the caller.
      syncConfigEntry = new SystemRegistryEntry(registryKey, valueToPersistToKey);
    }

    persister.persist(syncConfigEntry);
  }

  /**
   * Sends an email notification to the requesting user (or the system admin designate) when a system
   * contains users whose shortened mapping keys cause potential collisions.  The email will contain a
   * listing of all users, along with the truncated portion of their mapping key.
   */
  private static void sendMappingKeyCollisionEmail(List<User> users, ConnectSynchronizationData synchData)
  {
    // don't do anything if there are no users to report 
    if(CollectionUtils.isEmpty(users))
      return;
    
    // Every failure while building or sending the email is logged and swallowed, so the report can
    // never fail the synchronization.
    try
    {
      BbResourceBundle bundle;

      bundle = BundleManagerFactory.getInstance().getBundle("admin");

      StringBuilder body = new StringBuilder();
      String subject = bundle.getString("connect.contact.sync.email.subject");

      // generate mail body..
      body.append(bundle.getString("connect.contact.sync.email.header", synchData.getMappingKeyField()));
      body.append("<ul>");
      // Tracks the previous user's truncated key; only consecutive users are grouped, so keys A,
      // A, B give one list of two items and a second list of one.
      String tempKey = "";
      
      for(User user : users)
      {
        // Element 0 is the truncated mapping key used for grouping; element 1 is the cut-off tail
        // shown in the message.
        String[] mappingKeyArr = ConnectUtils.getTruncatedConnectMappingKeyArray(null, user, synchData);
        
        String mappingkey = mappingKeyArr[0];
        String tail = mappingKeyArr[1];
        
        if (StringUtil.isEmpty(tempKey))
        {
          tempKey = mappingkey;
        }
        else if (!tempKey.equals(mappingkey))
        {
          // close bulleted list and reopen to determine collision "groupings"
          body.append("</ul><ul>");
          tempKey = mappingkey;
        }
        
        // Positional arguments for the body message: user name, mapping key field, truncated key,
        // tail.
        String[] args = { user.getUserName(), synchData.getMappingKeyField(), mappingkey, tail };
        body.append("<li>");
        body.append(bundle.getString("connect.contact.sync.email.body", args));
        body.append("</li>");        
      }
      
      // done with user list, close out bullet list
      body.append("</ul>");
      body.append(bundle.getString("connect.contact.sync.email.footer"));
      
      // done with mail body

      BbMail bmail = BbMailManagerFactory.getInstance().createMessage();
      
      // Set address of Administrator
      InternetAddress admin = EmailUserLoaderUtil.loadSystemAdminDesignateInternetAddress();
      
      //Set address of Recipient (the person who requested Full Sync)
      Context context = ContextManagerFactory.getInstance().getContext();
      // The recipient is the user in the current request context, meaning the person who started
      // the full synchronization.
      String recipientEmail = context.getUser().getEmailAddress();
      
      
      // fall back to the system admin address when the requester has none
      if(StringUtil.isEmpty(recipientEmail))
      {
        String warning = "User [" + context.getUser().getUserName() + "] does not have an email address. Attempting to use system admin address.";
        LOG.logWarning(warning);
        // Falls back to the system admin designate's address so the report still has a recipient.
        bmail.setTo(admin.getAddress());
      }
      else
      {
        bmail.setTo(recipientEmail);
      }
      
      // The admin designate is always the sender, whoever receives the message.
      bmail.setFrom(admin);
      bmail.setSubject(subject);
      bmail.setBody(body.toString());

      bmail.send();
    }
    catch (Exception e)
    {
      String msg = "An unexpected error occurred while attempting to send an email notification to the system administrator regarding the users in the system that have mapping key collisions.";
      LOG.logError(msg, e);
    }
  }
  
  /**
   * Unregisters the user map when present, then deletes every stored setting; deleting settings
   * ignores keys that are already gone.
   */
  @Override
  public void cleanupAllConnectData() throws PersistenceException
  {
    UserMappingManager umm = UserMappingManagerFactory.getInstance();
    // remove user mapping map, if exists
    if (umm.mapExists("ConnectUserMap"))
      umm.unregisterMap("ConnectUserMap");

    deleteSynchronizationData();
  }
}
