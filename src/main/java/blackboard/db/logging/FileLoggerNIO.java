package blackboard.db.logging;

import blackboard.util.PlatformUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * File logger implementation that utilizes nio facilities.
 * <br />
 * Messages that fit into the buffer are written in a single IO
 * operation.
 */
public class FileLoggerNIO
extends TextBasedLogger
{
    private FileOutputStream _fos;
    private FileChannel _logFileChannel;
    private final ByteBuffer _buf;
    /**
     * Messages up to this many UTF-8 bytes go out in one channel write; longer ones in chunks of
     * this size, e.g. 5000 bytes as 2048, 2048 and 904.
     */
    private static final int BUFFER_SIZE_BYTES = 2048;

    public FileLoggerNIO(File logFile)
    throws FileNotFoundException, IOException
    {
        super();

        // Open the file output stream
        _fos = new FileOutputStream(logFile, true);

        // Retrieve the NIO channel
        _logFileChannel = _fos.getChannel();

        // Allocate the buffer
        _buf = ByteBuffer.allocate(BUFFER_SIZE_BYTES);
    }

    public void close()
    throws IOException
    {
        if (null != _fos)
        {
            _fos.close();
            _fos = null;
        }
        if (null != _logFileChannel)
        {
            _logFileChannel.close();
            _logFileChannel = null;
        }
    }

    protected void write(String text)
    {
        // Any failure, including a write after close, is printed to stderr and the message
        // dropped; write never throws.
        try
        {
            // We need to write a string:
            _buf.clear();
            // The size check counts encoded bytes, not characters.
            byte[] bytes = text.getBytes("UTF-8");
            int remaining = _buf.remaining();
            if (bytes.length <= remaining)
            {
                // Write out in a single operation:
                _buf.put(bytes, 0, bytes.length);
                _buf.rewind();
                // Limits the write to the bytes just put, not the whole buffer.
                _buf.limit(bytes.length);
                _logFileChannel.write(_buf);
            }
            else
            {
                // Write in multiple, same sized, chunks:
                for (int off = 0; off < bytes.length; off += remaining)
                {
                    // adjust chunk size if the remaining bytes is less
                    // than what will fit into the buffer:
                    if (remaining > (bytes.length - off))
                        remaining = bytes.length - off;
                    _buf.put(bytes, off, remaining);
                    _buf.rewind();
                    _buf.limit(remaining);
                    _logFileChannel.write(_buf);

                    // Use all of remaining:
                    _buf.clear();
                    remaining = _buf.remaining();
                }
            }
        }
        catch (Exception e)
        { e.printStackTrace(); }
    }

    protected void writeln(String text)
    {
        // Adds the platform line ending only when missing, so text already ending in one gets no
        // blank line.
        if (!text.endsWith(PlatformUtil.EOL()))
            text = text + PlatformUtil.EOL();
        write(text);
    }    

    // We're in NIO land
    protected void flush()
    { }

    public void log(Throwable t)
    {
        log();
        // The trace goes straight to the file stream, not through the buffer; log() first ends any
        // open progress line.
        t.printStackTrace(new PrintStream(_fos));
    }

    public OutputStream stream()
    { return _fos; }
}
