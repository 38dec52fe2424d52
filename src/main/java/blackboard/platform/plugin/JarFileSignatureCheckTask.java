/*
 * Ant task that fails the build unless a jar verifies against a given certificate file. execute
 * first checks that both files were set and exist, then passes the jar and certificate to
 * JarFileSignatureValidator.verifySingleJarFile. A certificate or security failure becomes a build
 * error that asks for the jar to be signed. An IO failure becomes a build error that wraps the
 * cause.
 */
package blackboard.platform.plugin;

import blackboard.util.PlatformUtil;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.jar.JarFile;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class JarFileSignatureCheckTask extends Task
{
  private File _jarFile = null;
  private File _certFile = null;
  /**
   * When true, a successful check logs nothing; only false logs the validly signed message.
   */
  private boolean _quiet = true;  // default to being quiet on success


  public JarFileSignatureCheckTask()
  {
    super();
  }

  
  public void setJarFile(String jarFile)
  {
    _jarFile = new File(jarFile);
  }

  public void setCertFile(String certFile)
  {
    _certFile = new File(certFile);
  }
  
  public void setQuiet(Boolean quiet)
  {
    _quiet = quiet;
  }

  public void execute() throws BuildException
  {
    checkConfiguration();
    
    String unsignedMsg =
      "File is not signed; please use \"build sign-jar\" to sign it:" + PlatformUtil.EOL() +
      "- " + _jarFile;
    
    try
    {
      JarFileSignatureValidator.Factory.getInstance().verifySingleJarFile(new JarFile(_jarFile), _certFile);
      if (!_quiet) log("Validly signed jar: " + _jarFile);
    }
    catch (CertificateException ce)
    {
      log(ce, Project.MSG_ERR);
      throw new BuildException(unsignedMsg);
    }
    catch (SecurityException se)
    {
      log(se, Project.MSG_ERR);
      throw new BuildException(unsignedMsg);
    }
    catch (IOException e)
    {
      log(e, Project.MSG_ERR);
      throw new BuildException("Error checking certificate for " + _jarFile, e);
    }
  }

  protected void checkConfiguration() throws BuildException
  {
    // Missing or nonexistent files stop the task before any signature work, with the offending
    // path, or null, in the message.
    if (null == _jarFile || !_jarFile.exists())
    {
      throw new BuildException("No valid jar file specified (" + _jarFile + ")");
    }
    
    if (null == _certFile || !_certFile.exists())
    {
      throw new BuildException("No valid certificate specified (" + _certFile + ")");
    }
  }
}
