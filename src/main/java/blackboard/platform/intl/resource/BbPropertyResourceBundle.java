package blackboard.platform.intl.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * This offers the same functionality as the PropertyResourceBundle but it offers a method
 * to load multiple files at one time and the utility method to return the key when you
 * have the value [getKey] though the value should be unique for the bundle.
 * 
 * 
 */
public class BbPropertyResourceBundle extends ResourceBundle
{

  /**
   * Create an empty resource bundle.
   */
  public BbPropertyResourceBundle()
  {
  }
  
  /**
   * Load a resource bundle.
   * 
   * @param is The stream with the bundle contents.
   * @throws IOException If unable to read the resource file.
   */
  public BbPropertyResourceBundle(final InputStream is) throws IOException
  {
    // The stream is read but not closed here; the caller owns it.
    _internalMap.load(is);
  }

  /**
   * @param key The key to look up.
   * @return The value for the key.
   */
  public Object handleGetObject(String key)
  {
    Object obj = _internalMap.get(key);

    return obj;
  }

  /**
   * Adds additional properties to the internal map.
   * 
   * @param is The stream with the additional bundle contents.
   * @throws IOException If unable to read the stream.
   */
  public void addBundle(final InputStream is) throws IOException
  {
     // Keys loaded later replace earlier values with the same key.
     _internalMap.load(is);
  }

  public Enumeration<String> getKeys()
  {
    Enumeration<String> result = null;
    
    // get the local keys
    final Enumeration myKeys = _internalMap.keys();
    // get the parent keys
    if(parent != null)
    {
      final Enumeration<String> parentKeys = parent.getKeys();
      
      // local keys first, then parent keys not overridden locally
      result = new Enumeration<String>() {
        public boolean hasMoreElements()
        {
          // The first call to nextElement returns the initial null and loads the first key into
          // temp.
          if(temp == null)
            this.nextElement();          
          return temp != null;
        }

        public String nextElement()
        {
          String returnVal = temp;
          if(myKeys.hasMoreElements())
          {
            temp = (String)myKeys.nextElement();
          }
          else
          {
            temp = null;
            // Parent keys already present locally are skipped so each key is returned once.
            while(temp == null && parentKeys.hasMoreElements())
            {
              
              temp = (String)parentKeys.nextElement();
              if(_internalMap.containsKey(temp))
                temp = null;
            }
          }
          return returnVal;
        }
        
        String temp = null;
      };
      
    }    
    else
      result = myKeys;
    
    return result;
  }
  
  public String getKey(String value)
  {    
    // Looks up by value; if several keys share the value, which one is returned depends on
    // BbProperties.
    String key = _internalMap.getKey(value);
    if(key == null)
      return value;
    return key;
  }


  public static void main(String[] args) throws Exception
  {
    // Reads a fixed Windows path and never closes the stream; it only prints every key and value.
    File test = new File("c:\\java_utils.properties");
    BbPropertyResourceBundle bundle = new BbPropertyResourceBundle(new FileInputStream(test));
    Enumeration<String> keys = bundle.getKeys();
    while(keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      System.out.println("key : " + key + " | value = " + bundle.getString(key));
    }

  }

  private BbProperties _internalMap = new BbProperties();

}
