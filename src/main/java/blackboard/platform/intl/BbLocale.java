package blackboard.platform.intl;

import blackboard.base.BbEnum;
import blackboard.data.Available;
import blackboard.data.BbObject;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.platform.calendar.BbCalendarType;
import blackboard.platform.plugin.Version;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class BbLocale extends BbObject implements Available
{
	/** Name format styles used by formatName() **/
	public final static class Name extends BbEnum
	{
		private Name(String enumFieldName)
		{
			super(enumFieldName);
		}

		public static final Name LONG = new Name("LONG");
		public static final Name SHORT = new Name("SHORT");
		public static final Name SHORT_SURNAME = new Name("SHORT_SURNAME");
		public static final Name GREETING = new Name("GREETING");
		/**
		 * LONG is registered as the default style; formatName still branches on each constant
		 * explicitly.
		 */
		public static final Name DEFAULT = (Name) defineDefault(LONG);

		public static Name[] getValues()
		{
			return (Name[]) getValues(Name.class);
		}

		public static Name fromExternalString(String externalString) throws IllegalArgumentException
		{
			return (Name) BbEnum.fromExternalString(externalString, Name.class);
		}
	}

	public final static class Date extends BbEnum
	{
		private int _nDateStyle = -1;
		private Date(String enumFieldName, int nDateStyle)
		{
			super(enumFieldName);
			_nDateStyle = nDateStyle;
		}

		public int getDateStyle()
		{
			return _nDateStyle;
		}

		public static final Date FULL = new Date("FULL", DateFormat.FULL);
		public static final Date LONG = new Date("LONG", DateFormat.LONG);
		public static final Date MEDIUM = new Date("MEDIUM", DateFormat.MEDIUM);
		public static final Date SHORT = new Date("SHORT", DateFormat.SHORT);
		/**
		 * FULL is the style used by the one-argument formatDate and formatDateTime.
		 */
		public static final Date DEFAULT = (Date) defineDefault(FULL);

		public static Date[] getValues()
		{
			return (Date[]) getValues(Date.class);
		}

		public static Date fromExternalString(String externalString) throws IllegalArgumentException
		{
			return (Date) BbEnum.fromExternalString(externalString, Date.class);
		}
	}

	public final static class Time extends BbEnum
	{
		private int _nTimeStyle = -1;
		private Time(String enumFieldName, int nTimeStyle)
		{
			super(enumFieldName);
			_nTimeStyle = nTimeStyle;
		}

		public int getTimeStyle()
		{
			return _nTimeStyle;
		}

		public static final Time FULL = new Time("FULL", DateFormat.FULL);
		public static final Time LONG = new Time("LONG", DateFormat.LONG);
		public static final Time MEDIUM = new Time("MEDIUM", DateFormat.MEDIUM);
		public static final Time SHORT = new Time("SHORT", DateFormat.SHORT);
		/**
		 * FULL is the style used by the one-argument formatTime and formatDateTime.
		 */
		public static final Time DEFAULT = (Time) defineDefault(FULL);

		public static Time[] getValues()
		{
			return (Time[]) getValues(Time.class);
		}

		public static Time fromExternalString(String externalString) throws IllegalArgumentException
		{
			return (Time) BbEnum.fromExternalString(externalString, Time.class);
		}
	}

	public static final DataType DATA_TYPE = new DataType(BbLocale.class);
	
	// use this bundle to get locale names
	public static final String RESOURCE_BUNDLE = "locales";
	
	private boolean _bLocaleObjectLoaded = false;

	private static final int DAYS_INDEX = 0;
	private static final int HOURS_INDEX = 1;
	private static final int MINUTES_INDEX = 2;
	private static final int SECONDS_INDEX = 3;

	private static final long SECOND = 1000;
	private static final long MINUTE = (60 * SECOND);  
	private static final long HOUR = (60 * MINUTE);	 
	private static final long DAY = (24 * HOUR);
	
	/**
	 * Constructor instantiates all entries in the _bbAttributes with defaults
	 * for the en_US locale.
	 */
	public BbLocale()
	{
		_bbAttributes.setString("Locale", "en_US");
		_bbAttributes.setString("Name", "");
		_bbAttributes.setString("Alias", "");
		_bbAttributes.setString("BB_Version", "");
		_bbAttributes.setBoolean("IsCourseEnabled", false); // defaults false
		_bbAttributes.setBoolean("IsOrganizationEnabled", false); // defaults false
		_bbAttributes.setBoolean("IsDefault", false); // defaults false
		_bbAttributes.setBoolean("IsEditable", false); // defaults false	
		_bbAttributes.setBoolean("IsUserEnabled", false); // defaults false
		_bbAttributes.setBoolean("IsAvailable", false);
		_bbAttributes.setString("LongNameFormat", null);
		_bbAttributes.setString("ShortNameFormat", null);
		_bbAttributes.setString("VendorId", "");
		_bbAttributes.setString("VendorName", "");
		_bbAttributes.setString("VendorURL", "");
		_bbAttributes.setString("VendorDescription", "");
		_bbAttributes.setObject("Version", new Version(0,0,0)); // adding a default
		_bbAttributes.setBoolean("IsLeftToRight", true); // default to true
		
		Locale locale = parseISOCode("en_US");

		_bbAttributes.setObject("LocaleObject", locale);
		// The key is spelled "CurrenctFormatter", matching BbLocaleDef.CURRENCY_FORMATTER; the
		// spelling must stay the same in every place that reads or writes it.
		_bbAttributes.setObject("CurrenctFormatter", NumberFormat
				.getCurrencyInstance(locale));
		_bbAttributes.setObject("NumberFormatter", NumberFormat
				.getNumberInstance(locale));
		_bbAttributes.setObject("PercentageFormatter", NumberFormat
				.getPercentInstance(locale));

	}

	@Override
	public DataType getDataType()
	{
		return DATA_TYPE;
	}

	/**
	 * Gets a normal java.util.Locale object
	 * 
	 * @return generate Locale instance for this bblocale
	 */
	public Locale getLocaleObject()
	{
		// Formatters and the Locale are built lazily from the "Locale" string; the constructor
		// sets them for en_US, but the flag stays false until the first access re-parses the
		// stored string.
		if (!_bLocaleObjectLoaded)
		{
			updateISOLocaleComponents();
		}
	    return (Locale) _bbAttributes.getObject("LocaleObject");
	}
	
	/**
	 * Sets java.util.Locale object
	 * 
	 * @param locale
	 *            sets an instance of Locale for this bblocale and initializes
	 *            new NumberFormatter,
	 */
	private void setLocaleObject(Locale locale)
	{
		_bbAttributes.setObject("LocaleObject", locale);
		_bbAttributes.setObject("CurrenctFormatter", NumberFormat
				.getCurrencyInstance(locale));
		_bbAttributes.setObject("NumberFormatter", NumberFormat
				.getNumberInstance(locale));
		_bbAttributes.setObject("PercentageFormatter", NumberFormat
				.getPercentInstance(locale));
	}

	/**
	 * Retrieves the non-localized string version the locale name. This is
	 * intended to compare with Strings derived from other persistent
	 * information.
	 * 
	 * @return persistent version of the locale name
	 */
	public String getPersistentName()
	{
		return _bbAttributes.getSafeString("Name");
	}
	
	/**
	 * Gets the name of the Locale. The name is looked up in the 'locales'
	 * bundle using the persistent name.
	 * 
	 * @return Gets the name of the Locale instance
	 */
	public String getName()
	{
		return LocalizationUtil.getBundleString("locales", getPersistentName());
	}

	/**
	 * Sets the name of the Locale instance
	 * 
	 * @param strName
	 *            The name of the Locale
	 */
	public void setName(String strName)
	{
		_bbAttributes.setString("Name", strName);
	}

	/**
	 * Retrieves the target Blackboard version of this locale instance
	 * 
	 * @return target Blackboard version of this locale instance
	 */
	public String getBbVersion()
	{
		return _bbAttributes.getSafeString("BB_Version");
	}

	/**
	 * Sets the target Blackboard version of this locale instance
	 * 
	 * @param strBbVersion
	 *            Blackboard version to target
	 */
	public void setBbVersion(String strBbVersion)
	{
		_bbAttributes.setString("BB_Version", strBbVersion);
	}

	/**
	 * Gets the short name format for this locale
	 * 
	 * @return Gets short name format for this locale
	 */
	public String getShortNameFormat()
	{
		return _bbAttributes.getSafeString("ShortNameFormat");
	}

	/**
	 * Sets the short name format for this locale
	 * 
	 * @param strName
	 *            The short name format
	 */
	public void setShortNameFormat(String strName)
	{
		_bbAttributes.setString("ShortNameFormat", strName);
	}

	/**
	 * Gets the long name format for this locale
	 * 
	 * @return Gets long name format for this locale
	 */
	public String getLongNameFormat()
	{
		return _bbAttributes.getSafeString("LongNameFormat");
	}

	/**
	 * Sets the long name format for this locale
	 * 
	 * @param strName
	 *            The long name format
	 */
	public void setLongNameFormat(String strName)
	{
		_bbAttributes.setString("LongNameFormat", strName);
	}

	/**
	 * Gets the persistent string used to create the java Locale object,
	 * formatted as language_country[_variant].
	 * 
	 * @return Gets the persistent Locale string
	 */
	public String getLocale()
	{
		return _bbAttributes.getSafeString( "Locale");
	}
	
	/**
	 * Sets the persistent string used to create the java Locale object.
	 * 
	 * @param strLocaleName
	 */
	public void setLocale( String strLocaleName )
	{
		// Re-parses at once so the Locale object and all three formatters always match the new
		// string; a malformed value fails here rather than on later use.
		_bbAttributes.setString( "Locale", strLocaleName);
		updateISOLocaleComponents();
	}

	/**
	 * After retrieved country code, language etc. from the persistent locale
	 * string. Need to refresh localeObject, formatter etc.
	 * 
	 */
	private void updateISOLocaleComponents()
	{
		Locale locale = parseISOCode( getLocale() );

		// The flag is set only after a successful parse, so a bad locale string makes every later
		// access retry and throw again.
		setLocaleObject(locale);
		_bLocaleObjectLoaded = true;
	}

	
	/**
	 * Retrieves this Locale instance's nice name
	 * @return non-localized string of this Locale instance's nice name
	 */
	public String getPersistentAlias()
	{
		return _bbAttributes.getSafeString( "Alias");
	}
	
	/**
	 * Retrieves this Locale instance's nice name
	 * @return bundled version of this Locale instance's nice name
	 */ 
	public String getAlias()
	{
		return LocalizationUtil.getBundleString( "locales", getPersistentAlias());
	}

	/**
	 * Sets this Locale instance's nice name
	 * 
	 * @param strAlias
	 *            The String alias
	 */
	public void setAlias(String strAlias)
	{
		_bbAttributes.setString("Alias", strAlias);
	}

	/**
	 * @return True if the Locale is available, False if not
	 */
	public boolean getIsAvailable()
	{
		return _bbAttributes.getSafeBoolean("IsAvailable");
	}

	/**
	 * Sets this Locale instance's availability
	 * 
	 * @param bIsAvailable
	 *            True if the Locale is available, False if not
	 */
	public void setIsAvailable(boolean bIsAvailable)
	{
		_bbAttributes.setBoolean("IsAvailable", bIsAvailable);
	}

	/**
	 * @return True if the Locale is the default Locale, else returns False
	 */
	public boolean getIsDefault()
	{
		return _bbAttributes.getSafeBoolean("IsDefault");
	}

	/**
	 * True if this Locale instance is the default Locale for the system
	 * 
	 * @param bIsDefault
	 *            True if this is the default Locale
	 */
	public void setIsDefault(boolean bIsDefault)
	{
		_bbAttributes.setBoolean("IsDefault", bIsDefault);
	}
	
	
	/**
	 * @return True if the Locale is left-to-right text reading direction.
	 */
	public boolean getIsLeftToRight()
	{
		return _bbAttributes.getSafeBoolean("IsLeftToRight");
	}

	/**
	 * True if the Locale is left-to-right text reading direction.
	 * @param bIsLeftToRight True for left-to-right, false for right to left
	 */
	public void setIsLeftToRight( boolean bIsLeftToRight )
	{
	    _bbAttributes.setBoolean("IsLeftToRight", bIsLeftToRight);
	}

	/**
	 * @return True if this Locale is enabled for courses, False if not.
	 */
	public boolean getIsCourseEnabled()
	{
		return _bbAttributes.getSafeBoolean("IsCourseEnabled");
	}

	/**
	 * True if this Locale is enabled for courses
	 * 
	 * @param bIsAvailable
	 *            True if enabled for courses
	 */
	public void setIsCourseEnabled(boolean bIsAvailable)
	{
		_bbAttributes.setBoolean("IsCourseEnabled", bIsAvailable);
	}

	/**
	 * @return True if this Locale is enabled for organizations, False if it is
	 *         not available.
	 */
	public boolean getIsOrganizationEnabled()
	{
		return _bbAttributes.getSafeBoolean("IsOrganizationEnabled");
	}

	/**
	 * Sets the value to determine whether this Locale should be available to
	 * organizations
	 * 
	 * @param bIsAvailable
	 *            True or false for inclusion in dropdown.
	 */
	public void setIsOrganizationEnabled(boolean bIsAvailable)
	{
		_bbAttributes.setBoolean("IsOrganizationEnabled", bIsAvailable);
	}

	/**
	 * @return True if this Locale is enabled for users, False if it is not
	 *         available.
	 */
	public boolean getIsUserEnabled()
	{
		return _bbAttributes.getSafeBoolean("IsUserEnabled");
	}

	/**
	 * Sets the value to determine whether this Locale should be available to users
	 * 
	 * @param bIsAvailable True or false for inclusion in dropdown.
	 */
	public void setIsUserEnabled(boolean bIsAvailable)
	{
		_bbAttributes.setBoolean("IsUserEnabled", bIsAvailable);
	}
	
	/**
	 * Parses a locale string of the form language_country[_variant].
	 * 
	 * @return Returns a new Locale for the given string
	 */
	private Locale parseISOCode( String strLocale )
	{
		Locale locale = null;
		
		// Splits on underscores, so the string must hold at least language and country; a bare
		// "en" or an empty string leaves no second element and this throws
		// ArrayIndexOutOfBoundsException. Elements after the third are ignored.
		String[] tempArray = strLocale.split("_");
		
		String strLanguage = tempArray[0];
		String strCountry = tempArray[1];
		
		if (tempArray.length > 2)
		{
			String strVariant = tempArray[2];
			locale = new Locale( strLanguage, strCountry, strVariant);
		}
		else
		{
			locale = new Locale( strLanguage, strCountry );			
		}
		return locale;
	}

	/**
	 * Usage: code will create a NumberFormat instance fo this locale
	 * 
	 * @return Returns a new copy of a NumberFormat instance for this locale
	 */
	public NumberFormat getNumberFormat()
	{
		// Returns a clone because NumberFormat keeps mutable state; callers can change settings
		// without altering the shared formatter.
		return (NumberFormat) getActualNumberFormat().clone();
	}

	/**
	 * Usage: code will create a NumberFormat instance fo this locale
	 * 
	 * @return Returns a cloned NumberFormat instance for percentage characters
	 */
	public NumberFormat getPercentFormat()
	{
		return (NumberFormat) getActualPercentFormat().clone();
	}

	/**
	 * Usage: internal method to get actual NumberFormat instance for this locale
	 * 
	 * @return Returns the actual NumberFormat instance for number characters
	 */
	private NumberFormat getActualNumberFormat()
	{
		if (!_bLocaleObjectLoaded)
		{
			updateISOLocaleComponents();
		}
		return (NumberFormat) _bbAttributes.getObject("NumberFormatter");
	}

	/**
	 * Usage: internal method to get actual NumberFormat instance for percent characters
	 * 
	 * @return Returns the actual NumberFormat instance for percent characters
	 */
	private NumberFormat getActualPercentFormat()
	{
		if (!_bLocaleObjectLoaded)
		{
			updateISOLocaleComponents();
		}
		return (NumberFormat) _bbAttributes.getObject("PercentageFormatter");
	}

	/**
	 * Usage: internal method to get actual NumberFormat instance for currency characters
	 * 
	 * @return Returns the actual NumberFormat instance for currency characters
	 */
	private NumberFormat getActualCurrencyFormat()
	{
		if (!_bLocaleObjectLoaded)
		{
			updateISOLocaleComponents();
		}
		return (NumberFormat) _bbAttributes.getObject("CurrenctFormatter");
	}

	/**
	 * Formats a number using the number format associated with this
	 * BbLocale instance.
	 * 
	 * @param number double precision number to format.
	 * @return Formatted String for this locale and double-precision value.
	 */
	public String formatNumber(double number)
	{
		// The shared formatter is used directly, not cloned, so concurrent calls on one BbLocale
		// share one non-thread-safe NumberFormat.
		return getActualNumberFormat().format(number);
	}

	/**
	 * Parses a locale-aware number string into a real number. Uses the number
	 * format associated with this BbLocale instance.
	 * 
	 * @param string
	 *            String number in locale-aware format.
	 * @return Double value from string
	 */
	public double parseNumber(String string) throws NumberFormatException
	{
		try
		{
			// parse stops at the first character it cannot use, so "12abc" yields 12 without an
			// error; only text with no leading number fails.
			Number number = getActualNumberFormat().parse(string);
			return number.doubleValue();
		}
		catch (ParseException pe)
		{
			// The checked ParseException becomes an unchecked NumberFormatException carrying the
			// input text.
			throw new NumberFormatException(string);
		}
	}

	/**
	 * Parses a locale-aware number string into a float. Uses the number format
	 * associated with this BbLocale instance.
	 * 
	 * @param string
	 *            String number in locale-aware format.
	 * @return Float from String
	 */	
	public float parseNumberAsFloat(String string) throws NumberFormatException
	{
		try
		{
			Number number = getActualNumberFormat().parse(string);
			return number.floatValue();
		}
		catch (ParseException pe)
		{
			throw new NumberFormatException(string);
		}
	}
	
	/**
	 * Formats currency using the currency format associated with this
	 * BbLocale instance.
	 * 
	 * @param currency double precision number to format
	 * @return Formatted String for this locale and double-precision currency.
	 */
	public String formatCurrency(double currency)
	{
		return getActualCurrencyFormat().format(currency);
	}

	/**
	 * Formats a percentage using the percent format associated with this
	 * BbLocale instance.
	 * 
	 * @param percent double percentage to format
	 * @return Formatted String for this locale and double-precision number.
	 */
	public String formatPercent(double percent)
	{
		return getActualPercentFormat().format(percent);
	}

	/**
	 * Formats a calendar date. Format should be the same regardless of
	 * server's locale
	 * 
	 * @param date Java date to format.
	 * @return Formatted String for this locale and date.
	 */
	public String formatDate(java.util.Date date)
	{
		return formatDate(date, Date.DEFAULT);
	}

	/**
	 * Formats dates in this locale. Format should be the same
	 * regardless of server's locale
	 * 
	 * @param date The date to format
	 * @param dateStyle one of the fields defined in BbLocale.Date
	 * @return Formatted date as a String for this locale in the dateStyle
	 */
	public String formatDate(java.util.Date date, Date dateStyle)
	{
		// A new DateFormat is made per call, so these methods do not share formatter state between
		// callers.
		DateFormat dateFormat = DateFormat.getDateInstance(
				dateStyle.getDateStyle(), getLocaleObject());
		return dateFormat.format(date);
	}

	/**
	 * Formats a calendar time. Format should be the same regardless of
	 * server's locale
	 * 
	 * @param time Java calendar time to format
	 * @return Formatted String for this locale and time.
	 */
	public String formatTime(java.util.Date time)
	{
		return formatTime(time, Time.DEFAULT);
	}

	/**
	 * Formats calendar times in this locale.
	 * 
	 * @param time Java calendar time to format
	 * @param timeStyle BbLocale.Time field of desired format.
	 * @return Formatted String for this locale and time.
	 */
	public String formatTime(java.util.Date time, Time timeStyle)
	{
		DateFormat dateFormat = DateFormat.getTimeInstance(timeStyle
				.getTimeStyle(), getLocaleObject());
		return dateFormat.format(time);
	}

	/**
	 * Formats calendar date and time. Format should be the same regardless
	 * of server's locale
	 * 
	 * @param dateTime Java date and time value to format.
	 * @return Formatted String for this locale and date time.
	 */
	public String formatDateTime(java.util.Date dateTime)
	{
		return formatDateTime(dateTime, Date.DEFAULT, Time.DEFAULT);
	}

	/**
	 * Formats calendar date/time in this locale.
	 * 
	 * @param dateTime Java date value to format.
	 * @param dateStyle BbLocale.Date field format
	 * @param timeStyle BbLocale.Time field format
	 * @return Formatted string based on the styles in the parameters
	 */
	public String formatDateTime(java.util.Date dateTime, Date dateStyle,
			Time timeStyle)
	{
		DateFormat dateFormat = DateFormat.getDateTimeInstance(dateStyle
				.getDateStyle(), timeStyle.getTimeStyle(), getLocaleObject());
		return dateFormat.format(dateTime);
	}
	
	/**
	 * Formats the parameter input milliseconds input as a string of detailed 
	 * translated text of the duration.
	 * 
	 * @param duration duration in milliseconds
	 * @return translated text of the duration
	 */
    public  String  formatDuration( long duration )
    {
        // Parts are filled from largest to smallest unit; only non-zero ones appear, except
        // seconds when the result would otherwise be empty.
        double [] parts = getDuration( duration );
        
        String dateStr = null;
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle( "common" );
        
        if ( parts[ DAYS_INDEX ] != 0)
        {
        	dateStr  = appendPart( dateStr, bundle, parts[ DAYS_INDEX ], "duration.day" );
        }
        
        if ( parts[ HOURS_INDEX ] != 0 )
        {
        	dateStr = appendPart(dateStr, bundle, parts[ HOURS_INDEX ], "duration.hour" );
        }
        
        if ( parts[ MINUTES_INDEX ] != 0)
        {
        	dateStr = appendPart(dateStr, bundle, parts[MINUTES_INDEX], "duration.minute" );
        }
        
        // Seconds are also written when nothing else was, so a zero duration still yields a "0
        // seconds" string instead of null.
        if ( parts[ SECONDS_INDEX] != 0 || StringUtil.isEmpty( dateStr) )
        {
        	dateStr = appendPart(dateStr, bundle, parts[ SECONDS_INDEX], "duration.second" );
        }
        return dateStr;
    }
    
    /**
     * Unit format string is based on the amount of units (e.g. singular vs. plural) and
     * then appended to original string.
     * 
     * @param baseStr to append or create new string if null
     * @param bundle in order to format strings based on translated text, singular vs. plural
     * @param part The amount of units to display, used both for choosing format and value
     * @param unit Used to choose which unit format string.
     * @return a string with the unit delimited from original string, otherwise just the unit format
     * string if base str was empty
     */
    private  String appendPart( final String baseStr, final BbResourceBundle bundle, final double part, String unit )
    {
    	// plural?
    	if (part != 1)
    	{
    		unit += "s";
    	}
    	String partFmt = bundle.getString( unit, formatNumber( part ) );
    	if ( StringUtil.notEmpty( baseStr ) )
    	{
    		// The separator pattern takes the text so far and the new part, so parts build up left
    		// to right in days, hours, minutes, seconds order.
    		return bundle.getString( "common.list.separator.comma", baseStr, partFmt );
    	}
    	else
    	{
    		return partFmt;
    	}
    }
    
    /**
     * Breaks down the duration into factored parts for days, hours, minutes and seconds
     * @param duration to determine parts
     * @return double array: index 0 = days, index 1 = hours, index 2 = minutes, index 3 =  seconds
     */
    private static final double [] getDuration( long duration )
    {
    	double [] parts = new double[ 4 ];
    	
    	duration = setPart( duration, parts, DAYS_INDEX, DAY, true);
    	duration = setPart( duration, parts, HOURS_INDEX, HOUR, true );
    	duration = setPart( duration, parts, MINUTES_INDEX, MINUTE, true );
    	duration = setPart( duration, parts, SECONDS_INDEX, SECOND, false );
    	
    	return parts;
    }
    
    
    private static long setPart( long duration, double [] parts, int index,
            long partSize, boolean remainder )
    {
        // Example for 90061000 ms: days 1 (rem 3661000), hours 1 (rem 61000), minutes 1 (rem
        // 1000), seconds 1.0. Only the last unit keeps a fraction, so 1500 ms gives seconds 1.5.
        long rem = duration % partSize;
        if( remainder )
        {
        	// Both operands are long, so the division truncates before floor sees it; for negative
        	// durations that rounds toward zero, not down.
        	parts[ index ] = Math.floor( duration / partSize );
            duration = rem;
        }
        else
        {
        	// The last unit takes the whole remainder as a fraction, so sub-second time shows up
        	// as e.g. 0.25 seconds rather than being dropped.
        	parts[ index ] = (double) duration / (double) partSize;
            duration = 0;
        }
        return duration;
    }

	/**
	 * Formats a user's name by using the locale specific format as specified by
	 * the properties in the LocaleSettings package
	 * 
	 * @param user User data object whose name is to be formatted.
	 * @param nameStyle Name configuration to format the user's name 
	 * @return Formatted user's name String.
	 */
	public String formatName( User user, Name nameStyle )
	{
		return formatName( user.getGivenName(), user.getMiddleName(), user.getFamilyName(), user.getTitle(), nameStyle);
	}

	/**
	 * This formats a person name based on the supplied name components and
	 * returns the result as a String. This arguments for this method are mapped
	 * to parameters used by the format patterns by this method as follows:
	 * <ul>
	 * <li>Title (parameter 0 in format patterns):  title
	 * <li>First Name (parameter 1 in format patterns): strGivenName
	 * <li>Middle Name (parameter 2 in format patterns): strMiddleName
	 * <li>Last Name (parameter 3 in format patterns): strFamilyName
	 * </ul>
	 * 
	 * @param strGivenName String user's given name (aka first name)
	 * @param strMiddleName String user's middle name
	 * @param strFamilyName String user's family name (aka last name)
	 * @param strTitle	String user's name title (aka Dr. or Ms. etc..)
	 * @param nameStyle The format style to apply. 
	 * @return Formatted user name String
	 */
	public String formatName( String strGivenName, String strMiddleName, String strFamilyName, String strTitle, Name nameStyle )
	{
		BundleManager bundleMgr = BundleManagerFactory.getInstance();
		BbResourceBundle bundle = bundleMgr
				.getBundle("LocaleSettings");

		// Styles are compared by identity, so only the shared constants match; anything else,
		// including null, falls to the plain join.
		if (nameStyle == Name.LONG)
		{
			return bundle.getString("LOCALE_SETTINGS.LONG",
					strTitle, strGivenName, strMiddleName, strFamilyName);
		}
		else if (nameStyle == Name.SHORT)
		{
			return bundle.getString("LOCALE_SETTINGS.SHORT",
					strTitle, strGivenName, strMiddleName, strFamilyName);
		}
		else if (nameStyle == Name.SHORT_SURNAME)
		{
			return bundle.getString("LOCALE_SETTINGS.SHORT_SURNAME",
					strTitle, strGivenName, strMiddleName, strFamilyName);
		}
		else if (nameStyle == Name.GREETING)
		{
			return bundle.getString("LOCALE_SETTINGS.GREETING",
					strTitle, strGivenName, strMiddleName, strFamilyName);
		}
		else
		{
			// Joins given, middle and family names with spaces and leaves out the title.
			return TextFormat.join(new String[] { strGivenName, strMiddleName,
					strFamilyName }, " ");
		}
	}

	/**
	 * As formatName( String, String, String, String, Name ), with two more name
	 * components for the format patterns: other name (parameter 4) and suffix
	 * (parameter 5).
	 * 
	 * @param strGivenName String user's given name (aka first name)
	 * @param strMiddleName String user's middle name
	 * @param strFamilyName String user's family name (aka last name)
	 * @param strTitle	String user's name title (aka Dr. or Ms. etc..)
	 * @param strOtherName String user's other name
	 * @param strSuffix String user's name suffix
	 * @param nameStyle The format style to apply. 
	 * @return Formatted user name String
	 */
	public String formatName( String strGivenName, String strMiddleName, String strFamilyName, String strTitle,
	                          String strOtherName, String strSuffix, Name nameStyle )
	{
		if (nameStyle == Name.LONG || nameStyle == Name.SHORT || nameStyle == Name.SHORT_SURNAME
		    || nameStyle == Name.GREETING)
		{
			return BundleManagerFactory.getInstance().getBundle("LocaleSettings").getString(
					"LOCALE_SETTINGS." + nameStyle.toFieldName(), strTitle, strGivenName, strMiddleName,
					strFamilyName, strOtherName, strSuffix);
		}
		return TextFormat.join(new String[] { strGivenName, strMiddleName, strFamilyName }, " ");
	}

	/**
	 * This formats a user name based on the supplied name components and
	 * returns the result as a String. This arguments for this method are mapped
	 * to parameters used by the format patterns by this method as follows:
	 * <ul>
	 * <li>Last Name (parameter 0 in format patterns): strFamilyName
	 * <li>First Name (parameter 1 in format patterns): strGivenName
	 * </ul>
	 * 
	 * @param strFamilyName String user's family name (aka last name)
	 * @param strGivenName String user's given name (aka first name)
	 * @param column The column order
	 * @return Formatted user name String
	 * 
	 */
	public String formatNameForNameColumn( String strFamilyName, String strGivenName, NameColumnOrder column )
	{
		BundleManager bundleMgr = BundleManagerFactory.getInstance();
		BbResourceBundle bundle = bundleMgr.getBundle( "LocaleSettings" );

		// Anything other than COLUMN1, including COLUMN2, uses the second pattern. A null column
		// throws NullPointerException.
		if ( column.equals( NameColumnOrder.COLUMN1 ) )
		{
			return bundle.getString( "LOCALE_SETTINGS.NAME.COLUMN.1", strFamilyName, strGivenName );
		}
		else
		{
			return bundle.getString( "LOCALE_SETTINGS.NAME.COLUMN.2", strFamilyName, strGivenName );
		}
	}

	/**
	 * Sets whether this locale is editable.
	 * @param isEditable
	 */
	public void setIsEditable(boolean isEditable)
	{
		_bbAttributes.setBoolean("IsEditable", isEditable);
	}

	/**
	 * @return Whether this locale is editable.
	 */
	public Boolean getIsEditable()
	{
		// The boolean stored in the attributes is boxed on return.
		return _bbAttributes.getSafeBoolean("IsEditable");
	}

	/**
	 * @return The calendar of this locale; the default calendar if none is set.
	 */
	public BbCalendarType getCalendarType()
	{
		BbCalendarType calendarType = (BbCalendarType) _bbAttributes.getBbEnum(BbLocaleDef.CALENDAR_TYPE);
		return calendarType == null ? BbCalendarType.DEFAULT : calendarType;
	}

	/**
	 * @param calendarType
	 */
	public void setCalendarType(BbCalendarType calendarType)
	{
		_bbAttributes.setBbEnum(BbLocaleDef.CALENDAR_TYPE, calendarType);
	}

	/**
	 * @param version
	 */
	public void setVersion(Version version)
	{
		_bbAttributes.setObject("Version", version);
	}

	/**
	 * @return Version
	 */
	public Version getVersion()
	{
		return (Version) _bbAttributes.getObject("Version");
	}

	/**
	 * Sets locale description
	 * @param dscr
	 */
	public void setVendorDescription(String dscr)
	{
		_bbAttributes.setString("VendorDescription", dscr);
	}
	/**
	 * @return Locale description
	 */
	public String getVendorDescription()
	{
		return _bbAttributes.getSafeString("VendorDescription");
	}

	/**
	 * Sets Locale's URL 
	 * @param url
	 */
	public void setVendorURL(String url)
	{
		_bbAttributes.setString("VendorURL", url);
	}
	/**
	 * @return Locale's URL
	 */
	public String getVendorURL()
	{
		return _bbAttributes.getSafeString("VendorURL");
	}

	
	/**
	 * Sets Locale's VendorName 
	 * @param vendorName
	 */
	public void setVendorName(String vendorName)
	{
		_bbAttributes.setString("VendorName", vendorName);
	}
	/**
	 * @return Locale's VendorName
	 */
	public String getVendorName()
	{
		return _bbAttributes.getSafeString("VendorName");
	}
	
	/**
	 * Sets Locale's Vendor Id 
	 * @param vid
	 */
	public void setVendorId(String vid)
	{
		_bbAttributes.setString("VendorId", vid);
	}
	/**
	 * @return Locale's VendorID
	 */
	public String getVendorId()
	{
		return _bbAttributes.getSafeString("VendorId");
	}

	public static final class NameColumnOrder extends BbEnum
	{
		protected NameColumnOrder(String enumFieldName)
		{
			super(enumFieldName);
		}

		public static final NameColumnOrder COLUMN1 = new NameColumnOrder(
				"COLUMN1");
		public static final NameColumnOrder COLUMN2 = new NameColumnOrder(
				"COLUMN2");
		/**
		 * COLUMN1 is registered as the default column order.
		 */
		public static final NameColumnOrder DEFAULT = (NameColumnOrder) defineDefault(COLUMN1);
	}
}
