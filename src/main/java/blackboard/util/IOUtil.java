package blackboard.util;

import blackboard.platform.log.LogServiceFactory;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class IOUtil 
{
  /**
   * This buffer is for character copies. The byte-stream copy uses 10240 by default.
   */
  private static final int J_BUFFER_SIZE = 4096;

  /**
   * Writes inputStream to outputStream.  Note that the caller is responsible for closing the streams.
   * 
   * @param inputStream
   * @param outputStream
   * @throws IOException
   */
  public static void writeInputStreamToOutputStream(InputStream inputStream, OutputStream outputStream) 
    throws IOException
  {
    writeInputStreamToOutputStream(inputStream, outputStream, 10240);
  }
  
  /**
   * Writes inputStream to outputStream.  Note that the caller is responsible for closing the streams.
   * 
   * @param inputStream
   * @param outputStream
   * @param bufferSize
   * @throws IOException
   */
  public static void writeInputStreamToOutputStream(InputStream inputStream, OutputStream outputStream, int bufferSize) 
    throws IOException
  {
    int bytesRead = 0;
    // bufferSize must be at least 1. A zero-length buffer makes read return 0 every time, so the
    // loop never ends. A negative size throws NegativeArraySizeException.
    byte[] buffer = new byte[bufferSize];
    // This blocks until the input reaches end of stream. Neither stream is flushed or closed here.
    while ((bytesRead = inputStream.read(buffer)) != -1)
    {
      outputStream.write(buffer, 0, bytesRead);
    }
  }
  
  /**
   * Writes <code>reader</code> to the target <code>writer</code>.
   * 
   * Note that the caller is responsible for closing the source <code>reader</code> and target <code>writer</code>.
   * 
   * @param reader
   * @param writer
   * @throws IOException
   */
  public static void writeReaderToWriter(Reader reader, Writer writer) 
    throws IOException
  {
    writeReaderToWriter(reader, writer, J_BUFFER_SIZE);
  
  }
  
  /**
   * Writes <code>reader</code> to the target <code>writer</code>.
   * 
   * Note that the caller is responsible for closing the source <code>reader</code> and target <code>writer</code>.
   * 
   * @param reader
   * @param writer
   * @param bufferSize
   * @throws IOException
   */
  public static void writeReaderToWriter(Reader reader, Writer writer, int bufferSize) 
    throws IOException
  {
    int bytesRead = 0;
    char[] buffer = new char[bufferSize];
    // This copies until the reader reaches end of stream. The writer is not flushed here.
    while ((bytesRead = reader.read(buffer)) != -1)
    {
      writer.write(buffer, 0, bytesRead);
    }
  }
  
  /**
   * Close stream and swallow exceptions.  Null safe.
   * 
   * @param in
   */
  public static void silentClose(Closeable in) 
  {
    try
    {
      if (null != in)
      {
        in.close();
      }
    }
    catch (Exception e)
    {
      // A failed close is only logged at debug level and never rethrown.
      LogServiceFactory.getInstance().logDebug("Failed to close resource", e);
    }
  }

}
