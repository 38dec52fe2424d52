/*
 * Turns byte counts into localized display text and megabyte text into byte counts. Display covers
 * plain integers, kilobytes rounded to the nearest whole unit, and a value scaled to the largest
 * binary unit that fits. Each call fetches the number format and the "common" bundle's unit labels
 * anew.
 */
package blackboard.util;

import blackboard.platform.intl.LocalizationUtil;

import java.text.NumberFormat;

public class UnitUtil 
{
    public static String toLocalizedInteger(long value)
    {
		NumberFormat NUMBER_FORMAT = LocalizationUtil.getNumberFormat();
		return NUMBER_FORMAT.format(value);
    }

	public static String toKilobytes(long bytes)
	{
		NumberFormat NUMBER_FORMAT = LocalizationUtil.getNumberFormat();
		String    GENERAL_UNIT_KILOBYTES = LocalizationUtil.getBundleString("common", "common.file_size.kilobytes");

		if (bytes < 0)
			return "? " + GENERAL_UNIT_KILOBYTES;
		
		long kbytes = bytes / 1024;
		// Bit 512 set means the remainder over whole kilobytes is at least 512, so the count
		// rounds up: 1536 gives 1, then 2. Sizes 1 to 1023 show as 1, and 0 stays 0.
		if (((bytes & 512) != 0) || ((bytes > 0) && (bytes < 1024)))
			kbytes++;

		return NUMBER_FORMAT.format(kbytes) + GENERAL_UNIT_KILOBYTES;
	}

    public static String toUnitbytes(long bytes)
    {
		NumberFormat NUMBER_FORMAT        = LocalizationUtil.getNumberFormat();
		String       GENERAL_UNIT_BYTES   = LocalizationUtil.getBundleString("common", "common.file_size.bytes");
		String       GENERAL_UNIT_KILOBYTES = LocalizationUtil.getBundleString("common", "common.file_size.kilobytes");
		String       GENERAL_UNIT_MEGABYTES = LocalizationUtil.getBundleString("common", "common.file_size.megabytes");
		String       GENERAL_UNIT_GIGABYTES = LocalizationUtil.getBundleString("common", "common.file_size.gigabytes");
		String       GENERAL_UNIT_TERABYTES = LocalizationUtil.getBundleString("common", "common.file_size.terabytes");

		if (bytes < 0)
			return "? " + GENERAL_UNIT_KILOBYTES;
		
		final long GFSU_UNIT_BYTE = 1; 
		final long GFSU_UNIT_KB   = 1024 * GFSU_UNIT_BYTE;
		final long GFSU_UNIT_MB   = 1024 * GFSU_UNIT_KB;
		final long GFSU_UNIT_GB   = 1024 * GFSU_UNIT_MB;
		final long GFSU_UNIT_TB   = 1024 * GFSU_UNIT_GB;
		
		long unitValue;
		String  unitName;
		// Chooses the largest unit not above bytes: 1536 lands in the kilobyte band and prints as
		// 1.5 if the format keeps a fraction digit.
		if (bytes < GFSU_UNIT_KB) {
			unitValue = GFSU_UNIT_BYTE;
			unitName  = GENERAL_UNIT_BYTES;
		} else if (bytes < GFSU_UNIT_MB) {
			unitValue = GFSU_UNIT_KB;
			unitName  = GENERAL_UNIT_KILOBYTES;
		} else if (bytes < GFSU_UNIT_GB) {
			unitValue = GFSU_UNIT_MB;
			unitName  = GENERAL_UNIT_MEGABYTES;
		} else if (bytes < GFSU_UNIT_TB) {
			unitValue = GFSU_UNIT_GB;
			unitName  = GENERAL_UNIT_GIGABYTES;
		} else {
			unitValue = GFSU_UNIT_TB;
			unitName  = GENERAL_UNIT_TERABYTES;
		}

		return NUMBER_FORMAT.format((double) bytes / (double) unitValue) + ' ' + unitName;
    }
    
    public static long toBytesFromMBStr(final String mbStr)
    {  
    	long val = -1;

    	// Empty, unparsable or negative text gives -1. Otherwise the float is scaled by 1024*1024
    	// and truncated, so "1.5" gives 1572864.
    	if (StringUtil.notEmpty(mbStr)) {
	        
    		try {
        		final float tmp = Float.parseFloat(mbStr);
        		if (tmp >= 0) {
                    // Convert MB to bytes
        			val = (long) (tmp * 1024 * 1024);
        		} else if (tmp < 0) {
        			val = -1;
                }
        	} catch (NumberFormatException nfe) {
        		val = -1;
        	}
        }

        return val;
    }
}
