/*
 * Checked exception that WaveReader throws for a WAV header it rejects, such as an unsupported
 * encoding, channel count, rate or bit depth.
 */
package com.landavan.zampona.sound;

public class WaveDecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public WaveDecoderException()
	{
		super();
	}

	public WaveDecoderException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public WaveDecoderException(String detailMessage) {
		super(detailMessage);
	}

	public WaveDecoderException(Throwable throwable) {
		super(throwable);
	}

}
