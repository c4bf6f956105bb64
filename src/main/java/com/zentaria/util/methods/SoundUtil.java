/*
 * Static helpers that turn double sample arrays into temporary WAV files and read audio files back
 * into sample matrices, durations and time axes. On the write path, an AudioStream stores each
 * sample divided by a caller-given range as 32-bit float bits and serves them byte by byte. That
 * stream is wrapped in a PCM_FLOAT AudioInputStream, which AudioSystem converts to 8- or 16-bit
 * PCM when asked, and writeTempWav writes the result to a .wav temp file and closes it. The read
 * methods decode a file through AudioSystem and rethrow any failure as an FlException carrying the
 * file path.
 */
package com.zentaria.util.methods;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public final class SoundUtil
{
	private SoundUtil()
	{
		// Prevents instantiation
	}

	/**
	 * An InputStream over float samples held as raw int bits, so AudioSystem can consume them as
	 * little-endian PCM_FLOAT frames.
	 */
	public static class AudioStream extends InputStream
	{
		public enum AudioEncoding
		{
			PCM8BIT, PCM16BIT, PCM32BITFLOAT
		}

		/**
		 * Each entry is Float.floatToIntBits of sample/range; multichannel data is interleaved
		 * frame by frame.
		 */
		protected int[] samples;
		/**
		 * Byte offset into samples, not a sample index; four bytes make one sample.
		 */
		protected int position = 0;
		protected float sampleRate;
		protected int channelCount;

		public AudioStream(double[] audioSamples, double range, float sampleRateIn)
		{
			this.sampleRate = sampleRateIn;
			this.samples = new int[audioSamples.length];
			for (int i=0; i<audioSamples.length; i++)
			{
				samples[i] = Float.floatToIntBits((float) (audioSamples[i] / range));
			}
			this.channelCount = 1;
		}

		/**
		 * Each row is one channel; every row must be at least as long as row 0, and values past
		 * that length are ignored. Frame i of channel j lands at channelCount*i + j, so with 2
		 * channels frame 3 of channel 1 goes to index 7.
		 */
		public AudioStream(double[][] audioSamples, double range, float sampleRateIn)
		{
			this.sampleRate = sampleRateIn;
			this.samples = new int[audioSamples.length * audioSamples[0].length];
			this.channelCount = audioSamples.length;
			for (int i=0; i<audioSamples[0].length; i++)
			{
				for (int j=0; j<this.channelCount; j++)
				{
					samples[this.channelCount*i + j] = Float.floatToIntBits((float) (audioSamples[j][i] / range));
				}
			}
		}

		@Override
		public int read() throws IOException
		{
			int result;
			// position/4 picks the sample and position%4 the byte, lowest byte first, which
			// matches the little-endian PCM_FLOAT format below; past the end it returns -1 on
			// every call.
			if (position / 4 >= samples.length) result = -1;
			else result = (samples[position/4] >> (position % 4) * 8) & 0xff;
			position++;
			return result;
		}

		protected AudioFormat toAudioFormat(AudioEncoding format)
		{
			AudioFormat result = null;
			switch (format)
			{
				case PCM8BIT:
					// The 8- and 16-bit targets are built with one channel whatever channelCount
					// is.
					result = new AudioFormat(this.sampleRate, 8, 1, true, false);
					break;
				case PCM16BIT:
					result = new AudioFormat(this.sampleRate, 16, 1, true, true);
					break;
				case PCM32BITFLOAT:
					// Frame size is 4 bytes per channel and frame rate equals sample rate, so one
					// frame is one float per channel.
					result = new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, this.sampleRate, 32, this.channelCount, this.channelCount*4, this.sampleRate, false);
					break;
			}
			return result;
		}

		public AudioInputStream toAudioInputStream(AudioEncoding audioEncoding)
		{
			// The AudioInputStream length is counted in frames, so the interleaved sample count is
			// divided by the channel count.
			long length = this.samples.length / this.channelCount;
			AudioInputStream audio32BitStream = new AudioInputStream(this, toAudioFormat(AudioEncoding.PCM32BITFLOAT), length);

			if (audioEncoding != AudioEncoding.PCM32BITFLOAT)
			{
				// Any target other than float is produced by AudioSystem converting the float
				// stream, which is the only format AudioStream emits.
				return AudioSystem.getAudioInputStream(toAudioFormat(audioEncoding), audio32BitStream);
			}
			else
				return audio32BitStream;
		}
	}

	public static double[] generateTone(double freq, int duration, float sampleRate)
	{
		if (freq <= 0 || duration < 0 || sampleRate <= 0)
			throw new IllegalArgumentException("Frequency, sample rate and duration must be positive");

		// The sample count is sampleRate times duration in seconds, truncated; 8000 Hz for 250 ms
		// gives 2000 samples.
		double[] wave = new double[(int) (sampleRate * duration / 1000d)];
		for (int i=0; i<wave.length; i++)
			wave[i] = Math.sin((i % (sampleRate / freq)) / (sampleRate / freq) * 2 * Math.PI);

		// Tones longer than 200 ms get a linear fade-in over the first 100 ms and a matching
		// fade-out over the last 100 ms; at 8000 Hz that is 800 samples each, scaled by i/800.
		if (duration > 200)
		{
			for (int i=0; i<(int)(sampleRate * 100d / 1000d); i++)
			{
				double scale = i / (sampleRate * 100d / 1000d);
				wave[i] = wave[i] * scale;
				wave[wave.length - i - 1] = wave[wave.length - i - 1] * scale;
			}
		}

		return wave;
	}

	public static File writeBytesToTempWav(byte[] pcmBytes, float sampleRate)
	{
		try (InputStream is = new ByteArrayInputStream(pcmBytes))
		{
			AudioFormat audioFormat = new AudioFormat(sampleRate, 8, 1, true, false);
			// The bytes are taken as signed 8-bit mono PCM, and the stream length is their count
			// because one byte is one frame.
			return writeTempWav(new AudioInputStream(is, audioFormat, pcmBytes.length));
		}
		catch (IOException e)
		{
			throw new FlException(e);
		}
	}

	public static File writeAudio8Bit(double[] audioSamples, float sampleRate, double range)
	{
		try (AudioStream audioStream = new AudioStream(audioSamples, range, sampleRate))
		{
			return writeTempWav(audioStream.toAudioInputStream(AudioStream.AudioEncoding.PCM8BIT));
		}
		catch (IOException e)
		{
			throw new FlException(e);
		}
	}

	public static File writeAudio(double[] audioSamples, float sampleRate)
	{
		// The value from ArrayUtil.maxAbs is used as the divisor, so the 16-bit output is scaled
		// by it.
		double range = ArrayUtil.maxAbs(audioSamples);
		return SoundUtil.writeAudio16Bit(audioSamples, sampleRate, range);
	}

	public static File writeAudio16Bit(double[] audioSamples, float sampleRate, double range)
	{
		try (AudioStream audioStream = new AudioStream(audioSamples, range, sampleRate))
		{
			return writeTempWav(audioStream.toAudioInputStream(AudioStream.AudioEncoding.PCM16BIT));
		}
		catch (IOException e)
		{
			throw new FlException(e);
		}
	}

	public static File writeAudio32BitFloat(double[] audioSamples, float sampleRate, double range)
	{
		try (AudioStream audioStream = new AudioStream(audioSamples, range, sampleRate))
		{
			return writeTempWav(audioStream.toAudioInputStream(AudioStream.AudioEncoding.PCM32BITFLOAT));
		}
		catch (IOException e)
		{
			throw new FlException(e);
		}
	}

	public static File writeMultiChannelAudio(double[][] audioSamples, float sampleRate, double range)
	{
		try (AudioStream audioStream = new AudioStream(audioSamples, range, sampleRate))
		{
			// Multichannel output stays as float, because the 8- and 16-bit formats built by
			// toAudioFormat have one channel.
			return writeTempWav(audioStream.toAudioInputStream(AudioStream.AudioEncoding.PCM32BITFLOAT));
		}
		catch (IOException e)
		{
			throw new FlException(e);
		}
	}

	/**
	 * Reads data from audio file and returns a channel x value matrix
	 * @param soundFile The file to read data from.
	 * @return The channel data.
	 */
	public static double[][] readChannelData(File soundFile)
	{
		// The locals are declared before the try so that the finally block can close the streams,
		// and the conversion below can use the results; the catch always throws, so they are
		// assigned once the loop runs.
		AudioInputStream encodedAudioStream = null;
		AudioInputStream pcm32Stream = null;
		float sampleRate = 0;
		byte[] audioBytes = null;
		int channelCount;
		int bytesPerChannel;
		int nFrames;
		double[][] channelData;

		// Convert audio to PCM_FLOAT (32-bit float) format and extract sample data (bytes)
		try
		{
			encodedAudioStream = AudioSystem.getAudioInputStream(soundFile);
			pcm32Stream = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_FLOAT, encodedAudioStream);
			int frameSize = pcm32Stream.getFormat().getFrameSize();
			channelCount = pcm32Stream.getFormat().getChannels();
			bytesPerChannel = frameSize / channelCount;
			nFrames = (int) pcm32Stream.getFrameLength();
			sampleRate = pcm32Stream.getFormat().getSampleRate();
			audioBytes = new byte[nFrames * frameSize];

			// Row 0 holds the time axis and rows 1 to channelCount hold the channels, hence one
			// extra row.
			channelData = new double[channelCount + 1][nFrames];
			// A stream that ends early counts as a failure and reports the same error as an unreadable file.
			if (pcm32Stream.readNBytes(audioBytes, 0, audioBytes.length) != audioBytes.length) throw new Exception();
		}
		catch (Exception ex)
		{
			FlException fe = new FlException("The_file_could_not_be_read_as_an_audio_stream");
			fe.addParameterPair("File", soundFile.getAbsolutePath());
			throw fe;
		}
		finally
		{
			FlFileUtil.closeQuietly(pcm32Stream);
			FlFileUtil.closeQuietly(encodedAudioStream);
		}

		// Convert to double
		int floatBits = 0;
		int sampleCount = 0;
		for (int i=0; i<audioBytes.length; i++)
		{
			int byteOrder = i % bytesPerChannel;
			int intByte = audioBytes[i] & 0xff;
			// Bytes are assembled lowest first into one sample's bit pattern over bytesPerChannel
			// bytes, then reset.
			floatBits += intByte << (byteOrder*8);
			if (byteOrder == bytesPerChannel - 1)
			{
				// Frames are interleaved, so the running sample count gives both the channel and
				// the frame; with 2 channels, sample 5 goes to row 2, frame 2.
				channelData[(sampleCount % channelCount) + 1][sampleCount / channelCount] = Float.intBitsToFloat(floatBits);
				sampleCount++;
				floatBits = 0;
			}
		}

		// Compute time samples
		float timeStep = (float) 1 / sampleRate;
		for (int i=0; i<nFrames; i++)
			channelData[0][i] = i * timeStep;

		return channelData;
	}

	public static AudioFormat readAudioFormat(File file)
	{
		try
		{
			AudioFileFormat audioFileFormat = AudioSystem.getAudioFileFormat(file);
			return audioFileFormat.getFormat();
		}
		catch (Exception e)
		{
			FlException fe = new FlException("The_file_could_not_be_read_as_an_audio_stream");
			fe.addParameterPair("File", file.getAbsolutePath());
			throw fe;
		}
	}

	public static double readDuration(File file)
	{
		AudioInputStream audioStream = null;

		try
		{
			audioStream = AudioSystem.getAudioInputStream(file);
			// Adding 0d forces floating division; 22050 frames at 44100 Hz give 0.5 s.
			return (audioStream.getFrameLength() + 0d) / audioStream.getFormat().getSampleRate();
		}
		catch (Exception e)
		{
			FlException fe = new FlException("The_file_could_not_be_read_as_an_audio_stream");
			fe.addParameterPair("File", file.getAbsolutePath());
			throw fe;
		}
		finally
		{
			FlFileUtil.closeQuietly(audioStream);
		}
	}

	/**
	 * Builds the same time axis as row 0 of readChannelData from the file header alone, without
	 * decoding samples.
	 */
	public static double[] readTimeAxis(File file)
	{
		AudioInputStream audioStream = null;
		float timeStep = 0;
		int nFrames = 0;

		try
		{
			audioStream = AudioSystem.getAudioInputStream(file);
			nFrames = (int) audioStream.getFrameLength();
			float sampleRate = audioStream.getFormat().getSampleRate();
			double[] timeAxis = new double[nFrames];

			// Compute time samples
			timeStep = (float) 1 / sampleRate;
			for (int i=0; i<nFrames; i++)
			{
				timeAxis[i] = i * timeStep;
			}

			return timeAxis;
		}
		catch (Exception ex)
		{
			FlException fe = new FlException("The_file_could_not_be_read_as_an_audio_stream");
			fe.addParameterPair("File", file.getAbsolutePath());
			throw fe;
		}
		finally
		{
			FlFileUtil.closeQuietly(audioStream);
		}
	}

	/**
	 * Returns null when AudioSystem cannot write the stream as WAVE; the stream is closed in every
	 * case, so callers must not reuse it.
	 */
	private static File writeTempWav(AudioInputStream audioInput)
	{
		try
		{
			if (AudioSystem.isFileTypeSupported(AudioFileFormat.Type.WAVE, audioInput))
			{
				File tmpFile = SystemUtil.createTempFile(".wav");
				AudioSystem.write(audioInput, AudioFileFormat.Type.WAVE, tmpFile);
				return tmpFile;
			}
			return null;
		}
		catch (IOException e)
		{
			throw new FlException(e);
		}
		finally
		{
			FlFileUtil.closeQuietly(audioInput);
		}
	}

	public static File generateToneFile(double frequency, int durationMillis)
	{
		if (frequency <= 0 || durationMillis < 0)
			throw new IllegalArgumentException("Frequency and duration must be positive");

		float sampleRate = 0;
		int nyquist = 20000;
		int minFrequency = 20;

		// The sample rate is eight times the frequency plus one, capped at 48000; 440 Hz gives
		// 3521 Hz.
		sampleRate = (float) Math.min(8d * frequency + 1d, 48000d);
		if (frequency > nyquist || frequency < minFrequency)
			sampleRate = 200f;

		// Frequencies outside the audible range give silence
		if (frequency > nyquist || frequency < minFrequency)
		{
			// A zeroed byte array is silence in signed 8-bit PCM.
			byte[] wave = new byte[(int) (sampleRate * durationMillis / 1000d)];
			return writeBytesToTempWav(wave, sampleRate);
		}

		double[] wave = SoundUtil.generateTone(frequency, durationMillis, sampleRate);
		// The tone goes through writeAudio, so it is scaled by the value ArrayUtil.maxAbs returns
		// and written as 16-bit PCM.
		return SoundUtil.writeAudio(wave, sampleRate);
	}
}
