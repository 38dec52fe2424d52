package blackboard.platform.encryption;

import blackboard.util.ByteArrayAdapter;
import blackboard.util.Hex;
import blackboard.util.StringUtil;

import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class that handles encrypting and decrypting of data.
 * This class uses the algorithm, padding scheme and feedback mode set by its subclass.
 * It works with Basic Java.security APIs.
 * 
 * 
 */
public class GenericCipher
{

  /**
   * Default algorithm
   */
  public static final String DEFAULT_ALGORITHM = "Rijndael";

  /**
   * Default feedback mode 
   */
  public static final String DEFAULT_FEEDBACK_MODE = "ECB";

  /**
   * Default padding scheme 
   */
  public static final String DEFAULT_PADDING_SCHEME = "PKCS5Padding";

  private static final char MASKING_CHAR = 'X';

  private String _algorithm = null;
  
  private String _feedbackMode = null;
  
  private String _paddingScheme = null;

  private Cipher _encryptor = null;
  
  private Cipher _decryptor = null;
  
  private SecretKeySpec _secretKeySpec = null;

  /**
   * Get decrypted key masked except for its last four characters.
   * @param cryptKey
   *          encrypted key whose string representation is hex
   * @return decrypted masked key, or an empty string if the key has fewer than four characters
   * @throws IllegalArgumentException
   * @throws IllegalStateException
   * @throws IllegalBlockSizeException
   * @throws BadPaddingException
   */
  public String getMaskedDecryptedKey(String cryptKey) throws IllegalArgumentException,
      IllegalStateException, IllegalBlockSizeException, BadPaddingException
  {
    StringBuffer keyBuf = null;
    String decryptedKey = getDecryptedKey(cryptKey);
    // leave only the last four characters unmasked
    int numDigits = decryptedKey.length();

    if (numDigits > 3)
    {
      int firstUnmaskedIdx = numDigits - 4;

      String strUnmaskedNum = decryptedKey.substring(firstUnmaskedIdx, numDigits);
      keyBuf = new StringBuffer(numDigits);

      for (int i = 0; i < firstUnmaskedIdx; i++)
      {
        keyBuf.append(MASKING_CHAR);
      }
      keyBuf.append(strUnmaskedNum);
    }

    if (null == keyBuf) {
    	return "";
    }

    return keyBuf.toString();
  }

  /**
   * Returns decrypted key
   * 
   * @param cryptKey
   * @return decrypted and unmasked key
   * @throws IllegalArgumentException
   * @throws IllegalStateException
   * @throws IllegalBlockSizeException
   * @throws BadPaddingException
   */
  public String getDecryptedKey(String cryptKey) throws IllegalArgumentException,
      IllegalStateException, IllegalBlockSizeException, BadPaddingException
  {
    if (StringUtil.isEmpty(cryptKey))
    {
      throw new IllegalArgumentException();
    }

    Hex hex = new Hex(cryptKey);
    byte[] hexStringToBytes = hex.toByteArray();

    byte[] decryptedBytes = getDecryptor().doFinal(hexStringToBytes);
    
    String decryptedKey = null;
    if (StringUtil.isEmpty(getPaddingScheme())) {
    	byte[] unpaddedBytes = ByteArrayAdapter.unpad(decryptedBytes, 4);  // not used for padding schemes other than legacy fixed padding
    	decryptedKey = new String(unpaddedBytes);
    } else {
    	decryptedKey = new String(decryptedBytes);
    }
    
    return decryptedKey;
  }

  /**
   * Returns encrypted key.
   * 
   * @param strKey
   * @return encrypted key in hex format
   * @throws IllegalArgumentException
   * @throws IllegalStateException
   * @throws IllegalBlockSizeException
   * @throws BadPaddingException
   */
  public String getEncryptedKey(String strKey) throws IllegalArgumentException, IllegalStateException,
      IllegalBlockSizeException, BadPaddingException
  {
    if (StringUtil.isEmpty(strKey)) {
    	throw new IllegalArgumentException();
    }
    
    byte[] keyBytes = strKey.getBytes();
    
    byte[] encryptedBytes = null;
    if (StringUtil.isEmpty(getPaddingScheme())) {
    	byte[] paddedBytes = ByteArrayAdapter.pad(keyBytes, getPaddedLength(keyBytes));  // not used for padding schemes other than legacy fixed padding
    	 encryptedBytes = getEncryptor().doFinal(paddedBytes);
    	
    } else {
    	encryptedBytes = getEncryptor().doFinal(keyBytes);
    }
    
    Hex hex = new Hex(encryptedBytes);
    return hex.toString();
  }

  private int getBlockSize() {
  	return getEncryptor().getBlockSize();
  }
  
  private int getPaddedLength(byte[] unpaddedBytes) {
  	return ByteArrayAdapter.getPaddedLength(unpaddedBytes, getBlockSize());
  }
  
  /**
   * This method returns a Cipher instance using
   * the algorithm, padding scheme, and feedback mode set by the subclass.
   * 
   * @return Cipher cipher - Returns the Cipher instance specified by the
   *         underlying Java.security implementation.
   * @throws NoSuchAlgorithmException
   * @throws NoSuchPaddingException
   * @throws Exception
   */
  protected Cipher getCipherInstance() throws NoSuchAlgorithmException,
      NoSuchPaddingException, Exception
  {
    StringBuffer cipherSpec = new StringBuffer( getAlgorithm());
    
    if ( StringUtil.notEmpty( getFeedbackMode()))
    {
      cipherSpec.append( "/");
      cipherSpec.append( getFeedbackMode());
    }
    
    if ( StringUtil.notEmpty( getPaddingScheme()))
    {
      cipherSpec.append( "/");
      cipherSpec.append( getPaddingScheme());
    }

    Cipher cipher = Cipher.getInstance( cipherSpec.toString(),SecurityProvider.getSecurityProvider());

    return cipher;
  }
  
  /**
   * @param algorithm the _algorithm to set
   */
  protected void setAlgorithm(String algorithm)
  {
    this._algorithm = algorithm;
  }

  /**
   * @return the _algorithm
   */
  private String getAlgorithm()
  {
    return this._algorithm;
  }
  
  /**
   * @param feedbackMode the _feedbackMode to set
   */
  protected void setFeedbackMode(String feedbackMode)
  {
    this._feedbackMode = feedbackMode;
  }
  
  /**
   * @return the feedback mode
   */
  private String getFeedbackMode()
  {
    return this._feedbackMode;
  }
  
  /**
   * @param scheme the _paddingScheme to set
   */
  protected void setPaddingScheme(String scheme) 
  {
    this._paddingScheme = scheme;
  }
  
  /**
   * @return the padding scheme
   */
  private String getPaddingScheme()
  {
    return this._paddingScheme;
  }
  
  private void setSecretKeySpec( SecretKeySpec secretKeySpec) 
  {
    this._secretKeySpec = secretKeySpec;
  }
  
  /**
   * @param secretKeyInput raw key bytes for the configured algorithm
   * @throws IllegalArgumentException if the key bytes or the algorithm are not set
   */
  protected void setSecretKeySpec(byte[] secretKeyInput)
  {
    
    if (secretKeyInput == null)
    {
      throw new IllegalArgumentException();
    }
    
    if( getAlgorithm() == null)
    {
      throw new IllegalArgumentException();
    }

    setSecretKeySpec(new SecretKeySpec(secretKeyInput,getAlgorithm()));
    
  }
    
  protected SecretKeySpec getSecretKeySpec() 
  {
    return this._secretKeySpec;
  }
  
    /**
     * @param 
     *          decryptor Cipher
     */
    protected void setDecryptor(Cipher decryptor)
    {
        this._decryptor = decryptor;
    }

    private Cipher getDecryptor()
    {
        return _decryptor;
    }

    /**
     * @param 
     *          encryptor
     */
    protected void setEncryptor(Cipher encryptor)
    {
        this._encryptor = encryptor;
    }

    private Cipher getEncryptor()
    {
        return _encryptor;
    }

}
