/*
 * Maps arbitrary keys, such as vendor and program names, to UUID-based file names inside a
 * directory, keeping the pairs in key_mapping.txt as UTF-8 "key:name" lines. getActualFile loads
 * the map and looks up a key; with forCreate it generates and saves a name for an unknown key.
 * deleteActualFileMap drops an entry, and getVendorProgramDir chains two lookups to build
 * subDir/vendor/program directories. Every operation re-reads the mapping file, and nothing is
 * kept between calls.
 */
package blackboard.platform.proxytool.dao;

import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtils;
import blackboard.util.UuidFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

// Maps arbitrary keys to generated file names in a directory, using a key mapping file.
public class FileDAOUtil
{
  private static LogService LOG = LogServiceFactory.getInstance();
  private static final String KEY_FILE_MAPPING_FILE = "key_mapping.txt";
  private static final String KEYMAP_DIVIDER = ":";

	private FileDAOUtil() {}
	
	/**
	 * Returns a fresh instance each time; the class holds no per-instance state.
	 */
	public static FileDAOUtil getInstance()
	{
		return new FileDAOUtil();
	}
	
  public Map<String, String> loadKeyMap(File basedir)
  {
    HashMap<String, String> keyMap = new HashMap<String, String>();
    File kmf = new File(basedir, KEY_FILE_MAPPING_FILE);
    if(kmf.exists())
    {
      try
      {
        BufferedReader is = new BufferedReader(new InputStreamReader(new FileInputStream(kmf),"UTF-8"));
        
        String line = null;
        do
        {
          line = is.readLine();
          if(line == null){break;}
          // Splitting at the last colon lets keys contain colons, because stored names never do:
          // "acme:tool:abc" gives key "acme:tool" and name "abc". Lines without a colon are
          // skipped.
          int sep = line.lastIndexOf(KEYMAP_DIVIDER);
          if(sep != -1)
          {
            String key = line.substring(0, sep);
            String value = line.substring(sep + 1);
            keyMap.put(key, value);
          }
        }
        while(line != null);
        is.close();
      }
      catch(IOException e)
      {
        // On a read error the entries gathered so far are still returned, and an absent file
        // yields an empty map.
        LOG.logError("Error reading from file " + kmf.getAbsolutePath(), e);
      }
    }
    return keyMap;
  }
  
  private boolean saveKeyMap(File basedir, Map<String, String> keyMap)
  {
    File kmf = new File(basedir, KEY_FILE_MAPPING_FILE);
    try
    {
      // Rewrites the whole mapping file from the map, one line per entry, in HashMap iteration
      // order.
      BufferedWriter os = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(kmf),"UTF-8"));
      for(Map.Entry<String, String> entry : keyMap.entrySet())
      {
        os.write(entry.getKey() + KEYMAP_DIVIDER + entry.getValue() + "\n");
      }
      os.close();
      return true;
    }
    catch(Exception e)
    {
      LOG.logError("Error writing to file " + kmf.getAbsolutePath(), e);
    }
    return false;
  }
  
  public File getActualFile(File basedir, String key, boolean forCreate)
  {
    Map<String, String> keyMap = loadKeyMap(basedir);
    // Line breaks become spaces because each entry must fit on one line, so "a\nb" and "a b" share
    // one mapping.
    key = key.replace('\r', ' ').replace('\n', ' ');
    String realName = keyMap.get(key);
    // A blank stored name counts as no mapping.
    if(StringUtils.isBlank(realName))
    {
      if(!forCreate)
      {
        return null;
      }
      // Colons in the UUID become underscores so the name never confuses the last-colon split in
      // loadKeyMap.
      realName = UuidFactory.createUuid().replace(KEYMAP_DIVIDER, "_");
      keyMap.put(key, realName);
      saveKeyMap(basedir, keyMap);
    }
    // Only the path is built; creating the file or directory is left to the caller.
    File file = new File(basedir, realName);
    return file;
  }
  
  public boolean deleteActualFileMap(File basedir, String key)
  {
    // Deleting a key that has no mapping reports success without rewriting the file.
    boolean res = true;
    Map<String, String> keyMap = loadKeyMap(basedir);
    key = key.replace('\r', ' ').replace('\n', ' ');
    String realName = keyMap.get(key);
    if(!StringUtils.isBlank(realName))
    {
      keyMap.remove(key);
      res = saveKeyMap(basedir, keyMap);
    }
    return res;
	}	
	
	public File getVendorProgramDir(File baseDir, String subDir, String vendor, String program)
	{
		File proxyDir = new File(baseDir, subDir);
		// Each level returns null if it is missing and cannot be created; the getActualFile calls
		// below cannot return null because forCreate is true.
		if (!proxyDir.exists() && !proxyDir.mkdirs()) return null;

		File vendorDir = getActualFile(proxyDir, vendor, true);
		if (!vendorDir.exists() && !vendorDir.mkdirs()) return null;
		
		File pgmDir = getActualFile(vendorDir, program, true);
		if (!pgmDir.exists() && !pgmDir.mkdirs()) return null;
		
		return pgmDir;
	}	
}
