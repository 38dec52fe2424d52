package blackboard.platform.servlet;

import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;

/**
 * Input stream wrapper to implement manual on-the-fly filtering of multi-part forms.
 *
 */
public class XssFilteredMultipartInputStream extends ServletInputStream
{

  /**
   * States of the multi-part parser.
   */
  private static enum State
  {
    ReadingBoundary,
    ReadingHeader,
    ReadingField,
    WritingField,
    WritingLastField,
    Finished
  }

  private static final LogService LOG = LogServiceFactory.getInstance();
  private static final int BUFFER_SIZE = 10240;
  private static final String CONTENT_DISPOSITION_HEADER = "content-disposition";
  private static final String CONTENT_DISPOSITION_VALUE = "form-data";
  private static final String CONTENT_DISPOSITION_FIELD_NAME = "name";
  private static final String CONTENT_DISPOSITION_FIELD_FILENAME = "filename";
  private static final byte CR = '\r';
  private static final byte LF = '\n';
  private static final byte DASH = '-';
  private static final byte[] HEADER_END = new byte[] { CR, LF, CR, LF };
  private static final byte[] BOUNDARY_END = new byte[] { CR, LF };
  private static final byte[] STREAM_END = new byte[] { DASH, DASH };

  private final Map<String, List<String>> _unfilteredParameters;
  private final Map<String, List<String>> _filteredParameters;
  private final XssFilterMode _filterMode;
  private final byte[] _boundary;
  private final String _boundaryStr;
  private final int _boundaryLength;
  private final byte[] _fieldBoundary;
  private final byte[] _streamBoundary;

  private final byte[] _lookbehind;
  private int _lookbehindLength;
  private int _lookbehindIndex;

  private final ByteBuffer _inputBuffer;
  private final byte[] _inputBufferArray;
  private final ReadableByteChannel _inputChannel;
  private final ByteBuffer _outputBuffer;

  private State _state = State.ReadingBoundary;
  private StringBuilder _currentHeader;
  private String _currentFieldName;
  private ByteArrayOutputStream _currentFieldValue;
  private int _currentFieldOutputByteCount;
  private ReadableByteChannel _currentFieldValueChannel;
  private final byte[] _tempBuffer = new byte[BUFFER_SIZE];

  /**
   * Creates a new multi-part input stream to wrap around the given input stream.
   *
   * @param input the {@link ServletInputStream} to wrap
   * @param boundary the boundary used to separate form parts
   * @param unfilteredParameters a map of parameter names to unfiltered values
   * @param filterMode the {@link XssFilterMode} to use when filtering this multi-part form
   */
  public XssFilteredMultipartInputStream(ServletInputStream input, byte[] boundary,
                                         Map<String, List<String>> unfilteredParameters, XssFilterMode filterMode)
          throws IOException
  {
    _unfilteredParameters = unfilteredParameters;
    _filteredParameters = new HashMap<String, List<String>>();
    _filterMode = filterMode;
    _boundaryLength = boundary.length;

    _boundary = boundary;
    _boundaryStr = new String(boundary, "UTF-8");
    _fieldBoundary = new byte[_boundaryLength + 2];
    System.arraycopy(_boundary, 0, _fieldBoundary, 0, _boundaryLength);
    System.arraycopy(BOUNDARY_END, 0, _fieldBoundary, _boundaryLength, BOUNDARY_END.length);
    _streamBoundary = new byte[_boundaryLength + 2];
    System.arraycopy(_boundary, 0, _streamBoundary, 0, _boundaryLength);
    System.arraycopy(STREAM_END, 0, _streamBoundary, _boundaryLength, STREAM_END.length);

    _inputBuffer = ByteBuffer.allocate(BUFFER_SIZE);
    _inputBufferArray = _inputBuffer.array();

    // Put the input buffer in write mode to start filling it up from the input stream
    _inputBuffer.clear();

    // Create a read channel off of the raw input stream
    _inputChannel = Channels.newChannel(input);

    // add two here since the field and stream boundaries are the boundary followed by \r\n or --
    _lookbehindLength = _boundaryLength + 2;
    _lookbehind = new byte[_lookbehindLength];
    _lookbehindIndex = -1;

    _outputBuffer = ByteBuffer.allocate(BUFFER_SIZE);
    // Put the output buffer in read mode, so it appears to be empty
    _outputBuffer.clear().flip();

    fillInputBuffer();
  }

  /**
   * Gets the filtered parameters that were extracted from the multi-part input stream.
   */
  public Map<String, List<String>> getFilteredParameters()
  {
    return _filteredParameters;
  }

  @Override
  public int readLine(byte[] b, int off, int len) throws IOException
  {
    if(b.length == 0 || len == 0)
    {
      return 0;
    }

    if(off < 0 || len < 0 || off + len > b.length)
    {
      throw new IndexOutOfBoundsException();
    }

    int result = -1;
    if(_outputBuffer.hasRemaining())
    {
      // If we have data in the output buffer, return it first
      boolean foundNewLine = false;
      int remaining = _outputBuffer.remaining();
      int toRead = len > remaining ? remaining : len;
      int numRead = 0;
      for(int i=off; i<(off + toRead); i++)
      {
        numRead++;
        b[i] = _outputBuffer.get();
        if(b[i] == '\n')
        {
          foundNewLine = true;
          break;
        }
      }
      if(!foundNewLine && numRead < len)
      {
        // If we read all of the data out of the current buffer, but the buffer we're trying to fill isn't full,
        // recursively call this method to fill it with any remaining data.
        int readAgain = readLine(b, off+numRead, len-numRead);
        if(readAgain >= 0)
        {
          numRead += readAgain;
        }
      }
      result = numRead;
    }
    else if(_state != State.Finished)
    {
      // If the input is not finished, then we're either writing data, have data in the input buffer, or were able to
      // read more data into it from the raw input stream
      if(_state == State.WritingField || _state == State.WritingLastField || _inputBuffer.hasRemaining() ||
         fillInputBuffer() > 0)
      {
        // Process the current input buffer and recursively attempt to read from the output buffer (#readLine)
        handleInput();
        result = readLine(b, off, len);
      }
    }

    return result;
  }

  @Override
  public int read(byte[] b) throws IOException
  {
    return read(b, 0, b.length);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    if(b.length == 0 || len == 0)
    {
      return 0;
    }

    if(off < 0 || len < 0 || off + len > b.length)
    {
      throw new IndexOutOfBoundsException();
    }

    int result = -1;
    if(_outputBuffer.hasRemaining())
    {
      // If we have data in the output buffer, return it first
      int remaining = _outputBuffer.remaining();
      result = len > remaining ? remaining : len;
      _outputBuffer.get(b, off, result);
    }
    else if(_state != State.Finished)
    {
      // If the input is not finished, then we're either writing data, have data in the input buffer, or were able to
      // read more data into it from the raw input stream
      if(_state == State.WritingField || _state == State.WritingLastField || _inputBuffer.hasRemaining() ||
         fillInputBuffer() > 0)
      {
        // Process the current input buffer and recursively attempt to read from the output buffer (#read)
        handleInput();
        result = read(b, off, len);
      }
    }

    return result;
  }

  @Override
  public int read() throws IOException
  {
    int result = -1;
    if(_outputBuffer.hasRemaining())
    {
      // If we have data in the output buffer, return it first
      result = (_outputBuffer.get() & 0xff);
    }
    else if(_state != State.Finished)
    {
      // If the input is not finished, then we're either writing data, have data in the input buffer, or were able to
      // read more data into it from the raw input stream
      if(_state == State.WritingField || _state == State.WritingLastField || _inputBuffer.hasRemaining() ||
         fillInputBuffer() > 0)
      {
        // Process the current input buffer and recursively attempt to read from the output buffer (#read)
        handleInput();
        result = read();
      }
    }

    return result;
  }

  /**
   * Processes data from the input buffer, moving enough data to fill up or empty the output buffer.
   */
  private void handleInput() throws IOException
  {
    // Clear the output buffer to make it write-able
    _outputBuffer.clear();

    // Mark the input buffer in case we need to rewind back to this point
    _inputBuffer.mark();
    int mark = _inputBuffer.position();

    switch(_state)
    {
      case ReadingBoundary:
        // If we're reading a boundary, parse the boundary, then read header if it's not the end of the stream
        _state = readBoundary(mark);
        checkForEndOfStream(State.ReadingBoundary);
        break;
      case ReadingHeader:
        // If we're reading a header, parse the header then prepare to read field value if there are no more headers
        if(readHeader(mark))
        {
          _state = processHeader();
        }
        checkForEndOfStream(State.ReadingHeader);
        break;
      case ReadingField:
        // If we're reading a field value, keep reading until the next boundary is found
        while(_state == State.ReadingField)
        {
          _state = readField(mark);
          checkForEndOfStream(State.ReadingField);
        }
        // Once we've read a field, filter it, write it out and start reading the next header
        xssFilterCurrentField();
        _state = writeCurrentField();
        break;
      case WritingField:
      case WritingLastField:
        // If we're writing a field, just write it out, checking for the end of the stream
        _state = writeCurrentField();
        break;
      case Finished:
        throw new IllegalStateException("Stream is finished - this method should never be called in this state.");
      default:
        break;
    }

    _outputBuffer.flip();
  }

  /**
   * If the state has not changed and the input buffer does not have any more data remaining, then the stream
   * is incomplete.
   */
  private void checkForEndOfStream(State previousState) throws IOException
  {
    if(_state == previousState && !_inputBuffer.hasRemaining())
    {
      throw new IOException("Incomplete input stream");
    }
  }

  /**
   * Reads the boundary into the output buffer, returning what state to move to after the boundary.
   */
  private State readBoundary(int mark) throws IOException
  {
    // Define the result - either keep reading the boundary or start reading the header
    State result = State.ReadingBoundary;
    while(_inputBuffer.hasRemaining())
    {
      byte b = getNextInputByte();
      if(b == DASH)
      {
        // Only the stream boundary will have double dashes
        if(lastBytesMatch(_streamBoundary))
        {
          LOG.logDebug("Finished reading stream.");
          result = State.Finished;
          break;
        }
      }
      else if(b == LF)
      {
        // If we match the field boundary and not the stream boundary, then start reading the field header
        if(lastBytesMatch(_fieldBoundary))
        {
          LOG.logDebug("Finished reading field boundary.");
          result = State.ReadingHeader;
          break;
        }
      }
    }

    readFromInputToOutputBuffer(mark);

    return result;
  }

  /**
   * Reads the header into a {@link StringBuilder}, returning {@code true} if we reached the end of the header,
   * {@code false} if we need to keep reading.
   */
  private boolean readHeader(int mark) throws IOException
  {
    boolean done = false;
    if(_currentHeader == null)
    {
      _currentHeader = new StringBuilder();
    }

    while(_inputBuffer.hasRemaining())
    {
      // The end of the header is marked by two CRLF sequences, so only check for it when reading a line feed
      if(getNextInputByte() == LF && lastBytesMatch(HEADER_END))
      {
        done = true;
        break;
      }
    }

    String s = new String(_inputBufferArray, mark, _inputBuffer.position() - mark, "UTF-8");
    if(StringUtil.notEmpty(s))
    {
      _currentHeader.append(s);
    }

    readFromInputToOutputBuffer(mark);

    return done;
  }

  /**
   * Copies data from the input buffer to the output buffer, then attempts to read more data from the raw input
   * stream.
   *
   * @param mark the marked position in the input buffer
   */
  private void readFromInputToOutputBuffer(int mark) throws IOException
  {
    int pos = _inputBuffer.position();
    _inputBuffer.reset();

    // Copy the data from the current position in the buffer to the last mark in batches of up to BUFFER_SIZE
    // into the output buffer.
    int bytesRemaining = pos - mark;
    do
    {
      int bytesToRead = Math.min(bytesRemaining, _tempBuffer.length);
      if(bytesToRead > 0)
      {
        _inputBuffer.get(_tempBuffer, 0, bytesToRead);
        _outputBuffer.put(_tempBuffer, 0, bytesToRead);
        bytesRemaining -= bytesToRead;
      }
    }
    while(bytesRemaining > 0);

    _inputBuffer.compact();
    fillInputBuffer();
  }

  /**
   * Processes the field header, stored in {@link #_currentHeader}, and clears it out.
   * <br/><br/>
   * Returns {@code ReadingField} if meta-data was found and we're reading the field value, or {@code ReadingBoundary}
   * if it's the header for a file upload.
   */
  private State processHeader() throws IOException
  {
    State result = State.ReadingField;

    String header = _currentHeader.toString().split("\r\n")[0];
    LOG.logDebug("Finished reading header: " + header);
    String[] headerParts = header.split(";\\s+");
    String[] disposition = headerParts[0].split(":\\s+");
    if(disposition[0].equalsIgnoreCase(CONTENT_DISPOSITION_HEADER) &&
       disposition[1].equalsIgnoreCase(CONTENT_DISPOSITION_VALUE) && headerParts.length > 1)
    {
      String[] field = headerParts[1].split("=");
      if(field[0].equalsIgnoreCase(CONTENT_DISPOSITION_FIELD_NAME))
      {
        // Strip off the leading and trailing quotes
        _currentFieldName = field[1].substring(1, field[1].length() - 1);
        _currentFieldValue = null;
        LOG.logDebug("Field Name = " + _currentFieldName);
        if (headerParts.length > 2)
        {
          String[] filename = headerParts[2].split("=");
          if(filename[0].equalsIgnoreCase(CONTENT_DISPOSITION_FIELD_FILENAME))
          {
            // If this is a file upload, there's no point processing the data
            result = State.ReadingBoundary;
          }
          else
          {
            throw new IOException("Malformed multi-part request - expected field filename");
          }
        }
      }
      else
      {
        throw new IOException("Malformed multi-part request - expected field name");
      }
    }
    else
    {
      throw new IOException("Malformed multi-part request - expected well-formed content-disposition header");
    }

    _currentHeader = null;
    return result;
  }

  /**
   * Reads in new form data into the current field value storage until it reaches the end of the stream or a
   * new form data part.
   *
   * @param mark the mark in the input buffer where we need to start reading data from
   * @return {@link State#WritingField} or {@link State#WritingLastField}, if a boundary was discovered
   */
  private State readField(int mark) throws IOException
  {
    State result = _state;

    if(_currentFieldValue == null)
    {
      _currentFieldValue = new ByteArrayOutputStream();
    }
    while(_inputBuffer.hasRemaining())
    {
      byte b = getNextInputByte();
      if(b == DASH)
      {
        // Only the stream boundary will have double dashes
        if(lastBytesMatch(_streamBoundary))
        {
          LOG.logDebug("Finished reading last field value.");
          result = State.WritingLastField;
          break;
        }
      }
      else if(b == LF)
      {
        // If we match the field boundary and not the stream boundary, then start writing the field
        if(lastBytesMatch(_fieldBoundary))
        {
          LOG.logDebug("Finished reading field value.");
          result = State.WritingField;
          break;
        }
      }
    }

    _currentFieldValue.write(_inputBufferArray, mark, _inputBuffer.position() - mark);

    _inputBuffer.compact();
    fillInputBuffer();

    return result;
  }

  /**
   * Applies XSS filtering to the current field, based on the string representation of what's currently stored
   * in {@link #_currentFieldValue}, and prepares the filtered value followed by the boundary for output.
   */
  private void xssFilterCurrentField() throws IOException
  {
    // Based on the state of the current field's value storage, find the boundary and split it off from the
    // raw field value
    // For example, if there are more headers, the boundary would be "\r\n" followed by "--boundary\r\n" while
    // if a field value was the last value, the boundary would be "\r\n--boundary--"
    String fieldValueWithBoundary = new String(_currentFieldValue.toByteArray(), "UTF-8");
    int boundaryPosition = fieldValueWithBoundary.indexOf(_boundaryStr);
    String rawFieldValue = fieldValueWithBoundary.substring(0, boundaryPosition - BOUNDARY_END.length);
    String boundary = fieldValueWithBoundary.substring(boundaryPosition - BOUNDARY_END.length);
    LOG.logDebug("Raw field Value = " + rawFieldValue);
    List<String> paramValues = _unfilteredParameters.get(_currentFieldName);
    if(paramValues == null)
    {
      paramValues = new ArrayList<String>();
      _unfilteredParameters.put(_currentFieldName, paramValues);
    }
    paramValues.add(rawFieldValue);

    // Apply filtering based on the current filter mode
    String filteredValue = _filterMode.filter(rawFieldValue);
    LOG.logDebug("Filtered field Value = " + filteredValue);
    paramValues = _filteredParameters.get(_currentFieldName);
    if(paramValues == null)
    {
      paramValues = new ArrayList<String>();
      _filteredParameters.put(_currentFieldName, paramValues);
    }
    paramValues.add(filteredValue);

    StringBuilder result = new StringBuilder();
    result.append(filteredValue).append(boundary);
    byte[] currentFieldBytes = result.toString().getBytes("UTF-8");
    _currentFieldOutputByteCount = currentFieldBytes.length;
    _currentFieldValueChannel = Channels.newChannel(new ByteArrayInputStream(currentFieldBytes));
  }

  /**
   * Attempts to write all of the remaining field bytes to the output buffer.
   *
   * @return the new input stream state - the current state while bytes remain, otherwise {@code ReadingHeader} or
   *         {@code Finished}
   */
  private State writeCurrentField() throws IOException
  {
    State result = _state;

    _currentFieldOutputByteCount -= _currentFieldValueChannel.read(_outputBuffer);

    if(_currentFieldOutputByteCount == 0)
    {
      _currentFieldValueChannel.close();
      _currentFieldValueChannel = null;
      _currentFieldValue = null;
      result = _state == State.WritingField ? State.ReadingHeader : State.Finished;
      LOG.logDebug("Finished writing " + (_state == State.WritingField ? "field" :
                                          "field and stream is complete."));
    }

    return result;
  }

  /**
   * Attempts to fill the input buffer with as much data as it can from the raw input stream
   *
   * @return the number of bytes that were able to be read
   */
  private int fillInputBuffer() throws IOException
  {
    int bytesRead = 0;
    int read = 0;
    while(read >= 0 && _inputBuffer.hasRemaining())
    {
      read = _inputChannel.read(_inputBuffer);
      if(read >= 0)
      {
        bytesRead += read;
      }
    }
    _inputBuffer.flip();

    return bytesRead;
  }

  /**
   * Reads a byte from the input buffer, adding it to the lookbehind for comparison
   */
  private byte getNextInputByte()
  {
    _lookbehindIndex = (_lookbehindIndex + 1) % _lookbehindLength;
    return _lookbehind[_lookbehindIndex] = _inputBuffer.get();
  }

  /**
   * Returns true if the last bytes in the lookbehind matches the given byte array
   */
  private boolean lastBytesMatch(byte[] toMatch)
  {
    boolean result = true;
    int index = (_lookbehindIndex+1) - toMatch.length;
    if(index < 0)
    {
      index += _lookbehindLength;
    }
    for(byte b : toMatch)
    {
      if(_lookbehind[index] != b)
      {
        result = false;
        break;
      }
      index = (index+1) % _lookbehindLength;
    }
    return result;
  }

}
