/*
 * Keeps string settings in one shared key/value table filled from a byte stream in a
 * properties-like text format. A subclass supplies the stream through openStream and must set the
 * shared instance. loadProperties opens the stream and runs load, which cuts the bytes into lines
 * of at most 640 bytes, drops comments and turns backslash escapes into bytes. It hands each line
 * to parseLine, which stores a trimmed key and value. getInstance and getProperty read that shared
 * instance and fail until it is set.
 */
package com.cyvevex.dp4mobile.common.utils;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public abstract class AbstractStaticProperties extends Hashtable< String, String >
{
	private static final long serialVersionUID = 0;

	/**
	 * Nothing in this class assigns it; getInstance throws and loadProperties fails until a
	 * subclass sets it.
	 */
	protected static AbstractStaticProperties instance;

	static
	{
		StringTable.init( AbstractStaticProperties.class, 22 );
	}

	public static AbstractStaticProperties getInstance()
	{
		if ( instance == null )
		{
			throw new IllegalStateException( StringTable.decode( 4238 ) );
		}
		return instance;
	}

	public static String getProperty( String key )
	{
		return getInstance().get( key );
	}

	private void parseLine( byte[] bytes, int size )
	{
		if ( size > 640 )
			size = 640;

		String str = null;
		try
		{
			str = new String( bytes, 0, size, StringTable.decode( 4239 ) );
		}
		catch ( Exception e )
		{
			str = new String( bytes, 0, size );
		}

		str = str.trim();
		if ( str.length() == 0 || str.charAt( 0 ) == '#' )
		{
			return;
		}

		String key, value;
		// Only the first '=' splits the line, so the value may itself contain '='. A non-blank,
		// non-comment line without '=' throws, and that ends the whole load.
		int idx = str.indexOf( '=' );
		if ( idx == -1 )
		{
			throw new IllegalArgumentException();
		}
		key = str.substring( 0, idx ).trim();
		value = str.substring( idx + 1 ).trim();

		StringBuffer strBuffer = new StringBuffer();
		do
		{
			idx = value.indexOf( StringTable.decode( 4240 ) );
			if ( idx != -1 )
			{
				strBuffer.append( value.substring( 0, idx ) );
				try
				{
					// The four characters that start two past the marker are read as hex, e.g.
					// 0041 gives 65, the char 'A'. A short or non-hex tail stops the loop, and the
					// text from the marker on is not added.
					int charCode = Integer.parseInt( value.substring( idx + 2, idx + 6 ), 16 );
					strBuffer.append( ( char ) charCode );
					value = value.substring( idx + 6 );
				}
				catch ( StringIndexOutOfBoundsException e )
				{
					break;
				}
				catch ( NumberFormatException e )
				{
					break;
				}
			}
			else
			{
				strBuffer.append( value );
			}
		} while ( idx != -1 );

		// A repeated key replaces the earlier value.
		put( key, strBuffer.toString() );
	}

	public void load( InputStream stream ) throws IOException
	{
		int charRead;
		int lineSize = 0;
		byte[] line = new byte[ 640 ];

		do
		{
			charRead = stream.read();
			// A full buffer ends its line; the byte just read starts the next one.
			if ( lineSize == 640 )
			{
				parseLine( line, lineSize );
				lineSize = 0;
			}
			// Blank lines, including the empty one between a \r and \n pair, reach parseLine and
			// are skipped there.
			if ( charRead == -1 || charRead == '\n' || charRead == '\r' )
			{
				parseLine( line, lineSize );
				lineSize = 0;
				continue;
			}

			switch ( charRead )
			{
				// A '#' anywhere ends the line: the bytes after it up to the line break are
				// skipped, and only the bytes before it are parsed.
				case '#':
					do
					{
						charRead = stream.read();
					}
					while ( charRead != -1 && ( charRead != '\r' ) && ( charRead != '\n' ) );
					parseLine( line, lineSize );
					lineSize = 0;
					break;

				case '\\':
					if ( lineSize >= 638 ) // No room left for an escape sequence, keep the backslash as is
					{
						line[ lineSize ] = ( byte ) charRead;
						lineSize ++;
						break;
					}

					charRead = stream.read();
					boolean added = true;
					switch ( charRead )
					{
						case 'r':
							line[ lineSize ] = '\r';
							break;

						case 'n':
							line[ lineSize ] = '\n';
							break;

						case '\\':
							line[ lineSize ] = '\\';
							break;

						case '#':
							line[ lineSize ] = '#';
							break;

						case 't':
							line[ lineSize ] = '\t';
							break;

						// These six bytes are kept for parseLine to decode; lineSize grows by 5
						// here and by 1 below.
						case 'u':
							// Copied as is together with the four following bytes
							if ( lineSize < 634 )
							{
								line[ lineSize ] = '\\';
								line[ lineSize + 1 ] = 'u';
								stream.read( line, lineSize + 2, 4 );
								lineSize += 5;
							}
							break;

						default:
							// Unknown escape sequence, dropped
							added = false;
					}
					if ( added )
					{
						lineSize ++;
					}
					break;

				default:
					line[ lineSize ] = ( byte ) charRead;
					lineSize ++;
			}

		} while ( charRead != -1 );
	}

	protected abstract InputStream openStream() throws ControllerException;

	public void loadProperties() throws ControllerException
	{
		InputStream inputStream = null;

		try
		{
			// Uses the shared instance rather than this object. Any failure, including a malformed
			// line or an unset instance, becomes a ControllerException.
			inputStream = instance.openStream();
			instance.load( inputStream );
		}
		catch ( Exception e )
		{
			throw new ControllerException( StringTable.decode( 4241 ), e );
		}
		finally
		{
			if ( inputStream != null )
			{
				try
				{
					inputStream.close();
				}
				catch ( IOException io )
				{
					// Ignore.
				}
			}
		}
	}
}
