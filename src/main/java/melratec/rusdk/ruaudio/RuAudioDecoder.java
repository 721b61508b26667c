/*
 * Decodes a compressed audio file held in memory into 16-bit PCM, using MediaExtractor and
 * MediaCodec, with this object serving the bytes as a MediaDataSource (API 23). The constructor
 * selects the first audio track and starts a decoder for it. readShortData then feeds samples in
 * and pulls PCM chunks out until the end of the stream. If setup fails, m_decoder stays null and
 * readShortData returns null at once.
 */
package melratec.rusdk.ruaudio;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaDataSource;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RuAudioDecoder extends MediaDataSource
{
	private static final String TAG = "RuAudioDecoder";

	private byte[] m_inputBuffer;

	private MediaExtractor m_extractor = new MediaExtractor();

	private MediaCodec m_decoder;
	private MediaCodec.BufferInfo m_info = new MediaCodec.BufferInfo();
	private MediaFormat m_inputFormat;
	private boolean m_bInputEOF;

	/**
	 * Timeout in microseconds. At 1 µs, dequeue barely waits, so readShortData keeps looping until
	 * output is ready.
	 */
	private int k_TIME_OUT = 1; //1 microsecond

	//// debug
	private void DebugOutput(String string)
	{
		Log.i(TAG, string);
	}
	//// debug end

	public RuAudioDecoder(byte[] inputBuffer, Context context)
	{
		try
		{
			m_inputBuffer = inputBuffer;

			// The extractor reads through readAt and getSize on this object, so m_inputBuffer must
			// already be set.
			m_extractor.setDataSource(this);

			int l_numTracks = m_extractor.getTrackCount();
			for (int i = 0; i < l_numTracks; ++i)
			{
				MediaFormat format = m_extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				// Only the first audio track is used. If there is none, m_decoder and
				// m_inputFormat stay null, and getSampleRate and getNumChannels have no format to
				// read.
				if (mime.startsWith("audio/"))
				{
					m_extractor.selectTrack(i);
					m_decoder = MediaCodec.createDecoderByType(mime);

					m_decoder.configure(format, null, null, 0);
					m_inputFormat = format;

					break;
				}
			}
			if (m_decoder != null)
			{
				m_decoder.start();
				m_bInputEOF = false;
			}
		}
		catch(Exception e)
		{
			// Non-fatal
			DebugOutput("RuAudioDecoder failed: " + e.toString());
			if (m_decoder != null)
			{
				m_decoder.release();
				m_decoder = null;
			}
		}
	}

	public void destroy()
	{
		if (m_decoder != null)
		{
			m_decoder.stop();
			m_decoder.release();
			m_decoder = null;
		}
		if (m_extractor != null)
		{
			m_extractor.release();
			m_extractor = null;
		}
	}

	/**
	 * Each pass queues at most one input sample, then polls one output buffer, and returns the
	 * first non-empty chunk. Example: an output of 4096 bytes gives 2048 little-endian shorts.
	 * Once the end-of-stream flag appears, destroy sets m_decoder to null, so the loop stops and
	 * later calls return null.
	 */
	private short [] readShortData() {
		while (m_decoder != null) {
			if (!m_bInputEOF) {
				int inputBufIndex = m_decoder.dequeueInputBuffer(k_TIME_OUT);
				if (inputBufIndex >= 0) {
					ByteBuffer inputBuffer = m_decoder.getInputBuffer(inputBufIndex);
					int sampleSize =
							m_extractor.readSampleData(inputBuffer, 0);
					// A negative size means the extractor has no more samples. One empty buffer
					// marked end of stream is queued, and m_bInputEOF stops any further input.
					if (sampleSize < 0) {
						m_decoder.queueInputBuffer(inputBufIndex, 0, 0, 0,
								MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						m_bInputEOF = true;
					} else {
						m_decoder.queueInputBuffer(inputBufIndex, 0, sampleSize,
								m_extractor.getSampleTime(), 0);
						m_extractor.advance();
					}
				}
			}
			// The info is reset before each poll so that flags from an earlier buffer are not read
			// again.
			m_info.set(0, 0, 0, 0);
			int res = m_decoder.dequeueOutputBuffer(m_info, k_TIME_OUT);
			short []shortData = null;
			if (res >= 0) {
				int outputBufIndex = res;
				ByteBuffer outputBuffer = m_decoder.getOutputBuffer(outputBufIndex);
				if (m_info.size > 0){
					shortData = new short[m_info.size/2];
					outputBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortData);
				}
				m_decoder.releaseOutputBuffer(outputBufIndex, false);
				if ((m_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					destroy();
				}
				if (shortData != null) return shortData;
			}
		}
		return null;
	}

	public int getSampleRate()
	{
		return m_inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
	}

	public int getNumChannels()
	{
		return m_inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
	}

	@Override
	public synchronized int readAt(long position, byte[] buffer, int offset, int size) 
	{
		// A position at or past the end reports end of data as -1.
		if(position >= m_inputBuffer.length) 
		{
			return -1;
		}

		// A read that would run past the end is cut short. Example: length 100, position 90, size
		// 20 gives 10 bytes copied and 10 returned.
		if(position + size > m_inputBuffer.length)
		{
			size -= (position + size) - m_inputBuffer.length;
		}

		System.arraycopy(m_inputBuffer, (int)position, buffer, offset, size);

		return size;
	}

	@Override
	public synchronized long getSize() 
	{
		return m_inputBuffer.length;
	}

	/**
	 * There is nothing to release here; the byte array is not touched.
	 */
	@Override
	public synchronized void close() 
	{
	}
}
