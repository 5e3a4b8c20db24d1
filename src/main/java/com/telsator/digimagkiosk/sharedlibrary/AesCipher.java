package com.telsator.digimagkiosk.sharedlibrary;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/*
 * AES (Advanced Encryption Standard) symmetric-key encryption of strings, using a 128-bit key
 * derived from a seed string. Encrypted data is passed around as hex digits.
 */
public final class AesCipher
{

	/**
	 * Encrypt <code>clearText</code> using a key derived from <code>seed</code>. The key is 16
	 * bytes.
	 * @param seed
	 * @param clearText
	 * @return <code>String</code> the encrypted data as hex digits
	 */
	public static String encrypt( final String seed, final String clearText )
		throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
		NoSuchPaddingException
	{
		// The key is rebuilt from the seed on every call; encrypt and decrypt must use the same
		// seed to round-trip.
		final byte[] rawKey = AesCipher.deriveKey( seed.getBytes() );
		final byte[] result = AesCipher.encrypt( rawKey, clearText.getBytes() );

		return AesCipher.toHex( result );
	}

	/**
	 * Generate a private key from a seed.
	 * @param seed
	 *            a seed
	 * @return the raw key bytes
	 * @throws NoSuchAlgorithmException
	 */
	private static byte[] deriveKey( final byte[] seed )
		throws NoSuchAlgorithmException
	{
		// The first 16 bytes of the seed's SHA-256 digest: the same key on every provider (a seeded
		// SHA1PRNG gives another key on each call where the provider ignores the seed).
		return Arrays.copyOf( MessageDigest.getInstance( "SHA-256" ).digest( seed ), 16 );
	}

	private static byte[] encrypt( final byte[] raw, final byte[] clear )
		throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
		NoSuchPaddingException
	{
		final SecretKeySpec skeySpec = new SecretKeySpec( raw, "AES" );
		// The bare "AES" name leaves mode and padding to the provider's default, so decrypt must
		// resolve to the same default.
		final Cipher cipher = Cipher.getInstance( "AES" );
		cipher.init( Cipher.ENCRYPT_MODE, skeySpec );

		return cipher.doFinal( clear );
	}

	public static String decrypt( final String seed, final String encrypted )
		throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
		NoSuchPaddingException
	{
		final byte[] rawKey = AesCipher.deriveKey( seed.getBytes() );
		// The input is read as two hex digits per byte. Example: "0AFF" gives bytes 0x0A and 0xFF;
		// an odd final digit is ignored.
		final byte[] enc = new byte[encrypted.length() / 2];
		for( int i = 0; i < enc.length; i++ )
		{
			final int offset = i << 1;
			final String aString = encrypted.substring( offset, offset + 2 );
			// Values 128 to 255 are narrowed by the cast to negative bytes, keeping the same bit
			// pattern.
			final int aInt = Integer.valueOf( aString, 16 ).intValue();
			enc[i] = (byte) aInt;
		}

		final SecretKeySpec skeySpec = new SecretKeySpec( rawKey, "AES" );
		final Cipher cipher = Cipher.getInstance( "AES" );
		cipher.init( Cipher.DECRYPT_MODE, skeySpec );
		final byte[] result = cipher.doFinal( enc );

		// Uses the platform default charset, as encrypt does with getBytes.
		return new String( result );
	}

	private static String toHex( final byte[] buf )
	{
		if( buf == null )
		{
			return "";
		}
		final StringBuffer result = new StringBuffer( 2 * buf.length );
		for( int i = 0; i < buf.length; i++ )
		{
			AesCipher.appendHex( result, buf[i] );
		}
		return result.toString();
	}

	private static void appendHex( final StringBuffer sb, final byte b )
	{
		final String HEX = "0123456789ABCDEF";
		// The mask after the shift removes sign-extension bits. Example: byte -1 gives "FF".
		sb.append( HEX.charAt( b >> 4 & 0x0f ) ).append( HEX.charAt( b & 0x0f ) );
	}
}
