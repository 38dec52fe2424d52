package blackboard.util;

import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.impl.EpackPackageCryptor;
import blackboard.util.impl.VistaArchivePackageCryptor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/***
 * <p>
 * Abstract class for all cryptor variants.  This implementation provides the encrypt(),
 * decrypt() and getDecryptedInputStream() methods. Implementers
 * | users of this class should wrap |encrypt or |decrypt calls in try / catch blocks to catch
 * GeneralSecurityExceptions that may be generated when problems are encountered during the
 * encryption and decryption process.
 */
public abstract class PackageCryptor {
  private static final String ALGORITHM = "Blowfish";
  private static final String TRANSFORM = "Blowfish/CBC/PKCS5Padding";
  
  public enum Type{
    VISTA_ARCHIVE, WEBCT_EPACK;
  }

  protected PackageCryptor() { }

  /**
   * Return the cryptor implementation
   */
  public static final PackageCryptor getInstance(Type type) {
    switch (type) {
      case VISTA_ARCHIVE:
        return new VistaArchivePackageCryptor();
      case WEBCT_EPACK:
        return new EpackPackageCryptor();
      default: throw new IllegalArgumentException("Unrecognized type");
    }
  }

  /***
   * Gets the key for encrypting and decrypting.
   * @return the key
   */
  protected abstract String getKey();
  
	/**
	 * Decrypts <code>fileToDecrypt</code> to <code>targetFile</code>. If
	 * <code>targetFile</code> already exists it will be overwritten.
	 * 
	 * @param fileToDecrypt
	 * @param targetFile
	 * @throws GeneralSecurityException
	 *             if there were any issues decrypting the contents of the file
	 */
  public void decrypt(File fileToDecrypt, File targetFile)
      throws GeneralSecurityException 
  {
    InputStream is = null;

    try {
      is = new BufferedInputStream(new FileInputStream(fileToDecrypt));

      is = getDecryptedInputStream(is);

      FileUtil.writeStreamToFile(is, targetFile);
    
    }catch (IOException ioe){
  
      throw new GeneralSecurityException(ioe);
    
    }finally {
      if (is != null){
        try { is.close(); }catch (IOException ioe){ }
      }
    }
  }
	
	/**
	 * Encrypts <code>fileToEncrypt</code> to <code>targetFile</code>. If
	 * <code>targetFile</code> already exists it will be overwritten.
	 * 
	 * @param fileToEncrypt
	 * @param targetFile
	 * @throws GeneralSecurityException
	 *             if there were any issues encrypting the contents of the file
	 */
  public void encrypt(File fileToEncrypt, File targetFile)
      throws GeneralSecurityException 
  {
    InputStream is = null;

    try {
      is = new BufferedInputStream(new FileInputStream(fileToEncrypt));

      is = getEncryptedInputStream(is);

      FileUtil.writeStreamToFile(is, targetFile);
      
      
    }catch (IOException ioe){
      
      throw new GeneralSecurityException(ioe);
    
    }finally {
      if (is != null){
        try { is.close(); }catch (IOException ioe){ }
      }
    }
  }

	/**
	 * Implementation to return an input stream so simple decryption can be performed. 
	 * @param in the target input stream over the encrypted source data needing decryption
	 * @return the streaming object instance corresponding to the decrypted input data
	 * @throws GeneralSecurityException when there was a problem generating the stream
	 */
  public InputStream getDecryptedInputStream(InputStream in) 
  	throws GeneralSecurityException 
  {
    try {
      SecretKeySpec skeySpec = new SecretKeySpec(getKey().getBytes("UTF8"),
          ALGORITHM);
      Cipher cipher = Cipher.getInstance(TRANSFORM);
      cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
          new byte[8]));

      return new CipherInputStream(in, cipher);
    
    }catch (Exception e){
    	String message = BundleManagerFactory.getInstance().getBundle("platform").
    		getString("decryption.clientmsg.decrypt.input.stream.error");
    	throw new GeneralSecurityException(message, e);
    }
  }

	/**
	 * Implementation to return an input stream so simple encryption can be performed. 
	 * @param in the target input stream over the clear source data needing encryption
	 * @return the streaming object instance corresponding to the encrypted input data
	 * @throws GeneralSecurityException when there was a problem generating the stream
	 */
  private InputStream getEncryptedInputStream(InputStream in)
  	 throws GeneralSecurityException 
  {
    try {
      SecretKeySpec skeySpec = new SecretKeySpec(getKey().getBytes("UTF8"),
          ALGORITHM);
      Cipher cipher = Cipher.getInstance(TRANSFORM);
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(
          new byte[8]));

      return new CipherInputStream(in, cipher);
    
    }catch (Exception e) {
      String message = BundleManagerFactory.getInstance().getBundle("platform").
    		getString("encryption.clientmsg.encrypt.input.stream.error");
      throw new GeneralSecurityException(message, e);
    }
  }
}
