package blackboard.platform.plugin;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Utility class used to verify the validity of the signatures on the jar files.
 * <p>
 */
public class JarFileSignatureValidator
{
  /**
   * The factory.
   * <p>
   */
  public static IFactory<JarFileSignatureValidator> Factory = SingletonFactory.getFactory(JarFileSignatureValidator.class);

  /**
   * The CA Certificate.
   * <p>
   */
  private X509Certificate[] _trustedCaCerts;
  
  /**
   * Holds no CA certificate yet; one is loaded on the first verification call.
   */
  public JarFileSignatureValidator()
  {
    super();
  }
  
  /**
   * Verifies that the specified jar file was signed by an acceptable signer
   * using a specific CA Certificate.
   * 
   * @param jf
   *            The java.util.jar.JarFile object representing the jar file of interest
   * @param certFile
   *            The CA Certificate File.
   */
  public void verifySingleJarFile(JarFile jf, File certFile)
     throws IOException, CertificateException
  {
    // The certFile is read only when no CA certificate is set yet. Once one is set, later calls
    // keep it and ignore their certFile.
    if (null == _trustedCaCerts)
    {
      setTrustedCaCert(certFile);
    }
    verifySingleJarFile(jf);
  }
  
  /**
   * Set this validator's trusted CA Certificate, given a CA certificate file.
   * 
   * @param certFile
   *            The CA Certificate file.
   */
  private void setTrustedCaCert(File certFile)
    throws CertificateException, IOException
  {
    X509Certificate cert;
    InputStream inStream = null;
    try
    {
      // The stream is closed in the finally block even when parsing fails. The array slot is
      // assigned only after a successful parse.
      inStream = new FileInputStream(certFile); 
      CertificateFactory cf = CertificateFactory.getInstance ("X.509");
      cert = (X509Certificate) cf.generateCertificate (inStream);
    }
    finally
    {
      IOUtil.silentClose(inStream);
    }
    // The array always has exactly one slot, and each call overwrites slot 0. It is made only
    // after a successful parse, so a missing certificate file leaves no empty slot behind.
    if (null == _trustedCaCerts)
    {
      _trustedCaCerts = new X509Certificate[1];
    }
    _trustedCaCerts[0] = cert;
  }  
  
  /**
   * Verifies that the specified jar file was signed by an acceptable signer.
   * If no CA Certificate has been set, the one at
   * config/internal/Bb-ThawteCertificate.cer under the Blackboard directory is used.
   * 
   * @param jf
   *            The java.util.jar.JarFile object representing the jar file of interest
   */
  public void verifySingleJarFile(JarFile jf)
     throws IOException, CertificateException
  {

    // If no CA certificate has been set, assume that the
    // default CA Certificate is to be used.
    if (null == _trustedCaCerts)
    {
      // The default certificate path is resolved against the Blackboard directory from the
      // configuration service.
      ConfigurationService configService = ConfigurationServiceFactory.getInstance();
      File bbDir = configService.getBlackboardDir();
      File certFile = new File(bbDir, "config/internal/Bb-ThawteCertificate.cer");
      setTrustedCaCert(certFile);
    }

    // Verify that the jar file is signed.
    if (null == jf.getManifest())
    {
      // A jar with no manifest is rejected before any entry is read.
      throw new java.lang.SecurityException(jf.getName() + " is not signed!");
    }

    // buffer to use for reading the entries of the jar file
    List<JarEntry> entries = new Vector<JarEntry>();
    // A single buffer is shared by every entry. Its contents are thrown away, because reading is
    // done only for its side effect.
    byte[] buffer = new byte[8192];

    // Check all entries in the jar file, making sure that all entries are signed,
    // and really when you get down to it, making sure that all of the non-META-INF
    // entries are signed.
    Enumeration<JarEntry> entryEnum = jf.entries();
    while (entryEnum.hasMoreElements())
    {
      JarEntry je = entryEnum.nextElement();
      entries.add(je);

      // Need to read each file in order to trigger and check the digital
      // signature of the file.
      InputStream is = jf.getInputStream(je);
      // A JarFile entry reports its certificates only after its stream has been read to the end.
      // Without this loop, every entry would look unsigned.
      while (-1 != is.read(buffer, 0, buffer.length))
      {
      }
      is.close();
    }

    // The jar file needs to be closed.
    jf.close();

    // Iterate over the entries in order to validate the signature of every entry individually.
    for (JarEntry entry : entries)
    {
      // Directory entries carry no content and no signature, so they are skipped.
      if (entry.isDirectory())
      {
        continue;
      }
      Certificate[] certs = entry.getCertificates();
      if ((null == certs) || (0 == certs.length))
      {
        // Unsigned entries are only allowed under META-INF.
        if (!entry.getName().startsWith("META-INF"))
        {
          throw new java.lang.SecurityException(jf.getName() + " has unsigned class files (" + entry.getName() + ")");
        }
      }
      else
      {
        // The signing certificate of at least one signer of this entry must be trusted.
        boolean isSignedCorrectly = false;
        for (CodeSigner signer : entry.getCodeSigners())
        {
          Certificate cert = signer.getSignerCertPath().getCertificates().get(0);
          // Non-X.509 signer certificates fail this cast with a ClassCastException.
          if (isTrusted((X509Certificate) cert, _trustedCaCerts))
          {
            isSignedCorrectly = true;
            break;
          }
        }
        if (!isSignedCorrectly)
        {
          throw new java.lang.SecurityException(jf.getName() + " is not signed by a trusted signer!");
        }
      }
    }
  }

  /**
   * This method should only be used by this class.
   * <p>
   * 
   * @param cert the certificate to check
   * @param trustedCaCerts the trusted CA certificates
   * @return true if the certificate is one of the trusted certificates or was signed by one of them
   */
  private boolean isTrusted(X509Certificate cert, X509Certificate[] trustedCaCerts)
  {
    // first check the direct case:
    for (X509Certificate trustedCaCert : trustedCaCerts)
    {
      // Direct trust needs both a matching subject and an equal certificate.
      if (cert.getSubjectDN().equals(trustedCaCert.getSubjectDN()) && cert.equals(trustedCaCert))
      {
        return true;
      }
    }

    // now check the indirect case:
    for (X509Certificate trustedCaCert : trustedCaCerts)
    {
      // Only one level is checked: the signer must be issued by a trusted CA, not by an
      // intermediate.
      if (cert.getIssuerDN().equals(trustedCaCert.getSubjectDN()))
      {
        try
        {
          // A failed signature check throws. It is swallowed so that another trusted CA with the
          // same subject can still match.
          cert.verify(trustedCaCert.getPublicKey());
          return true;
        }
        catch (Exception e)
        {
          // verification didn't work, but keep checking
        }
      }
    }
    return false;
  }
}
