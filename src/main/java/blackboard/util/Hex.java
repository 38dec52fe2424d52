package blackboard.util;

/**
 * Bytes in hexadecimal form: two lower-case digits per byte.
 */
public class Hex
{
  private static final char[] DIGITS = "0123456789abcdef".toCharArray();

  private final byte[] _bytes;

  public Hex(byte[] bytes)
  {
    _bytes = bytes;
  }

  /**
   * Reads the hexadecimal form (digits in either case).
   * @throws IllegalArgumentException if the text is not an even number of hex digits
   */
  public Hex(String hex)
  {
    if (hex.length() % 2 != 0)
      throw new IllegalArgumentException("Odd number of hex digits");
    _bytes = new byte[hex.length() / 2];
    for (int i = 0; i < _bytes.length; i++)
    {
      int high = Character.digit(hex.charAt(2 * i), 16);
      int low = Character.digit(hex.charAt(2 * i + 1), 16);
      if (high < 0 || low < 0)
        throw new IllegalArgumentException("Not a hex digit in " + hex);
      _bytes[i] = (byte) ((high << 4) | low);
    }
  }

  public byte[] toByteArray()
  {
    return _bytes.clone();
  }

  @Override
  public String toString()
  {
    char[] chars = new char[_bytes.length * 2];
    for (int i = 0; i < _bytes.length; i++)
    {
      chars[2 * i] = DIGITS[(_bytes[i] >> 4) & 0xf];
      chars[2 * i + 1] = DIGITS[_bytes[i] & 0xf];
    }
    return new String(chars);
  }
}
