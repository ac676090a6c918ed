package com.cyvevex.dp4mobile.common.utils;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Static string helpers with no instance state.
 */
public final class StringUtils
{
	/**
	 * Appends a number, preceded by a fixed prefix if it is one character long.
	 * @param sb The StringBuffer containing the date.
	 * @param val The value to append.
	 */
	private static void appendNumber( StringBuffer sb, int val )
	{
		String s = Integer.toString( val );
		// Pads single-digit values with a fixed prefix, so 7 gets the prefix and 12 is appended
		// unchanged.
		if ( s.length() == 1 )
		{
			sb.append( StringTable.decode( 3796 ) );
		}
		sb.append( s );
	}

	/**
	 * Interleaves a pattern within a string.
	 * @param string The string to interleave.
	 * @param pattern The pattern to interleave the string.
	 * @return Returns a string containing both parts interleaved.
	 */
	public static String interleave( String string, String pattern )
	{
		// Each pattern piece is placed before one character of string. Extra characters are
		// appended unchanged, and extra pattern pieces are dropped. Example: pieces [a, b] with
		// "XYZ" give "aXbYZ".
		String[] patterns = split( pattern, StringTable.decode( 3797 ) );
		int length = Math.min( patterns.length, string.length() );
		StringBuffer buffer = new StringBuffer();
		for ( int i = 0; i < length; i ++ )
		{
			buffer.append( patterns[ i ] );
			buffer.append( string.charAt( i ) );
		}
		if ( string.length() > patterns.length )
		{
			buffer.append( string.substring( length ) );
		}
		return buffer.toString();
	}

	/**
	 * Compares two version numbers made of numeric parts.
	 * @param versionToCompare A String containing the version number to compare.
	 * @param referenceVersion A String containing the reference version number.
	 * @return 0 if versions are equal, 1 if the first argument is newer, -1 if the first argument is older, 2 if the first argument is null.
	 */
	private static int compareVersions( String versionToCompare, String referenceVersion )
	{
		// The null check comes before the equality test, so a null first argument always yields 2.
		if ( versionToCompare == null )
			return 2;

		if ( versionToCompare.equals( referenceVersion ) )
		{
			return 0;
		}
		String separator = StringTable.decode( 3798 );
		String[] v1 = split( versionToCompare, separator );
		String[] v2 = split( referenceVersion, separator );
		// Missing parts count as 0, so parts [1, 2] equal [1, 2, 0]. A non-numeric part throws
		// NumberFormatException.
		int max = Math.max( v1.length, v2.length );
		for ( int i = 0; i < max; i ++ )
		{
			int n1 = i < v1.length ? Integer.parseInt( v1[ i ] ) : 0;
			int n2 = i < v2.length ? Integer.parseInt( v2[ i ] ) : 0;
			if ( n1 < n2 )
			{
				return -1;
			}
			if ( n1 > n2 )
			{
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Decodes a 'urlEncoded' string.
	 * @param input The string to decode.
	 * @return Returns a 'urlDecoded' string.
	 */
	public static String urlDecode( String input )
	{
		try
		{
			return URLDecoder.decode( input, StringTable.decode( 3799 ) );
		}
		catch ( UnsupportedEncodingException e )
		{
			throw new RuntimeException( e.getCause() );
		}
	}

	/**
	 * Encodes a string.
	 * @param input The string to encode.
	 * @return Returns a 'urlEncoded' string.
	 */
	public static String urlEncode( String input )
	{
		if ( input == null )
		{
			return null;
		}
		try
		{
			return URLEncoder.encode( input, StringTable.decode( 3800 ) );
		}
		catch ( UnsupportedEncodingException e )
		{
			throw new RuntimeException( e.getCause() );
		}
	}

	/**
	 * Formats a timestamp to a String.
	 * @param timestamp Time to convert, in seconds.
	 * @return The year, month, day, hour, minute and second of the time, with separators.
	 */
	public static String formatTimestamp( long timestamp )
	{
		// The input is in seconds, so 1000 gives 1000000 ms. The time zone is set before any field
		// is read, so all fields are in that zone.
		Date d = new Date( timestamp * 1000 );
		Calendar c = Calendar.getInstance();
		c.setTime( d );

		c.setTimeZone( TimeZone.getTimeZone( StringTable.decode( 3801 ) ) );

		StringBuffer sb = new StringBuffer();
		sb.append( c.get( Calendar.YEAR ) );
		String sep = StringTable.decode( 3802 );
		sb.append( sep );
		// Calendar.MONTH is zero-based; January is 0, so 1 is added.
		appendNumber( sb, c.get( Calendar.MONTH ) + 1 );
		sb.append( sep );
		appendNumber( sb, c.get( Calendar.DAY_OF_MONTH ) );
		sb.append( StringTable.decode( 3803 ) );
		appendNumber( sb, c.get( Calendar.HOUR_OF_DAY ) );
		sep = StringTable.decode( 3804 );
		sb.append( sep );
		appendNumber( sb, c.get( Calendar.MINUTE ) );
		sb.append( sep );
		appendNumber( sb, c.get( Calendar.SECOND ) );
		return sb.toString();
	}

	/**
	 * Checks if a version is at least the given one.
	 * @param currentVersion The version to check.
	 * @param latestVersion The version to compare with.
	 * @return true if the current version is equal or more recent, otherwise false.
	 * @throws ControllerException if the current version is null.
	 */
	public static boolean isVersionAtLeast( String currentVersion, String latestVersion ) throws ControllerException
	{
		int comparisonResult = compareVersions( currentVersion, latestVersion );
		if ( comparisonResult == 2 )
			throw new ControllerException( StringTable.decode( 3805 ), StringTable.decode( 3806 ) );
		// Both "equal" (0) and "newer" (1) count as at least the reference version.
		return comparisonResult == 0 || comparisonResult == 1;
	}

	/**
	 * Will replace every occurrences of 'search' present in 'host' string by 'replace'.
	 * @param host The string to search in.
	 * @param search The string to replace.
	 * @param replace The string to use as replacement.
	 * @return Returns a new string containing result. If search does not appear in host, the result equals host.
	 */
	public static String replaceAll( String host, String search, String replace )
	{
		String rest = host;
		StringBuffer result = new StringBuffer();
		int idx;
		do
		{
			// Scanning restarts after each match, so text inserted by replace is never rescanned.
			idx = rest.indexOf( search );
			if ( idx != -1 )
			{
				result.append( rest.substring( 0, idx ) );
				try
				{
					result.append( replace );
					rest = rest.substring( idx + search.length() );
				}
				catch ( StringIndexOutOfBoundsException e )
				{
					break;
				}
			}
			else
			{
				result.append( rest );
			}
		} while ( idx != -1 );
		return result.toString();
	}

	/**
	 * Will replace every occurrences of 'search' present in 'host' string by 'replace'.
	 * @param host The string to search in.
	 * @param search The string to replace.
	 * @param replace The string to use as replacement, a default value is used if null.
	 * @return Returns a new string containing result. If search does not appear in host, the result equals host.
	 */
	public static String replaceAllNullSafe( String host, String search, String replace )
	{
		if ( replace == null )
		{
			replace = StringTable.decode( 3807 );
		}
		return replaceAll( host, search, replace );
	}

	/**
	 * Will replace every occurrences of 'search' present in the fields (query/body) of the provided request parameters by 'replace'.
	 * @param requestParams The request parameters to modify.
	 * @param search The string to replace.
	 * @param replace The string to use as replacement.
	 */
	public static void replaceInFields( RequestParams requestParams, String search, String replace )
	{
		String encodedReplace = null;

		// The replacement, or the fixed default when null, is URL-encoded before substitution.
		if ( replace == null )
		{
			encodedReplace = urlEncode( StringTable.decode( 3808 ) );
		}
		else
		{
			encodedReplace = urlEncode( replace );
		}
		// The query must not be null. The body is only processed when it is not empty.
		requestParams.setQuery( replaceAll( requestParams.getQuery(), search, encodedReplace ) );
		if ( !HexUtils.isEmpty( requestParams.getBody() ) )
		{
			requestParams.setBody( replaceAll( requestParams.getBody(), search, encodedReplace ) );
		}
	}

	/**
	 * Splits 'string' into string arrays according to 'delimiter'.
	 * @param string The string to split.
	 * @param delimiter The pattern to use to split.
	 * @return The array containing every item split from 'string'.
	 */
	public static String[] split( String string, String delimiter )
	{
		// Null input returns null, and input without the delimiter returns a one-item array.
		// Leading or consecutive delimiters produce empty items. The remaining tail is added only
		// if HexUtils.isEmpty says it is not empty.
		if ( string == null )
		{
			return null;
		}
		String rest = string;
		int idx = rest.indexOf( delimiter );
		if ( idx == -1 )
		{
			return new String[] {string};
		}
		List list = new ArrayList();
		do
		{
			list.add( rest.substring( 0, idx ) );
			rest = rest.length() > idx + delimiter.length() ? rest.substring( idx + delimiter.length() ) : StringTable.decode( 3809 );
			idx = rest.indexOf( delimiter );
		} while ( idx != -1 );
		if ( !HexUtils.isEmpty( rest ) )
		{
			list.add( rest );
		}
		String[] r = new String[ list.size() ];
		list.toArray( r );
		return r;
	}

	/**
	 * Checks if a query or body contain the provided string.
	 * @param requestParams Request parameter containing query or body to check.
	 * @param value Value to search for.
	 * @return true if query or body contain value, otherwise false.
	 */
	public static boolean fieldsContain( RequestParams requestParams, String value )
	{
		// The query must not be null. The body is searched only when it is not empty.
		return requestParams.getQuery().indexOf( value ) != -1 ||
			   ( !HexUtils.isEmpty( requestParams.getBody() ) && requestParams.getBody().indexOf( value ) != -1 );
	}
}
