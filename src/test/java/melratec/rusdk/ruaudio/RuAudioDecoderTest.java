/*
 * Tests the two audio decoders over Robolectric's shadow MediaExtractor and MediaCodec. A
 * pass-through codec is registered for the AAC mime type, so the decoded PCM equals the track's
 * sample bytes, and readShortData, called through reflection, returns one chunk of shorts per
 * 4-byte sample and then null at the end of the stream. The in-memory test and the file test
 * differ only in how the data source is registered with the extractor shadow.
 */
package melratec.rusdk.ruaudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RuAudioDecoderTest {
    private static final String MIME = "audio/mp4a-latm";
    /** The track's samples; the device's pass-through decoder turns each 4 bytes into 2 shorts. */
    private static final byte[] SAMPLES = { 1, 0, -1, 127, 0, -128, -2, -1 };

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void addDecoder() {
        // CodecConfig(4, 4, ...) gives 4-byte input and output buffers, and the lambda copies each
        // input buffer to the output unchanged.
        ShadowMediaCodec.addDecoder(MIME, new ShadowMediaCodec.CodecConfig(4, 4, (in, out) -> out.put(in)));
    }

    private static void addTrack(DataSource source) {
        // Sample rate 22050 and 2 channels come from this format, which is what getSampleRate and
        // getNumChannels must report.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MIME, 22050, 2), SAMPLES);
    }

    private static void assertDecodesSamples(Object decoder) {
        // Little-endian pairs trace as 1,0 to 1 and -1,127 to 0x7FFF = 32767, then 0,-128 to
        // 0x8000 = -32768 and -2,-1 to 0xFFFE = -2.
        assertArrayEquals(new short[] { 1, 32767 }, (short[]) ReflectionHelpers.callInstanceMethod(decoder, "readShortData"));
        assertArrayEquals(new short[] { -32768, -2 }, (short[]) ReflectionHelpers.callInstanceMethod(decoder, "readShortData"));
        // null after the two chunks marks the end of the stream.
        assertNull(ReflectionHelpers.callInstanceMethod(decoder, "readShortData"));
    }

    @Test
    public void decodesInMemoryBytesToPcmChunks() {
        // The track is registered under the data source the shadow derives from a MediaDataSource,
        // which is how the decoder hands over bytes held in memory; the samples decoded come from
        // SAMPLES, not from the bytes passed in.
        addTrack(DataSource.toDataSource((MediaDataSource) null));

        RuAudioDecoder decoder = new RuAudioDecoder(new byte[] { 9, 8, 7 }, context);

        assertEquals(22050, decoder.getSampleRate());
        assertEquals(2, decoder.getNumChannels());
        assertDecodesSamples(decoder);
    }

    @Test
    public void readAtServesTheBytesClampedToTheEnd() {
        RuAudioDecoder decoder = new RuAudioDecoder(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, context);
        byte[] buffer = new byte[8];

        assertEquals(10, decoder.getSize());
        // readAt(position 6, offset 1, size 8) finds only 4 bytes left, indices 6 to 9 holding 7,
        // 8, 9, 10, writes them to buffer[1..4] and returns 4; the rest of buffer stays 0.
        assertEquals(4, decoder.readAt(6, buffer, 1, 8));
        assertArrayEquals(new byte[] { 0, 7, 8, 9, 10, 0, 0, 0 }, buffer);
        // A position equal to the size returns -1 for end of data.
        assertEquals(-1, decoder.readAt(10, buffer, 0, 1));
    }

    @Test
    public void oldSdkDecoderDecodesThroughAPrivateFileItDeletes() {
        // Every file descriptor maps to "decode-file", so when the extractor opens the decoder's
        // private file it finds the track registered under that name.
        DataSource.setFileDescriptorTransform((fd, offset) -> "decode-file");
        addTrack(DataSource.toDataSource("decode-file"));

        RuAudioDecoderOldSDK decoder = new RuAudioDecoderOldSDK(new byte[] { 9, 8, 7 }, context);

        // Construction writes exactly one private file, and reading to the end of the stream must
        // delete it, leaving none.
        assertEquals(1, context.fileList().length);
        assertEquals(22050, decoder.getSampleRate());
        assertDecodesSamples(decoder);
        assertEquals(0, context.fileList().length);
        assertFalse(RuAudioDecoderOldSDK.GetUseOldDecoder());
        assertFalse(RuAudioDecoderOldSDK.UseLegacyMode());
    }
}
