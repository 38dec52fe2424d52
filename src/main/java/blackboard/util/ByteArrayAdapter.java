package blackboard.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteArrayAdapter {

  /*
   * Used to define number of bytes in Java's int representation, for converting 
   * Integer into/out of byte arrays.
   */
  public static final int NUM_INT_BYTES = 4;

  /**
   * Method to convert an integer into a byte array of 4 bytes.  
   * @param intValue - intValue to convert.
   * @return byte[] of 4 elements representing the intValue.
   */
  public static byte[] toByteArray(int intValue) {
    try{
      ByteArrayOutputStream integerBytesStream = new ByteArrayOutputStream(ByteArrayAdapter.NUM_INT_BYTES);
      DataOutputStream dataStream = new DataOutputStream(integerBytesStream);
      // writeInt is big-endian, e.g. 1 becomes {0,0,0,1}.
      dataStream.writeInt(intValue);
      byte[] integerBytes = integerBytesStream.toByteArray();
      return integerBytes;
    }catch(IOException e){
      // A ByteArrayOutputStream does not throw, so null is not expected in practice.
      return null;
    }

  }
  
  /**
   * Method to convert a 4 byte array to an integer.
   * @param unpaddedBytes - byte[] to convert, no more than 4 bytes.
   * @return int representing byte[].
   * 
   */
  public static int toInt(byte [] unpaddedBytes) {
    // Fewer than 4 bytes also fail: readInt hits EOF and IllegalStateException is thrown, so
    // exactly 4 bytes are needed.
    if (unpaddedBytes.length > 4) {
      throw new IllegalArgumentException();
    }

    try {
      ByteArrayInputStream byteInputStream = new ByteArrayInputStream(unpaddedBytes);
      DataInputStream dataInputStream = new DataInputStream(byteInputStream);
      int intValue = dataInputStream.readInt();
      return intValue;
    }catch(IOException e){
      throw new IllegalStateException();
    }
  }
  
  /**
   * Method to pad a byte array to a returned array of the passed in paddedLength.
   * @param unpaddedBytes - bytes to pad.
   * @param paddedLength - desired length of the resulting byte array.
   * @return byte[] that is of paddedLength.
   */
  public static byte[] pad(byte [] unpaddedBytes, int paddedLength) {
    // A paddedLength shorter than the input truncates the data rather than failing.
    int unpaddedLength = unpaddedBytes.length;
    //No need to pad.
    if(unpaddedLength == paddedLength) 
      return unpaddedBytes;
      
    byte[] paddedBytes = new byte[paddedLength];
    
    //Start assigning unpaddedBytes into paddedBytes.    
    for(int i=0;i<paddedLength;i++){
      if(i<unpaddedLength){
        paddedBytes[i] = unpaddedBytes[i];  
      }else{
        // Zero bytes are appended after the data, e.g. 4 bytes padded to 8 gives the int followed
        // by four zeros.
        paddedBytes[i] = 0;
      }      
    }
    
    return paddedBytes;
  }

  /**
   * Method to get an integer's byte array representation from a byte array.
   * @param paddedBytes byte array that contains the integer byte array.  
   * @param unpaddedLength Length of the returned byte array; its first 4 bytes are copied.
   * @return byte array holding the integer bytes.
   */
  public static byte[] unpad(byte [] paddedBytes, int unpaddedLength) {
    if(null == paddedBytes || paddedBytes.length == 0)
      throw new IllegalArgumentException();
 
    // unpaddedLength must be at least 4 and paddedBytes at least 4 long, or the copy throws; bytes
    // past the fourth stay zero.
    byte[] integerBytes = new byte[unpaddedLength];
    //Iterate and copy over the integer bytes.
    for(int i=0;i<NUM_INT_BYTES;i++){
      integerBytes[i] = paddedBytes[i];
    }    
      
    return integerBytes;  
  }
  
  /**
   * Method to get the next length of the byte array that is a multiple of blockSize.
   * @param unpaddedBytes - bytes to be padded.
   * @param blockSize - multiple to use.
   * @return int - length of the byte array that is padded.
   */
  public static int getPaddedLength(byte [] unpaddedBytes, int blockSize) {
    int unpaddedLength = unpaddedBytes.length;
    // blockSize must be nonzero; a negative blockSize can give a negative remainder and the
    // exception.
    int bytesModulo = unpaddedLength % blockSize;
    int paddedLength = -1;
    if(bytesModulo == 0)
      paddedLength = unpaddedLength;
    else if(bytesModulo > 0)
      //Find the next length that is a multiple of block size.
      paddedLength = unpaddedLength + ( blockSize - (unpaddedLength %  blockSize));
     else{
      throw new IllegalArgumentException();
    }
    return paddedLength;
  }
 
}
