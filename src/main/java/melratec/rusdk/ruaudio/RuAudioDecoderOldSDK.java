/*
 * Decodes compressed audio bytes to 16-bit PCM on older platform versions, where the extractor
 * cannot read from memory. The bytes are written to a private app file with a unique name, and the
 * extractor reads that file's descriptor. Decoding then follows the same track selection and
 * input/output loop as the newer decoder. On API 20 and below it uses the array form of the codec
 * buffers. destroy releases the codec and extractor and deletes the file.
 */
package melratec.rusdk.ruaudio;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RuAudioDecoderOldSDK
{
	private static final String TAG = "RuAudioDecoder";
	/**
	 * The lock guards the shared counter so that constructors running at the same time get
	 * different names. The first instance writes decodefile_0.m4a, the next decodefile_1.m4a.
	 */
	private static final Object k_FILE_LOCK = new Object();
	private static int k_FILE_ID = 0;

	private MediaExtractor m_extractor = new MediaExtractor();

	/**
	 * The constructor replaces this empty value, and destroy deletes the file with this name.
	 */
	private String m_filename = "";

	private Context m_context;

	private MediaCodec m_decoder;
	private MediaCodec.BufferInfo m_info = new MediaCodec.BufferInfo();
	private MediaFormat m_inputFormat;
	private boolean m_bInputEOF;

	private int k_TIME_OUT = 1; //1 microsecond

	//// debug
	private void DebugOutput(String string)
	{
		Log.i(TAG, string);
	}
	//// debug end

	public static boolean GetUseOldDecoder()
	{
		// True below API 24 (N), telling callers to use this file-based class.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			return true;
		}

		return false;
	}

	public static boolean UseLegacyMode()
	{
		// Per-index getInputBuffer and getOutputBuffer arrived in API 21, so API 20 and below
		// index into the buffer arrays instead.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
		{
			return true;
		}

		return false;
	}

	public RuAudioDecoderOldSDK(byte[] inputBuffer, Context context)
	{
		try
		{
			m_context = context;
			
			synchronized (k_FILE_LOCK)
			{
				m_filename = "decodefile" + "_" + k_FILE_ID + ".m4a";
				k_FILE_ID += 1;
			}

			// MODE_PRIVATE replaces any earlier file with the same name. The file is written in
			// full and closed before it is read back.
			FileOutputStream l_writeStream = context.openFileOutput(m_filename, Context.MODE_PRIVATE);
			try
			{
				l_writeStream.write(inputBuffer);
			}
			finally
			{
				// The stream is closed even if the write throws. The exception then goes to the
				// outer catch, and the file stays on disk until destroy deletes it.
				l_writeStream.close();
			}
			
			// The extractor takes its own hold on the descriptor, so the stream is closed as soon as
			// setDataSource returns.
			FileInputStream l_fileIS = m_context.openFileInput(m_filename);
			m_extractor.setDataSource(l_fileIS.getFD());
			l_fileIS.close();

			int l_numTracks = m_extractor.getTrackCount();
			for (int i = 0; i < l_numTracks; ++i) {
				MediaFormat format = m_extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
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
			// Only the codec is released here. The extractor and the file are left for destroy.
			if (m_decoder != null)
			{
				m_decoder.release();
				m_decoder = null;
			}
		}
	}

	public void destroy()
	{
		// A throw from any step skips the steps after it and is only logged.
		try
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
			
			// On a second call, the codec and extractor are already null and the file is gone, so
			// only the delete runs again.
			m_context.deleteFile(m_filename);
		}
		catch(Exception e)
		{
			// Non-fatal
			DebugOutput("RuAudioDecoder failed: " + e.toString());
		}
	}

	/**
	 * Same pump as the newer decoder: one input sample and one output poll per pass, returning the
	 * first non-empty PCM chunk.
	 */
	private short [] readShortData()
	{
		while (m_decoder != null) {
			if (!m_bInputEOF)
			{
				int inputBufIndex = m_decoder.dequeueInputBuffer(k_TIME_OUT);
				if (inputBufIndex >= 0)
				{
					// In legacy mode the index selects from the codec's input buffer array.
					ByteBuffer inputBuffer = UseLegacyMode() ? m_decoder.getInputBuffers()[inputBufIndex] : m_decoder.getInputBuffer(inputBufIndex);
					int sampleSize = m_extractor.readSampleData(inputBuffer, 0);
					if (sampleSize < 0)
					{
						m_decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						m_bInputEOF = true;
					}
					else
					{
						m_decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, m_extractor.getSampleTime(), 0);
						m_extractor.advance();
					}
				}
			}
			m_info.set(0, 0, 0, 0);
			int res = m_decoder.dequeueOutputBuffer(m_info, k_TIME_OUT);
			short[] shortData = null;
			if (res >= 0)
			{
				int outputBufIndex = res;
				ByteBuffer outputBuffer = UseLegacyMode() ? m_decoder.getOutputBuffers()[outputBufIndex] : m_decoder.getOutputBuffer(outputBufIndex);
				if (m_info.size > 0)
				{
					shortData = new short[m_info.size/2];
					outputBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortData);
				}

				m_decoder.releaseOutputBuffer(outputBufIndex, false);
				if ((m_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
				{
					// Reaching the end of the stream also deletes the file through destroy.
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
}
