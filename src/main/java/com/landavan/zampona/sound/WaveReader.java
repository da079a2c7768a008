package com.landavan.zampona.sound;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.io.IOUtils;

/**
 * Reader for the WAV file format.
 */
public class WaveReader
{
	private static final String LCAT = "WaveReader";
	/**
	 * Size of the canonical header. The format fields are read at fixed offsets inside it.
	 */
	private static final int HEADER_SIZE = 44;
	private static final int DATA_CHUNK_MARKER = 1635017060;
	private static final int FORMAT_LINEAR_PCM = 1;

	private final InputStream inputStream;
	private final int format;
	private final short channels;
	private final int rate;
	private final short bits;
	private final int dataSize;

	/**
	 * Reads the WAV header from the given stream.
	 *
	 * @param wavStream
	 *            stream positioned at the start of the wav data
	 *
	 * @throws IOException
	 *             something is wrong with the stream
	 * @throws WaveDecoderException
	 *             the header describes an unsupported format
	 */
	public WaveReader(InputStream wavStream) throws IOException, WaveDecoderException
	{
		this.inputStream = wavStream;

		// parse the wav header
		ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
		// WAV fields are little-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		IOUtils.read(wavStream, buffer.array(), buffer.arrayOffset(), buffer.capacity());
		((Buffer) buffer).rewind();
		((Buffer) buffer).position(buffer.position() + 20);

		// Offset 20 is the format field of the fmt chunk, which is assumed to come first after the
		// RIFF header.
		this.format = buffer.getShort();
		checkFormat(this.format == FORMAT_LINEAR_PCM, "Unsupported encoding: " + this.format); // 1 means Linear PCM
		this.channels = buffer.getShort();
		checkFormat(this.channels == 1 || this.channels == 2, "Unsupported channels: " + this.channels);
		this.rate = buffer.getInt();
		// Accepts 11025 to 48000 Hz inclusive.
		checkFormat(this.rate <= 48000 && this.rate >= 11025, "Unsupported rate: " + this.rate);
		((Buffer) buffer).position(buffer.position() + 6);
		// The 6 bytes skipped are byte rate and block align, leaving bits per sample at offset 34.
		this.bits = buffer.getShort();
		checkFormat(this.bits == 16, "Unsupported bits: " + this.bits);
				
		// skip possible data up to data chunk marker
		while (buffer.getInt() != DATA_CHUNK_MARKER)
		{
			Log.d(LCAT, "Skipping non-data chunk");
			// A chunk's size follows its id. The body is skipped and the next 8-byte id and size
			// are read into the buffer's start.
			int size = buffer.getInt();
			IOUtils.skip(wavStream, size);

			((Buffer) buffer).rewind();
			IOUtils.read(wavStream, buffer.array(), buffer.arrayOffset(), 8);
			((Buffer) buffer).rewind();
		}
		
		// Byte count of the PCM data; the stream now sits at its first byte. One second of mono
		// 16-bit audio at 44100 Hz is 88200 bytes.
		this.dataSize = buffer.getInt();
		checkFormat(this.dataSize > 0, "wrong datasize: " + this.dataSize);
	}

	
	private void checkFormat(boolean test, String failMessage)
			throws WaveDecoderException
	{
		if (!test)
		{
			throw new WaveDecoderException(failMessage);
		}
	}

	
	/**
	 * Read the Wave file data chunk onto a buffer and return it.
	 * 
	 * @return file raw PCM byte buffer.
	 * @throws IOException
	 */
	public byte[] readWavPcm() throws IOException
	{
		// Reads dataSize bytes from where the constructor left the stream, so it is meant to be
		// called once.
		byte[] data = new byte[getDataSize()];
		IOUtils.read(inputStream, data, 0, data.length);
		return data;
	}

	/** Returns PCM format (1 for uncompressed). */
	public int getFormat() {
		return this.format;
	}

	/** Returns number of channels (1 for mono, 2 for stereo). */
	public short getChannels() {
		return this.channels;
	}

	/** Returns sampling rate in Hz (ie. 44100). */
	public int getRate() {
		return this.rate;
	}

	/** Returns number of bits per sample (ie. 16). */
	public short getBits() {
		return this.bits;
	}

	/** Returns number of bytes for samples within file. */
	public int getDataSize() {
		return this.dataSize;
	}

	public void close() throws IOException
	{
		inputStream.close();
	}
}
