package blackboard.platform.reporting.service;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

/**
 * Special exception that is thrown when a import is not valid.
 * 
 *
 */
public class ImportValidationException
  extends Exception {
  
  /**
   * The key is a resource key in the "reporting" bundle, not display text; getMessage returns the
   * raw key, while getLocalizedMessage looks up the text.
   */
  private String _key;
  String[] _args = null;
  
  /**
   * Constructor.
   * 
   * @param key
   */
  public ImportValidationException(String key) {
    super(key);
    _key = key;
  }

  /**
   * Constructor.
   * 
   * @param key
   * @param args
   */
  public ImportValidationException(String key, String ... args) {
    // Arguments are kept for substitution into the localized message; when args is null the plain
    // lookup is used.
    this(key);
    _args = args;
  }
  
  /**
   * Constructor.
   * 
   * @param key
   * @param t
   */
  public ImportValidationException(String key, Throwable t) {
    super(key, t);
    _key = key;
  }

  @Override
  public String getLocalizedMessage() {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
    if (_args != null) return bundle.getString(_key, _args);
    
    return bundle.getString(_key);
  }
}
