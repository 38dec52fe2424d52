package blackboard.platform.filesystem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

import javax.servlet.ServletInputStream;

/**
 * This class fascilitates disk io of large multipart http requests
 * minimizing the memory usage.
 */
public class MultipartStreamReader
{


  /**
   * Line terminator used in multipart bodies; its two characters are also measured when skipping
   * past a boundary.
   */
  public static final String CRLF = "\r\n";
  private ByteBuffer _byteBuffer;
  private ReadableByteChannel _inChannel;
  private byte[] _boundaryBytes;
  private byte[] _bufferAsArray;
  private long _totalRead = 0;
  private int _boundaryLength;
  private int _maxLength = 0;
  private int _realLimit = 0;
  private int _skipLength = 0;
  private boolean _partialBoundary = false;

  /**
   * Construct a new MultipartStreamReader.
   *
   * @param inputStream
   * @param boundary
   * @param maxLength
   */
  public MultipartStreamReader(ServletInputStream inputStream, String boundary, int maxLength)
  {
    // Fixed 64 KB buffer; the backing array is read directly, so the buffer must stay heap
    // allocated.
    _byteBuffer =
      ByteBuffer.allocate(65535);
    _byteBuffer.clear();
    _bufferAsArray = _byteBuffer.array();
    _inChannel = Channels.newChannel(inputStream);

    _maxLength = maxLength;
    _totalRead = 0;
    setBoundary(boundary);
  }

  /**
   * Set the multipart boundary.
   *
   * @param boundary
   */
  public void setBoundary(String boundary)
  {
    // Counts characters, while matching uses UTF-8 bytes; the two agree only for single-byte
    // boundary text.
    _boundaryLength = boundary.length();
    try
    {
      _boundaryBytes = boundary.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException uee)
    {
      // Falls back to the platform charset if UTF-8 is unavailable.
      _boundaryBytes = boundary.getBytes();
    }
  }

  /**
   * Read a line from the stream.
   *
   * @return The line.
   * @throws IOException
   */
  public String readLine()
    throws IOException
  {
    // Joins partial reads until a line terminator is found or the buffer is empty.
    StringBuffer currentBuffer = new StringBuffer();
    while (readPartialLine(currentBuffer));
    return currentBuffer.toString();
  }

  /**
   * Private helper to read a partial line.
   */
  private boolean readPartialLine(StringBuffer buf)
    throws IOException
  {
    boolean partialLine = false;

    readBytesFromStream();

    int limit = _byteBuffer.position();
    if (0 == limit)
      return partialLine;

    int len = 0;
    int pos = limit;
    int i = 0;
    // Scans for CR; pos ends just past CR or CRLF, so both terminators are consumed.
    for (; i < _byteBuffer.position(); i++)
    {
      if (_byteBuffer.get(i) == '\r')
      {
        pos = i+1;
        if (pos < _byteBuffer.position() && _byteBuffer.get(pos) == '\n')
          pos++;
        break;
      }
    }


    len = i;

    // no line terminator found in the buffered data
    partialLine = (_byteBuffer.position() == i);

    // Decodes from the array start, assuming the unread data begins at index 0 after the previous
    // compact.
    String line = new String(_bufferAsArray, 0, len, "UTF-8");

    if ( null != line && !line.equals("") )
      buf.append(line);

    // Drops the line and its terminator; any remaining bytes move to the front.
    if ( pos < limit )
    {
      _byteBuffer.position(pos);
      limit -= pos;
    }
    _byteBuffer.compact();
    _byteBuffer.limit(limit);
    return partialLine;
  }

  /**
   * Will attempt to read as many bytes up until the end of the stream or a boundary
   * pattern for the multipart delimiter.
   *
   * @return The number of bytes written to the buffer
   * @throws IOException
   */
  public int readBytes()
    throws IOException
  {
    readBytesFromStream();

    int idx;
    int pos = _byteBuffer.position();
    _realLimit = pos;

    if ( 0 == pos )
      return -1;

    // On a boundary match, the data ends at the boundary and the next skip covers the boundary
    // plus two CRLFs.
    if ( -1 != (idx = findBoundaryPosition()) )
    {
      pos = idx;
      _skipLength = _boundaryLength + 2*CRLF.length();
      // exclude the CRLF preceding the boundary
      if ( idx >= 2 &&  CRLF.charAt(0) == _bufferAsArray[idx - 2]
        && CRLF.charAt(1) == _bufferAsArray[idx - 1] )
      {
        pos = idx - 2;
      }
    }
    else if ( _partialBoundary )
    {
      // A boundary cut off at the buffer end leaves the position just before it, so those bytes
      // are kept for the next read.
      pos = _byteBuffer.position();
    }
    _byteBuffer.limit(pos);
    _byteBuffer.rewind();
    return pos;
  }

  /**
   * Private helper to read the sream into the buffer
   */
  private int readBytesFromStream()
    throws IOException
  {
    // Stops reading once _maxLength bytes have arrived; the last read may go past it by up to a
    // full buffer.
    if ( _totalRead >= _maxLength )
      return 0;

    int bytesRead = 0;
    int read = 0;
    _byteBuffer.limit(_byteBuffer.capacity());
    // Fills the buffer until it is full or the channel reports end of stream (-1).
    while ( read >= 0 && _byteBuffer.hasRemaining() )
    {
      read = _inChannel.read(_byteBuffer);
      if ( -1 != read )
        bytesRead += read;
    }
    _totalRead +=  bytesRead;
    _byteBuffer.limit( _byteBuffer.position() );
    return bytesRead;
  }

  /**
   * Write the buffer's contents to the file
   *
   * @param channel
   * @return The number of bytes written.
   * @throws IOException
   */
  public int writeBytesToFileChannel(FileChannel channel)
    throws IOException
  {
    // _realLimit remembers how much valid data lay beyond the limit set for this write, so it can
    // be restored.
    int written = channel.write(_byteBuffer);
    //Preserve the real limit
    if ( 0 != _realLimit )
    {
      _byteBuffer.limit(_realLimit);
      _realLimit -= written;
    }

    _byteBuffer.compact();

    if ( _partialBoundary )
      _partialBoundary = false;
    else if ( 0 != _realLimit )
      _byteBuffer.limit(_realLimit);

    return written;
  }

  /**
   * Determine if boundary is in the range of the buffer.
   *
   * @return The position of the boundary.
   */
  private int findBoundaryPosition()
  {
    int idx = -1;
    int bufferPos = 0;
    int boundaryPos = 0;
    //TODO find another algorithm for this
    for ( bufferPos = 0; bufferPos < _byteBuffer.limit(); bufferPos++)
    {
      for ( boundaryPos = 0; boundaryPos < _boundaryBytes.length; boundaryPos++)
      {
        // The boundary runs past the data end: flag a partial boundary and return no match.
        if ( bufferPos + boundaryPos >= _byteBuffer.limit() )
        {
          _byteBuffer.position(bufferPos - 1);
          _partialBoundary = true;
          return -1;
        }
        if ( _bufferAsArray[bufferPos+ boundaryPos]  != _boundaryBytes[boundaryPos] )
          break;
      }
      if ( boundaryPos == _boundaryBytes.length )
        break;
    }
    // bufferPos stays below the limit only when the inner loop matched all boundary bytes.
    if ( bufferPos < _byteBuffer.limit() )
      idx = bufferPos;
    return idx;
  }

  /**
   * Resets the buffer's state after a write.
   */
  public void resetAfterWrite()
  {
    // Skips the boundary and its CRLFs after the part has been written, moving the rest to the
    // front.
    if ( _realLimit > 0 )
    {
      _byteBuffer.limit(_realLimit);
      _byteBuffer.position(_skipLength);
      _byteBuffer.compact();
      _byteBuffer.limit( _realLimit - _skipLength );
      _realLimit = 0;
      _skipLength = 0;
    }
  }

  /**
   * Determine if there is more data in the buffer.
   *
   * @return True when there is data in the buffer.
   */
  public boolean hasMoreDataInBuffer()
  {
    return _byteBuffer.hasRemaining();
  }
}
