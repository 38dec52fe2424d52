package blackboard.platform.plugin;

import java.util.StringTokenizer;

/**
 * <code>Version</code> class parses and compares version identification strings.
 *
 * The version ID will be the following format with major and minor values required
 * but the patch and build values are optional:
 * 
 *       "major.minor[.patch[.build]]"
 *
 * All parts are int values; a missing patch or build is stored as -1.
 * 
 *
 */  
public class Version {
  int _major;
  int _minor;
  int _patch;
  int _build;
  
  public final static int GREATER_THAN = 1;
  public final static int LESS_THAN = -1;
  public final static int EQUALS = 0;
  /**
   * Marks a missing part; since it equals -1, an explicit -1 part cannot be told apart from a
   * missing one.
   */
  public final static int UNDEFINED = -1;
  
  public final static String DELIMITER = ".";
  
  /**
   * Creates a new <code>Version</code> instance.
   *
   * @param maj	major value
   * @param min	minor value
   * @param p	patch value - pass -1 if not used
   */
  public Version(int maj, int min, int p) {
    this(maj,min,p,-1);
  }
  
  /**
   * Creates a new <code>Version</code> instance.
   *
   * @param maj	major value
   * @param min	minor value
   * @param p	patch value - pass -1 if not used
   * @param b 	build value - pass -1 if not used
   */
  public Version(int maj, int min, int p, int b) { 
    _major = maj;
    _minor = min;
    _patch = p;
    _build = b;
  }
  
  /**
   * Get the major number.
   *
   * @return the major number
   */
  public int getMajor() {
    return( _major);
  }
  
  /**
   * Get the minor number.
   *
   * @return the minor number
   */
  public int getMinor() {
    return( _minor);
  }
  
  /**
   * Get the patch value.
   *
   * @return the patch value
   */
  public int getPatch() {
    return( _patch);
  }
  
  /**
   * Get the build number.
   *
   * @return the build number
   */
  public int getBuild() {
    return( _build);
  }
  
  /**
   * Get the string representation of version object.
   *
   * @return a <code>String</code> value
   */
  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();
    
    buf.append( String.valueOf(_major));
    buf.append( DELIMITER);
    buf.append( String.valueOf(_minor));
    
    // A build is printed only when a patch exists, so a version with build but no patch prints as
    // major.minor.
    if( _patch != -1) {
    	buf.append( DELIMITER);
    	buf.append( String.valueOf(_patch));
      
      if( _build != -1) {
      	buf.append( DELIMITER);
      	buf.append( String.valueOf(_build));
      }
    }
    
    return( buf.toString());
  }
  
  /**
   * Compare the given version object with this version object.
   *
   * @param v the version object to compare with
   * @return if this version  is less than, equal to or greater than the given version
   */
  public int compare(Version v) {
    int result;
    
    if( _major == v._major) {
      if( _minor == v._minor) {
        
        // Patches are compared only when both are defined; a missing patch matches any patch, so
        // 1.2 equals 1.2.5.
        if( (_patch != v._patch) && (_patch != -1) && (v._patch != -1) )   { 
          if( _patch < v._patch) {
            result = LESS_THAN;
          } else {
            result = GREATER_THAN;
          }  
        } else {
          
          // Builds also act as wildcards when missing, so 1.2.3 equals 1.2.3.7. Because of this,
          // equality is not transitive.
          if( (_build != v._build) && (_build != -1) && (v._build != -1)) {
            if( _build < v._build) {
              result = LESS_THAN;
            } else {
              result = GREATER_THAN;
            }
          } else {
            result = EQUALS;  // *** Versions are equivalent ***
          }
        }
      } else {  // Minors are NOT EQUAL
          
        if( _minor < v._minor) {
          result = LESS_THAN;

        } else {
          result = GREATER_THAN;
        }
      }
      
    } else { // Major versions are NOT EQUAL
      
      if( _major < v._major) {
        result = LESS_THAN;
        
      } else {
        result = GREATER_THAN;
      }
    }
    
    return( result);
  }
  
  /**
   * Parse the given string and return a <code>Version</code> object.
   *
   * @param version a string with the format: "major.minor[.patch[.build]]"
   * @return a <code>Version</code> object
   * @exception VersionException if an error occurs
   */
  public static Version parse(String version) throws VersionException {
    
    int major = UNDEFINED;
    int minor = UNDEFINED;
    int patch = UNDEFINED;
    int build = UNDEFINED;
    int n = UNDEFINED;
    String tmp;
    int counter = 0;
    
    // Consecutive dots produce no empty tokens, so "1..2" parses as 1.2.
    StringTokenizer tok = new StringTokenizer( version, DELIMITER);
    
    while( tok.hasMoreTokens()) {
      try {
        // The position is counted before parsing, so a non-numeric token still uses up its slot
        // and leaves it undefined; for example "1.x.3" has no minor and throws.
        ++counter;
        tmp = tok.nextToken();
        n = Integer.parseInt(tmp);
        
        // Tokens after the fourth are parsed but ignored.
        switch( counter) {
          case 1:
            major = n;
            break;
            
          case 2:
            minor = n;
            break;
            
          case 3:
            patch = n;
            break;
            
          case 4:
            build = n;
            break;
        }
      } catch( Exception e) {
        // Ignore...
        
      }
    }
    
    // Only major and minor are required; a negative number written as a part is also treated as
    // missing.
    if( (major == -1) || (minor == -1)) {
      // Throw version exception...
      throw( new VersionException());
    }
    
    Version v = new Version( major, minor, patch, build);
    
    return( v);
  }
}
