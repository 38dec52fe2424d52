package blackboard.util;

import blackboard.persist.PersistenceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <p>
 * The ObjectSerializer class provides methods for serializing and de-serializing java
 * objects as Base64-Encoded ASCII Strings.  This utility is an extension of the Base64Codec 
 * utility.
 * 
 * The following methods provide support for serializing and de-serializing of objects:
 * <ul>
 * <li> serializeObject  - For serializing and Base64 encoding java objects.
 * <li> deSerializeObject- For de-serializing and Base64 decoding ascii strings.
 * </ul>
 * The data may then be persisted or transferred safely as a string.  
 * <br>For example, client code will perform the following steps to transmit any serializable object otherStructure.
 * <ol>
 * <li>Convert the object to a string they wish to encode: <br> <code>Object otherStructure;
 * <br>String str=ObjectSerializer.serializeObject(otherStructure);
 * </code>
 * <li>User uses the string in any way necessary to store/transfer str.
 * <li>User translates the str to an Object:<br>
 * <code>Object otherStructure=(objectType) ObjectSerializer.deSerializeObject(str);
 * </code>
 * </ol>
 */
public class ObjectSerializer
{
	/**
	 * Serializes an object and returns it as a Base64-encoded string. 
     * @param objValue the object to serialize
	 */
	public static String serializeObject(Object objValue) throws PersistenceException 
	{
		try{
		
			ByteArrayOutputStream    bytOstream = new ByteArrayOutputStream();
			ObjectOutputStream       objOstream = new ObjectOutputStream(bytOstream);
			objOstream.writeObject(objValue);
			objOstream.flush();
			objOstream.close();
			return Base64Codec.encode(bytOstream.toByteArray());
	
		}catch (Throwable exc){
				throw new PersistenceException (exc);
	   }
	}

	/**
	 * Decodes a Base64-encoded string and de-serializes it into an object. 
     * @param strValue string variable
	 */
	public static Object deSerializeObject(String strValue) throws PersistenceException 
	{
		try{
				
			InputStream                      is = new ByteArrayInputStream(Base64Codec.decodeString(strValue));
			ObjectInputStream         objInputStream = new ObjectInputStream(is);
			return objInputStream.readObject();
			
		}catch (Throwable exc){
				throw new PersistenceException (exc);
		}
	}
}
