package blackboard.platform.listmanager;

import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.platform.listmanager.service.EMailMLMemberManager;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.listmanager.service.MaterializedListManager;
import blackboard.platform.listmanager.service.MaterializedListManagerFactory;
import blackboard.platform.listmanager.service.MaterializedListMemberManagerFactory;
import blackboard.platform.listmanager.service.impl.ListDefRecord;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Email list for generating List definitions, materialized lists and
 * their members.  Email lists are created from a file uploaded by
 * a user in a list of email addresses.
 *
 */
public class EMailList extends ListDefinition
{
  /**
   * Member manager key used for every email list, whatever this definition's own type key is.
   */
  public static final String EMAIL_TYPE_KEY = "blackboard.platform.EMailMLMemberManager";
  
  /**
   * Creates an email list from the given list definition record
   */
  public EMailList(ListDefRecord listDefRecord)
  {
    super(listDefRecord);
  }
  
  /**
   * Creates a new materialized list based on the provided email list.
   * @param name
   * @param description
   * @param emails
   * @param con Provides connection if applying this method to an existing transaction.  Pass null if none exists.
   * @return Materialized list
   */
  public MaterializedList materialize(String name, String description, List<String> emails, Connection con)
  {
    MaterializedList mLList = new MaterializedList();
    mLList.setName(name);
    mLList.setDescription(description);
    mLList.setParentListDefinitionId(getId());
    mLList.setTypeKey(getTypeKey());
    // The record points at the new list before the transaction runs, and keeps it even if
    // materializing throws.
    getListDefRecord().setCurrentMaterializedList(mLList);
    try {
      MaterializeEmailListTransaction tx = new MaterializeEmailListTransaction(mLList, emails);
      // A null connection runs in its own transaction; otherwise the work joins the caller's
      // transaction.
      if(null == con)
        ConnectionManager.getDefaultInstance().performTransaction(tx);
      else
        ConnectionManager.getDefaultInstance().performTransaction(tx, con);
    } catch(Exception e)
    {
      throw new ListManagementException("Error materializing list", e);
    }
    return mLList;    
  }
  
  /**
   * Persists the materialized list and creates its email members.
   */
  private class MaterializeEmailListTransaction extends DatabaseTransaction
  {
    private MaterializedList _mList; 
    private List<String> _emails;
    
    public MaterializeEmailListTransaction(MaterializedList mList, List<String> emails)
    {
      super("Materialize Email List");
      _mList = mList;
      _emails = emails;
    }

    @Override
    public void run(Connection con)
    {
      MaterializedListManager mLMgr = MaterializedListManagerFactory.getInstance();
      mLMgr.persist(_mList, con);
      
      // The email member manager is always looked up with the fixed email key, not the
      // definition's type key.
      EMailMLMemberManager mlMemberManager = (EMailMLMemberManager)MaterializedListMemberManagerFactory.getInstance(EMAIL_TYPE_KEY);
      try {
        mlMemberManager.createMembers(
            _mList.getId(),
            _emails,
            con);
      } catch (Exception e) {
        throw new ListManagementException("Error materializing Email list", e);
      }
    }
  }
  
  /**
   * Generate list of email addresses from provided file
   * @param file
   * @return List of strings
   * @throws Exception 
   */
  public static List<String> generateEmailList(File file) throws Exception
  {
    try
    {
      // A first stream is opened only to sniff the byte order mark; the file is then reopened so
      // reading starts from byte zero.
      InputStreamReader testStream = new InputStreamReader(new FileInputStream(file));
      String encoding;
      try
      {
        encoding = getEncoding(testStream);
      }
      finally
      {
        testStream.close();
      }
      
      return getEmailList(new FileInputStream(file), encoding);
      
    }
    catch (IOException e)
    {
      throw new Exception(e);
    }
    
  }
  
  /**
   * Generate list of email addresses from provided stream
   * @param stream
   * @return List of strings
   * @throws Exception 
   */
  public static List<String> generateEmailList(ByteArrayInputStream stream) throws Exception {
    try
    {
      String encoding = getEncoding(new InputStreamReader(stream));
      //reset stream now that we have checked what the encoding is
      stream.reset();
      return getEmailList(stream, encoding);
    }
    catch (IOException e)
    {
      throw new Exception(e);
    }
  }
  
  /**
   * Returns list contained in stream. Each non-empty line is one entry.
   * @param stream
   * @param encoding
   * @return List of strings
   * @throws Exception 
   */
  private static List<String> getEmailList(InputStream stream, String encoding) throws Exception
  {
    try
    {
      List<String> emails = new ArrayList<String>();
      BufferedReader in = null;
      if(encoding==null)
      {
        in = new BufferedReader(new InputStreamReader(stream));
      }
      else
      {
        // Lines are decoded using the charset detected from the byte order mark.
        InputStreamReader encodedStream = new InputStreamReader(stream, encoding);
        //for UTF encodings, skip the BOM by reading the first character
        if(encoding=="UTF-8"||encoding.equals("UTF-16BE")||encoding.equals("UTF-16LE"))
        {
          // Drops the leading byte order mark character so it does not become part of the first
          // address.
          encodedStream.read();
        }
        in = new BufferedReader(encodedStream);
      }
      
      String line;
      while ((line = in.readLine()) != null) {
        
        //ensures we aren't adding blank lines to the list
        if(line.length()>0)
          emails.add(line);
      }
      
      return emails;
  
    } finally {
      // Closes the stream passed in, so callers must not use it again.
      stream.close();
    }
  }
  
  /**
   * Returns the character encoding standard of the input file
   * by looking at the byte order mark (BOM). Since UTF-8 is
   * backwards compatible with ASCII, we will only recognize
   * UTF-8 as the encoding standard when a BOM is detected.
   * 
   * @param testStream
   * @return a string representing the encoding standard
   * @throws Exception 
   */
  private static String getEncoding(InputStreamReader testStream) throws Exception
  {
    String encoding = null;

    char[] bom = new char[3];
    // Reads up to three characters with the platform default charset; a shorter file leaves the
    // rest of the array as zero.
    int result = testStream.read(bom);
    
    // An empty stream has no byte order mark and returns null, meaning the platform default
    // charset.
    if(result != -1)
    {
      // 65279 is U+FEFF, the byte order mark character, here after the default charset decoded it.
      if(bom[0] == 65279) {
        encoding = "UTF-8";
      }
      else if(bom[0] == 65533 & (bom[1] == 65533 & bom[2] == 0))
      {
        encoding = "UTF-16BE";
      }
      else if(bom[0] == 65533 & bom[1] == 65533)
      {
        encoding = "UTF-16LE";
      }
    }
    
    return encoding;
  }
}
