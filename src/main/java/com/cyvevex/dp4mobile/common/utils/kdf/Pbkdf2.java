package com.cyvevex.dp4mobile.common.utils.kdf;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

import strings.StringTable;

/**
 * <p>
 * PBKDF2 builds a cryptographic key from a password and a salt. The salt and
 * iteration factor are used to frustrate attacks at least somewhat,
 * particularly dictionary attacks. PBKDF2 is a function of PKCS#5
 * Version 2.
 * </p>
 * <p>
 * In a nutshell, PBKDF2 works like this: <code>
 * <pre>
 * dk = PBKDF2(password, salt, c, dkLen)
 *    1.  Let l be the number of hLen-sized blocks in the derived key,
 *        rounding up, and let r be the number of bytes in the last
 *        block
 *    2.  For each block of the derived key apply the function F defined
 *        below to the password, the salt, the iteration count, and the
 *        block index to compute the block:
 *            T_1 = F (Password, Salt, c, 1) ,
 *            T_2 = F (Password, Salt, c, 2) ,
 *                            ...
 *            T_l = F (Password, Salt, c, l) ,
 *        where the function F is defined as the exclusive-or'ing the first c
 *        iterates of the underlying pseudorandom function PRF applied to the
 *        password and the salt:
 *            F (P, S, c, i) = U_1 \xor U_2 \xor ... \xor U_c
 *        where
 *            U_1 = PRF (P, S || INT (i)) ,
 *            U_2 = PRF (P, U_1) ,
 *                           ...
 *            U_c = PRF (P, U_c-1) .
 *        Here, INT(i) is a four-octet encoding of the integer i, most
 *        significant octet first.
 *    3.  Concatenate the blocks and extract the first dkLen octets to
 *        produce a derived key
 *            DK = T_1 || T_2 || ... || T_l<0..r-1>
 * </pre>
 * </code>
 * </p>
 * <p>
 * Note that the <em>number of iterations is a plain value instead of being
 * internally scaled</em>.
 * </p>
 */
public class Pbkdf2
{
	// An HMac based on the digest underlying PBKDF2 (SHA-1, as in PKCS#5 and RFC 6070)
	private static final HMac prfGenerator = new HMac( new SHA1Digest() );

	// Digest length underlying PBKDF2
	private static final int digestLength = prfGenerator.getMacSize();

	// Block for F()
	private static final byte[] block = new byte[ digestLength ];

	/**
	 * Computes one block T_i into dst at offset. block holds the current U_j and dst accumulates
	 * the XOR of all U values.
	 */
	private static void computeBlock( byte[] password, byte[] salt, int c, byte[] index, byte[] dst, int offset )
	{
		// password is the block's key, the 1st run HMAC is password, salt, index,
		// subsequent runs are HMAC is previous HMAC
		KeyParameter prkKey = new KeyParameter( password );

		HMac prf = prfGenerator;
		// Re-initialising with the same key returns the MAC to its keyed start state. Each U_j
		// then depends only on its own input.
		prf.init( prkKey );

		// (1st run only)
		// first run HMAC is password, salt, index
		if ( salt != null )
			prf.update( salt, 0, salt.length );
		// U_1 = PRF(P, S || INT(i)). With a null salt only the four index bytes are MACed.
		prf.update( index, 0, index.length );
		prf.doFinal( block, 0 );

		// The first run is copied, the following runs are merged into it
		System.arraycopy( block, 0, dst, offset, block.length );

		// (the rest of the runs)
		// Roll
		for ( int i = 1; i < c; i++ )
		{
			// Keep a known state for prf
			prf = prfGenerator;
			// Each further run MACs the previous U, so c = 1 leaves dst equal to U_1.
			prf.init( prkKey );

			// current block becomes the source
			prf.update( block, 0, block.length );
			prf.doFinal( block, 0 );

			// merge the result
			for ( int j = 0; j < block.length; j++ )
				dst[ offset + j ] ^= block[ j ];
		}
	}

	/**
	 * Rejects a null password and an iteration count below 1.
	 */
	private static void validateArgs( byte[] password, int c )
	{
		if ( password == null )
			throw new IllegalArgumentException( StringTable.decode( 2248 ) );
		if ( c <= 0 )
			throw new IllegalArgumentException( StringTable.decode( 2247 ) );
	}

	/**
	 * Derives a key of <code>dkLength</code> in length.
	 * 
	 * @param password
	 *            The password (parameter <code>P</code>) for this run.
	 * @param salt
	 *            <em>Optional</em>. A salt (parameter <code>S</code>) for this
	 *            run. A <code>null</code> value means it is not used.
	 * @param c
	 *            The iteration factor (parameter <code>c</code>) for this run.
	 *            Must be strictly positive.
	 * @param dkLength
	 *            The desired length (parameter <code>dkLen</code>) for the
	 *            derived key.
	 * @return The derived key.
	 */
	public static synchronized byte[] derive( final byte[] password, final byte[] salt, final int c, final int dkLength )
	{
		validateArgs( password, c );

		// The number of hash-lengthed blocks
		int lastBlock = ( dkLength + digestLength - 1 ) / digestLength;

		// This stores the complete derived key (possibly more than requested)
		byte[] dst = new byte[ lastBlock * digestLength ];

		// This is used to count the blocks
		byte[] index = new byte[ 4 ];
		// Block indices start at 1 as INT(i) requires; index 0 is never used.
		for ( int i = 1; i <= lastBlock; i++ )
		{
			// Fill next index
			writeCounter( i, index );

			// Actually compute the block and copy the data
			computeBlock( password, salt, c, index, dst, ( i - 1 ) * digestLength );
		}

		// Only the requested length is returned
		byte[] finalDst = new byte[ dkLength ];
		System.arraycopy( dst, 0, finalDst, 0, dkLength );
		return finalDst;
	}

	/**
	 * Writes a count as a four-octet value, most significant octet is first.
	 * This is the <code>INT(i)</code> function.
	 * 
	 * @param count
	 *            The count (parameter <code>i</code>).
	 * @param dst
	 *            The destination array to write.
	 */
	private static void writeCounter( int count, byte[] dst )
	{
		// Big-endian encoding. Example: count 1 gives 00 00 00 01, and count 258 gives 00 00 01
		// 02.
		dst[ 0 ] = ( byte ) ( count >>> 24 );
		dst[ 1 ] = ( byte ) ( count >>> 16 );
		dst[ 2 ] = ( byte ) ( count >>> 8 );
		dst[ 3 ] = ( byte ) ( count );
	}
}
