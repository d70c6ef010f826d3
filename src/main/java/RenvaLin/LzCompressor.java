package RenvaLin;

/**
 * LZ77 compression for deflate streams.
 * The compression of a sequence of symbols is achieved by replacing some symbols
 * with a length and distance for the longest previous occurrence of the same string,
 * coding duplicate strings as back references pointing to previous occurrences.
 */

class LzCompressor extends CompressorBase
{
	/**
	 * Maximum hash chain lengths for compression levels 1 to 6. Level 4 equals the default of 80.
	 */
	private int[] chainLengths = new int[6];
	DeflateEncoder encoder;

	// The maximum hash chain length to follow, set by the compression level
	int maxChainLength = 80;
	int maxMatchLength;
	/**
	 * Must equal 2^14 to match the 0x3fff mask in hashOf and insertHash.
	 */
	public static int hashSize = 1024 * 16; // hash size
	/**
	 * Positions are stored as shorts and read back with & 0xffff, so positions up to 65534 fit and
	 * 0xffff (-1) marks an empty slot.
	 */
	short[] hashHead;
	short[] hashPrev;
	int matchLength;
	int matchStart;

	public LzCompressor()
	{
		chainLengths[0] = 6;
		chainLengths[1] = 20;
		chainLengths[2] = 45;
		chainLengths[3] = 80;
		chainLengths[4] = 200;
		chainLengths[5] = 1000;
		encoder = new DeflateEncoder();
		writer = new BitWriter();
		flushMode = 0;
		totalIn = 0;
		window = new byte[65535];
		strStart = 0;
		windowEnd = 0;

		hashHead = new short[hashSize];
		for( int i = 0; i < hashSize; i++ )
		{
			hashHead[i] = -1; // 0xffffffff
		}
		// There is one chain link per window position, hence the same 65535 size as the window.
		hashPrev = new short[65535];
		for( int i = 0; i < 65535; i++ )
		{
			hashPrev[i] = -1; // 0xffffffff
		}

		reset();
	}

/*
**  Reset the zip stream
 */
	@Override
	public void reset()
	{
		super.reset();
		encoder.reset();

		for( int i = 0; i < hashSize; i++ )
		{
			hashHead[i] = -1; // 0xffffffff
		}
		for( int i = 0; i < 65535; i++ )
		{
			hashPrev[i] = -1; // 0xffffffff
		}
	}

	public void setCompressionLevel( int level )
	{
		//	Make sure level is within range
		if( level < 1 )
		{
			level = 1;
		}
		if( level > 6 )
		{
			level = 6;
		}
		
		//	Set the compression level
		maxChainLength = chainLengths[level - 1];
	}

	// Hash three bytes into a 14 bit index
	private int hashOf( int first, int second, int third )
	{
		return ( ( first << 6 ) ^ ( second << 3 ) ^ third ) & 0x3fff;
	}

	// insert a position into the hash map and link the previous entry into the chain
	private void insertHash( int first, int second, int third, int pos )
	{
		// Same formula as hashOf. The two must stay identical, or inserted chains will not be
		// found.
		int i = ( ( first << 6 ) ^ ( second << 3 ) ^ third ) & 0x3fff;
		short m = hashHead[i];
		hashHead[i] = (short)pos;
		hashPrev[pos] = m;
	}

	/**
	 * Called after the window shifted left by pos bytes. Heads pointing before pos are dropped,
	 * the rest move down by pos, and the chain links for [pos, strStart) are copied to their new
	 * slots.
	 */
	private void rebaseHashes( int pos )
	{
		for( int i = 0; i < hashSize; i++ )
		{
			int m = hashHead[i] & 0xffff;
			if( m != 0xffff )
			{
				if( m < pos )
				{
					hashHead[i] = (short)-1;
				}
				else
				{
					m -= pos;
					hashHead[i] = (short)m;
				}
			}
		}
		for( int i = pos; i < strStart; i++ )
		{
			int m = hashPrev[i] & 0xffff;
			if( m != 0xffff && m >= pos )
			{
				m -= pos;
				hashPrev[i - pos] = (short)m;
			}
			else
			{
				hashPrev[i - pos] = (short)-1;
			}
		}
	}

	// Does the compression work...
	// This deflate is lazy, it finds the longest match at the next
	// position and then decides which is longest
	private void findLongestMatch( int spot, int offset )
	{
		int chain = maxChainLength;

		// Get the head of the hash chain
		int m = hashHead[spot] & 0xffff;

		// Go through the hash chain looking for a match
		int victim = strStart + offset;
		// Stops at an empty link, at a candidate more than 32768 bytes back (the deflate distance
		// limit), or when the chain count runs out.
		while( ( m != 0xffff ) && ( ( m >= victim - 32768 ) && ( chain-- > 0 ) ) )
		{
			// The bytes at the end must match first
			if( window[m + matchLength] == window[victim + matchLength] )
			{
				// The bytes do match, so check the entire length
				int len = 0;
				// Compares up to maxMatchLength bytes. The endpoint in deflateLazy keeps these
				// reads inside the filled window.
				while( len < maxMatchLength && window[m + len] == window[victim + len] )
				{
					len++;
				}

				// The check was successful, check if its longer
				if( len > matchLength )
				{
					matchLength = len;
					matchStart = m;
					// Long enough, stop searching
					if( len == maxMatchLength )
					{
						break;
					}
				}
			}

			// Try the next spot in the chain
			if( --chain == 0 )
			{
				// Cut off the rest of the chain, its too long to follow
				hashPrev[m] = (short)-1;
				break;
			}

			m = hashPrev[m] & 0xffff;
		}
	}

	private boolean deflateLazy( boolean flush )
	{
		int count = 0;

		// Because we look ahead we need to watch out how far we are from the end of the buffer
		int endpoint = ( windowEnd - 257 - 2 );
		// 258 is the longest match deflate can code. The endpoint of windowEnd - 259 leaves room
		// for such a match plus the lookahead byte hashed at strStart + 3.
		maxMatchLength = 257 + 1;
		while( strStart < endpoint )
		{
			// Build a hash
			int spot = hashOf( window[strStart], window[strStart + 1], window[strStart + 2] );

			// Set the previous match length to the minimal match
			matchLength = 0;

			// Check if there is a previous match spot
			if( hashHead[spot] != -1 )
			{
				// Check if the previous hash entry is really a match, and if it is, get maximum match length
				findLongestMatch( spot, 0 );
			}

			boolean blockFull = true;

			// Is the match good enough?
			if( matchLength > 2 )
			{
				// It is, now buffer this match and try again starting
				// at the next position
				int m = matchLength;

				// Try the next match
				int n = hashOf( window[strStart + 1], window[strStart + 2], window[strStart + 3] );

				// Check if there is a previous match spot
				if( hashHead[n] != -1 )
				{
					// Check if the previous hash entry is really a match, and if it is, get maximum match length
					findLongestMatch( n, 1 );

					/*
					 * Is this match is better than the last?
					 * If it is we will use it instead, and then the
					 * literal byte so as to not overwrite this match
					 * with the next iteration.
					 */
					if( m < matchLength )
					{
						// It seems to be, so indicate the last one was not a match, and store the literal byte
						insertHash( window[strStart], window[strStart + 1], window[strStart + 2], strStart );
						// Lazy matching: the match one byte later is longer, so the current byte
						// goes out as a literal and the later match is stored below. matchLength
						// still held the first length during the second search, so only a strictly
						// longer match replaced it.
						blockFull = encoder.addLiteral( window[strStart++] & 0xff );
						if( blockFull )
						{
							return true;
						}
						// Loop over, currently on the second char
					}
				}

				// Update the hash map
				insertHash( window[strStart], window[strStart + 1], window[strStart + 2], strStart );

				// Store the match
				blockFull = encoder.addMatch( matchLength, strStart - matchStart );
				// n is the end of the match. Every position inside it is hashed below so later
				// matches can refer back to it.
				n = strStart + matchLength;

				// Bump the string start pointer
				strStart++;

				if( blockFull )
				{
					// On a full block the rest of the match is skipped without hashing, so those
					// positions are on no chain.
					strStart = n;
					return true;
				}

				// Rebuild the hash codes for the part of the string within the match
				while( strStart < n )
				{
					int hash = hashOf( window[strStart], window[strStart + 1], window[strStart + 2] );
					int prev = hashHead[hash];
					hashHead[hash] = (short)strStart;
					hashPrev[strStart] = (short)prev;

					strStart++;
				}

				// Done building hash codes
			}
			else
			{
				// We didn't find a match, so just add a literal
				int hash = hashOf( window[strStart], window[strStart + 1], window[strStart + 2] );
				int prev = hashHead[hash];
				hashHead[hash] = (short)strStart;
				hashPrev[strStart] = (short)prev;

				blockFull = encoder.addLiteral( window[strStart++] & 0xff );
			}

			// At the end of a block send the data to the underlying stream
			if( blockFull )
			{
				return true;
			}
		}

		// With flush true, up to 259 bytes at the window end stay unencoded for the next fill.
		// With false, the remainder is encoded too.
		if( flush )
		{
			return false;
		}

		flushRemainder();
		return true;
	}

	// Now flush the remainder of the string we might have left
	private void flushRemainder()
	{
		int count = 1;
		while( strStart < windowEnd - 2 )
		{
			int spot = hashOf( window[strStart], window[strStart + 1], window[strStart + 2] );
			matchLength = 0;

			// Try to find a match
			if( hashHead[spot] != -1 )
			{
				// Limit the match length to the end of the window
				maxMatchLength = ( windowEnd - strStart < 257 + 1 ) ? windowEnd - strStart : 257 + 1;
				// maxMatchLength shrinks near windowEnd so the comparison cannot read past the
				// filled window.
				findLongestMatch( spot, 0 );
			}

			// Now buffer this match and try again starting at the next position
			int hash = hashOf( window[strStart], window[strStart + 1], window[strStart + 2] );

			// Add the match to the map
			int prev = hashHead[hash];
			hashHead[hash] = (short)strStart;
			hashPrev[strStart] = (short)prev;

			boolean blockFull;
			if( matchLength >= 3 )
			{
				blockFull = encoder.addMatch( matchLength, strStart - matchStart );
				int n = strStart + matchLength;
				strStart++;
				while( strStart < n )
				{
					// We need to check as matches that end close to the input end
					// can cause the last few bytes to be skipped
					if( strStart < windowEnd - 2 )
					{
						hash = hashOf( window[strStart], window[strStart + 1], window[strStart + 2] );
						prev = hashHead[hash];
						hashHead[hash] = ( short )strStart;
						hashPrev[strStart] = ( short )prev;
					}
					strStart++;
				}
			}
			else
			{
				blockFull = encoder.addLiteral( window[strStart++] & 0xff );
			}

			if( blockFull )
			{
				// Store the compressed block
				return;
			}
		}

		// Output the last chars
		while( strStart < windowEnd )
		{
			// At most two bytes remain here, too few to start a three-byte hash, so they always go
			// out as literals.
			if( encoder.addLiteral( window[strStart++] & 0xff ) )
			{
				return;
			}
		}
	}

	// Fill the window, optionally rebasing
	private void fillWindow()
	{
		// Sanity check, if we are running out of buffer space
		// rebase to 32k (64k/2), this way we have room to go back
		if( ( ( windowEnd + ( inputEnd - inputPos ) ) >= 65535 ) && ( strStart > 32768 ) )
		{
			// Keeps exactly 32768 bytes of history before strStart. For example, strStart 40000
			// gives a shift of 7232 and moves strStart to 32768.
			int shift = strStart - 32768;
			System.arraycopy( window, shift, window, 0, windowEnd - shift );

			// Rebase the hash maps
			rebaseHashes( shift );

			// Rebase the window pointers by 32k
			strStart -= shift;
			windowEnd -= shift;
		}

		// Copy in input
		int m = ( ( 65535 - windowEnd ) < ( inputEnd - inputPos ) ) ? ( 65535 - windowEnd ) : ( inputEnd - inputPos );
		// Copies only what fits. Input beyond 65535 - windowEnd stays for a later read.
		System.arraycopy( input, inputPos, window, windowEnd, m );
		windowEnd += m;
		inputPos += m;
	}

	@Override
	public int read( byte[] output, int offset, int size ) throws CompressionException
	{
		if( writer.isEmpty() )
		{
			//  Fill the window if there is input to fill it with
			if( inputPos < inputEnd )
			{
				fillWindow();
			}

			// Check if there is enough input to do compression
			if( strStart + 257 <= windowEnd )
			{
				// Compress full window
				if( deflateLazy( true ) )
				{
					//	Compress the data into a block
					encoder.writeBlock( writer, false );

					//	Reset for next block
					encoder.reset();
					return copyOutput( output, offset, size );
				}
			}

			//	Check if output has been flushed
			if( ( ( flushMode == 1 ) || ( flushMode == 3 ) ) && ( inputPos >= inputEnd ) )
			{
				// Once all input is consumed under flushMode 1 or 3, the tail is encoded. If a
				// block fills before the end, that block is written and the closing block waits
				// for a later call.
				deflateLazy( false );
				if( strStart != windowEnd )
				{
					//	Add whatever is left
					encoder.writeBlock( writer, false );

					//	Reset for next block
					encoder.reset();
					return copyOutput( output, offset, size );
				}

				//	Write finishing block
				encoder.writeBlock( writer, flushMode == 1 );

				//	Reset for next block
				encoder.reset();

				if( flushMode == 1 )
				{
					writer.alignToByte();
				}

				// Only mode 1 marks the last block and pads to a byte boundary, then moves to 2,
				// where later calls only drain output. Mode 3 writes a non-final block and returns
				// to 0.
				flushMode = ( flushMode == 1 ) ? 2 : 0;
				return copyOutput( output, offset, size );
			}
			else if( flushMode == 2 )
			{
				//	Exit right away so we know there are no bits to send
				return copyOutput( output, offset, size );
			}

			// Zero means no block was completed and no flush was requested.
			return 0;
		}

		return copyOutput( output, offset, size );
	}
}
