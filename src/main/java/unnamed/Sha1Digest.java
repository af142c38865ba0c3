/*
 * Computes a SHA-1 digest. Bytes are packed into a 16-word block, and each full 64-byte block runs
 * the 80-step compression against five chaining words. digest pads the message, appends its bit
 * length and writes the 20-byte big-endian result into buffer. reset must run before the first
 * write, because the constructor leaves the chaining words at zero. The step helpers share the
 * words array, so the order of calls in processBlock matters.
 */
package unnamed;

public final class Sha1Digest extends ByteSink
{
	/**
	 * Chaining words carried from one block to the next.
	 */
	private int[] state = new int[5];

	/**
	 * Counts bits, not bytes: each written byte adds 8.
	 */
	private long messageBits;

	/**
	 * The current 64-byte block as 16 words, each filled by write low byte first.
	 */
	private int[] words;

	/**
	 * Bytes already placed in the current block, from 0 to 63 between calls.
	 */
	private int bufferOffset;

	/**
	 * Scratch copy of the chaining words that the 80 steps work on.
	 */
	int[] workState;

	public Sha1Digest()
	{
		this.workState = new int[5];

		this.state = new int[5];
		this.messageBits = 0L;
		if (this.words == null)
			this.words = new int[16];
		this.buffer = new byte[20];
		this.resultReady = false;
	}

	/**
	 * Meant for bitCount 1 to 31; the callers use 1, 5, 8, 24 and 30.
	 */
	final int rotateLeft(int val, int bitCount)
	{
		return (val << bitCount | val >>> 32 - bitCount);
	}

	// swaps the byte order of the stored word
	final int swapWordBytes(int index)
	{
		// The two rotations with complementary masks turn the stored word big-endian in place, so
		// bytes stored as 0x44332211 become 0x11223344 and later expansion reads the converted
		// value.
		return this.words[index] = rotateLeft(this.words[index], 24) & ~0xFF00FF | rotateLeft(
				this.words[index], 8) & 0xFF00FF;
	}

	/**
	 * Keeps only a 16-word ring: slot i mod 16 is replaced by the rotated XOR of the words 3, 8,
	 * 14 and 16 steps back, found at ring offsets 13, 8, 2 and 0.
	 */
	final int expandWord(int i)
	{
		this.words[(i & 0xF)] = 
			rotateLeft(this.words[(i + 13 & 0xF)] ^ this.words[(i + 8 & 0xF)] ^ this.words[(i + 2 & 0xF)] ^ this.words[(i & 0xF)], 1);

		return this.words[(i & 0xF)];
	}

	/**
	 * Steps 0 to 15 use the choice function of b, c and d with the byte-swapped message word; they
	 * must run first, because they convert the words in place before any expansion reads them.
	 */
	final void roundCh(int[] state, int a, int b, int c, int d, int e, int t)
	{
		state[e] = 
			(state[e] + ((state[b] & (state[c] ^ state[d]) ^ state[d]) + 
			swapWordBytes(t) + 1518500249 + 
			rotateLeft(state[a], 5)));

		state[b] = rotateLeft(state[b], 30);
	}

	/**
	 * Steps 16 to 19 use the same choice function but take their word from the expansion ring.
	 */
	final void roundChExpanded(int[] state, int a, int b, int c, int d, int e, int t)
	{
		state[e] = 
			(state[e] + ((state[b] & (state[c] ^ state[d]) ^ state[d]) + 
			expandWord(t) + 1518500249 + 
			rotateLeft(state[a], 5)));

		state[b] = rotateLeft(state[b], 30);
	}

	/**
	 * Steps 20 to 39 use the XOR of b, c and d.
	 */
	final void roundParity(int[] state, int a, int b, int c, int d, int e, int t)
	{
		state[e] = 
			(state[e] + ((state[b] ^ state[c] ^ state[d]) + 
			expandWord(t) + 1859775393 + 
			rotateLeft(state[a], 5)));

		state[b] = rotateLeft(state[b], 30);
	}

	/**
	 * Steps 40 to 59 use the majority of b, c and d; the constant is written as a negative int,
	 * and adding it gives the same result modulo 2^32.
	 */
	final void roundMaj(int[] state, int a, int b, int c, int d, int e, int t)
	{
		state[e] = 
			(state[e] + ((state[b] | state[c]) & state[d] | state[b] & state[c]) + 
			expandWord(t) - 1894007588 + 
			rotateLeft(state[a], 5));

		state[b] = rotateLeft(state[b], 30);
	}

	/**
	 * Steps 60 to 79 use the XOR function again with the last constant.
	 */
	final void roundParityLate(int[] state, int a, int b, int c, int d, int e, int t)
	{
		state[e] = 
			(state[e] + ((state[b] ^ state[c] ^ state[d]) + 
			expandWord(t) - 899497514 + 
			rotateLeft(state[a], 5)));

		state[b] = rotateLeft(state[b], 30);
	}

	/**
	 * Rather than shifting five variables each step, the index arguments rotate by one position
	 * per step, so the roles return to their starting slots every five steps.
	 */
	void processBlock()
	{
		this.workState[0] = this.state[0];
		this.workState[1] = this.state[1];
		this.workState[2] = this.state[2];
		this.workState[3] = this.state[3];
		this.workState[4] = this.state[4];

		roundCh(this.workState, 0, 1, 2, 3, 4, 0);

		roundCh(this.workState, 4, 0, 1, 2, 3, 1);

		roundCh(this.workState, 3, 4, 0, 1, 2, 2);

		roundCh(this.workState, 2, 3, 4, 0, 1, 3);

		roundCh(this.workState, 1, 2, 3, 4, 0, 4);

		roundCh(this.workState, 0, 1, 2, 3, 4, 5);

		roundCh(this.workState, 4, 0, 1, 2, 3, 6);

		roundCh(this.workState, 3, 4, 0, 1, 2, 7);

		roundCh(this.workState, 2, 3, 4, 0, 1, 8);

		roundCh(this.workState, 1, 2, 3, 4, 0, 9);

		roundCh(this.workState, 0, 1, 2, 3, 4, 10);

		roundCh(this.workState, 4, 0, 1, 2, 3, 11);

		roundCh(this.workState, 3, 4, 0, 1, 2, 12);

		roundCh(this.workState, 2, 3, 4, 0, 1, 13);

		roundCh(this.workState, 1, 2, 3, 4, 0, 14);

		roundCh(this.workState, 0, 1, 2, 3, 4, 15);

		roundChExpanded(this.workState, 4, 0, 1, 2, 3, 16);

		roundChExpanded(this.workState, 3, 4, 0, 1, 2, 17);

		roundChExpanded(this.workState, 2, 3, 4, 0, 1, 18);

		roundChExpanded(this.workState, 1, 2, 3, 4, 0, 19);

		roundParity(this.workState, 0, 1, 2, 3, 4, 20);

		roundParity(this.workState, 4, 0, 1, 2, 3, 21);

		roundParity(this.workState, 3, 4, 0, 1, 2, 22);

		roundParity(this.workState, 2, 3, 4, 0, 1, 23);

		roundParity(this.workState, 1, 2, 3, 4, 0, 24);

		roundParity(this.workState, 0, 1, 2, 3, 4, 25);

		roundParity(this.workState, 4, 0, 1, 2, 3, 26);

		roundParity(this.workState, 3, 4, 0, 1, 2, 27);

		roundParity(this.workState, 2, 3, 4, 0, 1, 28);

		roundParity(this.workState, 1, 2, 3, 4, 0, 29);

		roundParity(this.workState, 0, 1, 2, 3, 4, 30);

		roundParity(this.workState, 4, 0, 1, 2, 3, 31);

		roundParity(this.workState, 3, 4, 0, 1, 2, 32);

		roundParity(this.workState, 2, 3, 4, 0, 1, 33);

		roundParity(this.workState, 1, 2, 3, 4, 0, 34);

		roundParity(this.workState, 0, 1, 2, 3, 4, 35);

		roundParity(this.workState, 4, 0, 1, 2, 3, 36);

		roundParity(this.workState, 3, 4, 0, 1, 2, 37);

		roundParity(this.workState, 2, 3, 4, 0, 1, 38);

		roundParity(this.workState, 1, 2, 3, 4, 0, 39);

		roundMaj(this.workState, 0, 1, 2, 3, 4, 40);

		roundMaj(this.workState, 4, 0, 1, 2, 3, 41);

		roundMaj(this.workState, 3, 4, 0, 1, 2, 42);

		roundMaj(this.workState, 2, 3, 4, 0, 1, 43);

		roundMaj(this.workState, 1, 2, 3, 4, 0, 44);

		roundMaj(this.workState, 0, 1, 2, 3, 4, 45);

		roundMaj(this.workState, 4, 0, 1, 2, 3, 46);

		roundMaj(this.workState, 3, 4, 0, 1, 2, 47);

		roundMaj(this.workState, 2, 3, 4, 0, 1, 48);

		roundMaj(this.workState, 1, 2, 3, 4, 0, 49);

		roundMaj(this.workState, 0, 1, 2, 3, 4, 50);

		roundMaj(this.workState, 4, 0, 1, 2, 3, 51);

		roundMaj(this.workState, 3, 4, 0, 1, 2, 52);

		roundMaj(this.workState, 2, 3, 4, 0, 1, 53);

		roundMaj(this.workState, 1, 2, 3, 4, 0, 54);

		roundMaj(this.workState, 0, 1, 2, 3, 4, 55);

		roundMaj(this.workState, 4, 0, 1, 2, 3, 56);

		roundMaj(this.workState, 3, 4, 0, 1, 2, 57);

		roundMaj(this.workState, 2, 3, 4, 0, 1, 58);

		roundMaj(this.workState, 1, 2, 3, 4, 0, 59);

		roundParityLate(this.workState, 0, 1, 2, 3, 4, 60);

		roundParityLate(this.workState, 4, 0, 1, 2, 3, 61);

		roundParityLate(this.workState, 3, 4, 0, 1, 2, 62);

		roundParityLate(this.workState, 2, 3, 4, 0, 1, 63);

		roundParityLate(this.workState, 1, 2, 3, 4, 0, 64);

		roundParityLate(this.workState, 0, 1, 2, 3, 4, 65);

		roundParityLate(this.workState, 4, 0, 1, 2, 3, 66);

		roundParityLate(this.workState, 3, 4, 0, 1, 2, 67);

		roundParityLate(this.workState, 2, 3, 4, 0, 1, 68);

		roundParityLate(this.workState, 1, 2, 3, 4, 0, 69);

		roundParityLate(this.workState, 0, 1, 2, 3, 4, 70);

		roundParityLate(this.workState, 4, 0, 1, 2, 3, 71);

		roundParityLate(this.workState, 3, 4, 0, 1, 2, 72);

		roundParityLate(this.workState, 2, 3, 4, 0, 1, 73);

		roundParityLate(this.workState, 1, 2, 3, 4, 0, 74);

		roundParityLate(this.workState, 0, 1, 2, 3, 4, 75);

		roundParityLate(this.workState, 4, 0, 1, 2, 3, 76);

		roundParityLate(this.workState, 3, 4, 0, 1, 2, 77);

		roundParityLate(this.workState, 2, 3, 4, 0, 1, 78);
		roundParityLate(this.workState, 1, 2, 3, 4, 0, 79);

		// Adding the scratch words back finishes the block, and int overflow supplies the modulo
		// 2^32 addition.
		this.state[0] += this.workState[0];
		this.state[1] += this.workState[1];
		this.state[2] += this.workState[2];
		this.state[3] += this.workState[3];
		this.state[4] += this.workState[4];
	}

	/**
	 * Loads the standard SHA-1 starting values and restarts the block at offset 0, so one object
	 * can hash several messages in turn.
	 */
	public void reset()
	{
		this.state[0] = 1732584193;
		this.state[1] = -271733879;
		this.state[2] = -1732584194;
		this.state[3] = 271733878;
		this.state[4] = -1009589776;
		this.messageBits = 0L;
		// A fresh array means a digest array handed out earlier is not overwritten by the next
		// digest.
		this.buffer = new byte[20];
		this.resultReady = false;
		this.bufferOffset = 0;
	}

	public synchronized void write(byte value)
	{
		// Puts the byte into lane offset mod 4 of its word, low lane first, after clearing that
		// lane of the previous block's byte; for example, offset 6 lands in word 1 at bits 16 to
		// 23.
		int shiftBits = 8 * (this.bufferOffset & 0x3);
		this.messageBits += 8L;
		this.words[(this.bufferOffset >> 2)] &= (255 << shiftBits ^ 0xFFFFFFFF);
		this.words[(this.bufferOffset >> 2)] |= ((value & 0xFF) << shiftBits);
		this.bufferOffset += 1;
		// A full block is compressed at once, and filling restarts at offset 0.
		if (this.bufferOffset == 64)
		{
			processBlock();
			this.bufferOffset = 0;
		}
	}

	/**
	 * Passes the whole array to the ranged write overload.
	 */
	public synchronized void write(byte[] bytes)
	{
		write(bytes, 0, bytes.length);
	}

	public void digest()
	{
		// message length in bits, big-endian
		byte[] lengthBytes = new byte[8];
		// The length is captured before padding, because the padding writes below also raise
		// messageBits.
		for (int i = 0; i < 8; i++)
		{
			lengthBytes[i] = (byte)(this.messageBits >>> (7 - i) * 8 & 0xFF);
		}

		// Padding is one 0x80 byte followed by zeros up to offset 56; after a 56-byte message the
		// 0x80 leaves offset 57, so the zeros run to 64, compress that block and continue into a
		// new one.
		write((byte)-128);
		while (this.bufferOffset != 56)
			write((byte)0);
		// The eight length bytes fill the block to 64, so the final compression happens inside
		// this write.
		write(lengthBytes);

		for (int i = 0; i < 20; i++)
			this.buffer[i] = (byte)(this.state[(i >> 2)] >> (3 - (i & 0x3)) * 8 & 0xFF);

		this.resultReady = true;
	}
}
