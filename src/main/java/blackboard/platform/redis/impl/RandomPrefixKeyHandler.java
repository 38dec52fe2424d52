/*
 * Namespaces Redis keys with a random numeric prefix stored in a key_prefix file under a redis
 * directory in the shared content directory, so every process reading that directory uses the same
 * prefix. encode prepends the prefix and "||". decode returns everything after the first "||". The
 * prefix is read or created on first use and then cached for the life of the class.
 */
package blackboard.platform.redis.impl;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.redis.RedisKeyHandler;
import blackboard.platform.redis.RedisRuntimeException;
import blackboard.util.FileUtil;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.Iterator;

/**
 * @see RedisKeyHandler
 */
public class RandomPrefixKeyHandler implements RedisKeyHandler
{

  private static final String SPLITTER = "||";


  /**
   * On the first call, it creates the directory if needed, then reuses an existing prefix file or
   * writes a new one.
   */
  private static final Supplier<String> PREFIX_SUPPLIER = Suppliers.memoize(new Supplier<String>()
  {

    @Override
    public String get()
    {
      File content = ConfigurationServiceFactory.getInstance().getSharedContentDir();
      File redisDir = new File(content,"redis");
      // Throws if the directory is missing and mkdirs cannot create it.
      if (!redisDir.exists() && !redisDir.mkdirs())
      {
        throw new RedisRuntimeException("Unable to create redis directory");
      }
      File file = new File(redisDir,"key_prefix");
      if(file.exists())
      {
        return readPrefix(file);
      }
      else
      {
        return writePrefix(file);
      }
    }

    private String readPrefix(File file)
    {
      FileChannel channel = null;
      try
      {
        channel = new RandomAccessFile(file, "r").getChannel();
        // The buffer is sized to the whole file and filled by a single read.
        ByteBuffer buf = ByteBuffer.allocate((int) channel.size());
        channel.read(buf);
        // Decoded with the platform default charset, matching the getBytes() call used when
        // writing.
        return new String(buf.array());
      }
      catch (IOException e)
      {
        throw new RedisRuntimeException("Failed to get the key prefix", e);
      }
      finally
      {
        if (null != channel)
        {
          try
          {
            channel.close();
          }
          catch (IOException e)
          {
            //noop
          }
        }
      }
    }

    private String writePrefix(File file)
    {
      FileChannel channel = null;
      try
      {

          // If creating or writing the file throws IOException, the catch below returns whatever
          // the file already holds instead.
          FileUtil.createNewFile(file, false);

        channel = new RandomAccessFile(file, "rw").getChannel();
        // nextInt can be negative, so a prefix may look like "-42".
        String prefix = String.valueOf(new SecureRandom().nextInt());
        ByteBuffer buf = ByteBuffer.wrap(prefix.getBytes());
        channel.write(buf);
        // Forces the bytes to storage before returning, so other readers of the shared file see
        // the prefix.
        channel.force(true);
        return prefix;
      }
      catch (IOException e)
      {
        return readPrefix(file);
      }
      finally
      {
        if (null != channel)
        {
          try
          {
            channel.close();
          }
          catch (IOException e)
          {
            //noop
          }
        }
      }
    }

  });



  /**
   * {@inheritDoc}
   */
  @Override
  public String encode(String key)
  {
    Preconditions.checkNotNull(key,"key cannot be null");
    // With prefix "-42", encode("session") gives "-42||session".
    return new StringBuilder(PREFIX_SUPPLIER.get())
      .append(SPLITTER)
      .append(key).toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String decode(String encodedKey)
  {
    Preconditions.checkNotNull(encodedKey,"key cannot be null");
    // The check only requires the prefix to appear somewhere in the key. The split with limit 2
    // cuts at the first "||", so decode("-42||a||b") gives "a||b". An input containing the prefix
    // but no "||" makes the second next() throw NoSuchElementException.
    Preconditions.checkArgument(encodedKey.contains(PREFIX_SUPPLIER.get()),"the key is not encoded");
    Iterator<String> itr = Splitter.on(SPLITTER).limit(2).split(encodedKey).iterator();
    itr.next();
    return itr.next();

  }

}
