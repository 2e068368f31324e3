/*
 * Converts the audio track of a media file into an AAC file with ADTS headers, a WAV file, or the
 * format written by a native saver, optionally limited to a time range. The constructor records
 * the target and the cut range. prepare reads the duration, selects the first audio track and sets
 * up a decoder, plus an encoder when AAC must be re-encoded. start then picks a path: writeAacFile
 * copies compressed AAC samples straight into ADTS frames, while processAudio decodes to PCM and
 * either re-encodes it to AAC or collects it in a temporary file for PcmConverter and the native
 * saver. The running flag, cleared by stop, ends every loop, and release frees the codecs and the
 * extractor.
 */
package app.audio.convert;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.cynefen.mediautils.audio.AudioNativeUtils;

public class AudioTranscoder {
	/**
	 * outputPath must contain '/', because start and processAudio take the directory as the text
	 * before its last slash; without one, substring throws.
	 */
	String sourcePath = null;
	String outputPath = null;
	MediaExtractor extractor = null;
	MediaCodec decoder = null;
	/**
	 * Format of the selected source track. processAudio replaces it with the decoder output format
	 * when that changes, then reads sample rate, channels and PCM encoding from it.
	 */
	MediaFormat trackFormat = null;
	MediaCodec encoder = null;
	/**
	 * Format given to the AAC encoder, later replaced by the encoder's output format. When it is
	 * set, writeAdtsHeader takes rate and channels from it instead of trackFormat.
	 */
	MediaFormat encoderFormat = null;
	
	/**
	 * The output mode is spread over two flags: aacOutput true means AAC; otherwise wavOutput
	 * chooses WAV, and both false select the native-save path.
	 */
	boolean aacOutput = true;
	boolean wavOutput = false;
	boolean cutEnabled = false;
	/**
	 * Cut bounds are in milliseconds from the first sample. cutEndMs is an absolute end time, not
	 * a length, and prepare replaces -1 with the file duration.
	 */
	int cutStartMs = 0;	
	int cutEndMs = 0;	
	//准备完成
	boolean prepared = false;
	/**
	 * Both are set by prepare: copyAacDirect for an uncut AAC source written as AAC, and aacSource
	 * whenever the source is AAC. start uses them to choose the sample-copy path.
	 */
	boolean copyAacDirect = false;
	boolean aacSource = false;
	/**
	 * Cancellation flag: start sets it, and stop or the end of a run clears it. Every copy and
	 * codec loop checks it on each pass.
	 */
	boolean running = false;

	/**
	 * Source duration taken from metadata; it is the progress denominator when no cut is enabled.
	 */
	int durationMs = 0;
	
	/**
	 * onPrepareError and onNoAudioTrack come only from prepare; onFinish and onFailed come from
	 * the end of a run.
	 */
	public interface ProgressListener{
		public void onProgress(float progress);
		public void onFailed();
		public void onPrepareError();
		public void onNoAudioTrack();
		public void onFinish();
	}
	
	ProgressListener listener = null;
	/**
	 * Created only for non-AAC output. stop releases it and sets it to null, after which
	 * processAudio treats PCM conversion as failed.
	 */
	PcmConverter pcmConverter = null;
	
	/**
	 * Non-null only while the native save runs, so that stop can end it with stopSave(0).
	 */
	AudioNativeUtils nativeUtils = null;
	
	public enum OutputFormat {
		OUT_PUT_AAC, OUT_PUT_WAV, OUT_PUT_MP3
	}
	
	/**
	 * @param path 音频文件路径
	 * @param outputPath 输出文件路径
	 * @param outputFormat 输出格式
	 * @param cutEnabled 是否进行音频截取，
	 * @param cutStartMs 截取起始时间	毫秒
	 * @param cutEndMs 截取的结束时间    毫秒
	 */
	public AudioTranscoder(String path, String outputPath, OutputFormat outputFormat,
			boolean cutEnabled, int cutStartMs, int cutEndMs){
		sourcePath = path;
		this.outputPath = outputPath;
		if (outputFormat == OutputFormat.OUT_PUT_AAC){
			this.aacOutput = true;
		} else {
			this.aacOutput = false;
			if (outputFormat == OutputFormat.OUT_PUT_WAV) {
				this.wavOutput = true;
			} else {
				this.wavOutput = false;
			}
		} 
		
		this.cutEnabled = cutEnabled;
		this.cutStartMs = cutStartMs;
		this.cutEndMs = cutEndMs;

		prepared = false;
		// Without a cut the start is forced to 0, so seek and progress math begin at the file
		// start; cutEndMs is kept as given and still limits processAudio.
		if (!this.cutEnabled) {
			this.cutStartMs = 0;
		}
		// Only the PCM-based outputs need the converter.
		if (!this.aacOutput) {
			pcmConverter = PcmConverter.create();
		}
	}

	/**
	 * Fills the first 7 bytes of header with an ADTS frame header. packetLen must already include
	 * those 7 bytes and must fit in 13 bits.
	 */
	private void writeAdtsHeader(byte[] header, int packetLen) {  
		int profile = 2; //AAC LC
		int freqIdx = 4; //44.1KHz  
		int chanCfg = 2; //MPEG-4 Audio Channel Configuration. 2 channels: front-left, front-right
		// The sample-rate table is searched by exact match, and the index found becomes freqIdx.
		// For example, 48000 gives 3, and a rate not in the table keeps the default 4.
		int[] adtsRates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
		// The encoder format is preferred, so re-encoded output describes the encoder's settings;
		// the direct-copy path leaves it null and uses the source track.
		MediaFormat format = encoderFormat != null ? encoderFormat : trackFormat;
		if (format != null) {
			if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
				int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				for (int i = 0; i < adtsRates.length; i++) {
					if (adtsRates[i] == rate) {
						freqIdx = i;
					}
				}
			}
			if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
				chanCfg = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			}
		}

		// fill in ADTS data  
		header[0] = (byte) 0xFF;  
		header[1] = (byte) 0xF9;  
		// Byte 2 holds profile-1 in its top two bits, freqIdx in the next four, and the high bit
		// of chanCfg at bit 0. Byte 3 holds the low two channel bits.
		header[2] = (byte) (((profile-1)<<6) + (freqIdx<<2) +(chanCfg>>2));
		header[3] = (byte) (((chanCfg&3)<<6) + (packetLen>>11));
		// The 13-bit length is split 2/8/3 over bytes 3, 4 and 5. For packetLen 400 this gives 0,
		// then 50, then 0 in the high bits of byte 5, which ORed with 0x1F leaves 0x1F.
		header[4] = (byte) ((packetLen&0x7FF) >> 3);  
		header[5] = (byte) (((packetLen&7)<<5) + 0x1F);  
		header[6] = (byte) 0xFC;  
	}  
	
	/**
	 * Copies compressed samples from the extractor straight into the output file, prefixing each
	 * with an ADTS header, without using either codec. hasCut applies the start seek and the end
	 * limit.
	 */
	private boolean writeAacFile(boolean hasCut){
		boolean result = true;
		long sampleTime = 0;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			// The first sample's time is the base that every cut offset is measured from.
			sampleTime = extractor.getSampleTime();
			//先跳转到截取的起始点
			if (hasCut && this.cutStartMs > 0){
				// The seek lands on a sync sample at or before the target. The loop then advances
				// until the current sample is less than 500 ms before the target: with start 10000
				// and a sync sample at 8000 the gap is 2000, so it advances; at 9600 the gap is
				// 400, so it stops. A sample already past the target also stops the loop, since
				// the gap goes negative.
				extractor.seekTo(sampleTime + this.cutStartMs * 1000L, 
						MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
				boolean finished = false;
				while (!finished){
					long curTime = extractor.getSampleTime();
					if (this.cutStartMs + sampleTime / 1000 
							- curTime / 1000 < 500){
						break;
					}
					finished = !extractor.advance();
				}
				// Running out of samples before reaching the start point fails the run without any
				// callback.
				if (finished) {
					return false;
				}
			}
			int duration = -1;
			if (hasCut)
				duration = this.cutEndMs;
			fos = new FileOutputStream(new File(outputPath));
			bos = new BufferedOutputStream(fos, 64 * 1024); //64KB
			// Every sample is read into this one 51200-byte buffer, so each must fit in it.
			ByteBuffer inputBuf = ByteBuffer.allocate(51200);
			int readLen;
			// The denominator is the cut length, or the full duration when uncut. If it is 0, the
			// float division yields infinity or NaN rather than throwing.
			int totalTime = cutEndMs - this.cutStartMs;
			if (!this.cutEnabled)
				totalTime = this.durationMs;
			while (running){
				long curTime = extractor.getSampleTime();
				if (duration != -1 && curTime / 1000 - sampleTime / 1000 >= duration) {
					break;
				}
				readLen = extractor.readSampleData(inputBuf, 0);
				if (readLen < 0){
					break;
				}
				inputBuf.position(0);
				inputBuf.limit(0 + readLen);
				// The 7 header bytes are counted in the frame length passed to writeAdtsHeader.
				byte[] chunk = new byte[readLen + 7]; // 7 is ADTS size
				writeAdtsHeader(chunk, chunk.length);
				inputBuf.get(chunk, 7, readLen);
				inputBuf.position(0);
				try {
					bos.write(chunk, 0, chunk.length);
				} catch (IOException e) {
					e.printStackTrace();  
					Log.e("MVAudioDeal", "startProc bos.write error!!!");
					result = false;
					break;
				}

				// Progress is computed from the time of the sample just written, and is reported
				// only when another sample follows.
				if (extractor.advance() && listener != null) {
					float progress = 1.0f * (curTime / 1000 - this.cutStartMs) / totalTime;
					listener.onProgress(progress);
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// A stop reports onFailed and returns false even if data was written. Otherwise onFinish
		// is sent only on success, and a write failure returns false with no callback.
		if (!running) {
			if (listener != null) {
				listener.onFailed();
			}
			return false;
		}
		if (result) {
			if (listener != null){
				listener.onFinish();
			}
		} 
		running = false;
		return result;
	}
	
	/**
	 * Returns FileInputStream.available() for an existing file, or 0 when the file is missing.
	 */
	private long readFileSize(File file) throws IOException{
		FileInputStream fis = null;
		long availableSize = 0;
		if (file.exists()) {
			fis = new FileInputStream(file);
			availableSize = fis.available();
		} else {
			Log.e("Test", "File not exist!!!");
		}
		return availableSize;
	}
	
	/**
	 * Runs the decoder, and for AAC the encoder, in one polling loop, then converts the collected
	 * PCM for other outputs. Returns true only when the run was not stopped and every stage
	 * succeeded.
	 */
	private boolean processAudio() {
		boolean result = true;
		// This runs before the try, so an outputPath without '/' throws out of this method.
		String dirPath = outputPath.substring(0,outputPath.lastIndexOf('/'));
		String tmpDataPath = null;
		long sampleTime = 0;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		float progressBasePoint;
		try {
			sampleTime = extractor.getSampleTime();
			// Same seek-to-start procedure as in writeAacFile, measured from the first sample
			// time.
			if (cutEnabled && this.cutStartMs > 0){
				extractor.seekTo(sampleTime + this.cutStartMs * 1000L, 
						MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
				boolean finished = false;
				while (!finished){
					long curTime = extractor.getSampleTime();
					if (this.cutStartMs + sampleTime / 1000 
							- curTime / 1000 < 500){
						break;
					}
					finished = !extractor.advance();
				}
				if (finished)
					return false;
			}
			// Progress weights: AAC output spends the whole 0 to 1 range in this loop. WAV spends
			// 0 to 0.9 here and the converter adds up to 0.1. The native path spends 0 to 0.2 here
			// plus up to 0.1 from the converter.
			if (aacOutput) {
				progressBasePoint = 1.0f;
				fos = new FileOutputStream(new File(outputPath));
			} else {
				// Non-AAC outputs first collect raw PCM in tmp.data next to the output, after
				// deleting any existing copy.
				tmpDataPath = dirPath + "/tmp.data";
				try {
					File file = new File(tmpDataPath);
					if (file.exists()) file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				fos = new FileOutputStream(new File(tmpDataPath));
				if (wavOutput) {
					progressBasePoint = 0.9f;
				} else {
					progressBasePoint = 0.2f;
				}
			}
			bos = new BufferedOutputStream(fos, 64 * 1024); //64KB

			// This uses the buffer-array codec API, so the arrays must be refreshed on
			// INFO_OUTPUT_BUFFERS_CHANGED.
			ByteBuffer[] inputBuffers = decoder.getInputBuffers();
			ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
			MediaCodec.BufferInfo decoderInfoList = 
					new MediaCodec.BufferInfo();
			
			ByteBuffer[] encoderInputBuffers = null;
			ByteBuffer[] encoderOutputBuffers = null;
			MediaCodec.BufferInfo encoderInfoList = null;
			
			if (aacOutput) {
				encoderInputBuffers = encoder.getInputBuffers();
				encoderOutputBuffers = encoder.getOutputBuffers();
				encoderInfoList = new MediaCodec.BufferInfo();
			}
			
			int totalTime = cutEndMs - this.cutStartMs;
			if (!this.cutEnabled)
				totalTime = this.durationMs;

			long lastPtsUs = -1;
			boolean decodeEnd = false;
			boolean outputEnd = false;
			boolean encodeInputEnd = false;
			// decoder output buffer waiting to be passed to the encoder
			int pendingDecoderIndex = -1;
			// Each pass feeds at most one input sample, takes at most one decoder output and, for
			// AAC, hands over the pending buffer and drains one encoder output. Every dequeue
			// waits at most 10 ms.
			while (running && !outputEnd){
				//decode
				if (!decodeEnd && running) {
					int inputBufIndex = 
							decoder.dequeueInputBuffer(10000);
					if (inputBufIndex != -1) {
						ByteBuffer dstBuf = inputBuffers[inputBufIndex];
						int sampleSize = 
								extractor.readSampleData(dstBuf, 0);
						long presentationTimeUs = extractor.getSampleTime();
						
						// Input ends with an empty end-of-stream buffer once a sample lies
						// cutEndMs past the first sample. For example, with the first sample at 0
						// and cutEndMs 5000, the sample at 5000000 us ends input.
						if (cutEndMs != -1 &&
								presentationTimeUs - sampleTime 
								>= cutEndMs * 1000L){
							decoder.queueInputBuffer(inputBufIndex, 0, 0, 
									0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							decodeEnd = true;
						} else {
							if (sampleSize >= 0) {
								decoder.queueInputBuffer(inputBufIndex, 0, 
										sampleSize, presentationTimeUs, 
										extractor.getSampleFlags());
								extractor.advance();
							} else {
								// The extractor is exhausted, so end of stream is signalled to the
								// decoder.
								decodeEnd = true;
								decoder.queueInputBuffer(inputBufIndex, 
										0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							}
						}
					}
				}

				if (running &&
						!encodeInputEnd 
						&& pendingDecoderIndex == -1) {
					int decoderStatus = decoder.dequeueOutputBuffer(decoderInfoList, 10000);
					if (decoderStatus != MediaCodec.INFO_TRY_AGAIN_LATER) {
						//2. decoder
						if (decoderStatus == 
								MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
							outputBuffers = decoder.getOutputBuffers();
						} else if (decoderStatus == 
								MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
							// The track format becomes the decoder output format, so the PCM
							// parameters read later describe the decoded data.
							trackFormat = decoder.getOutputFormat();
						} else {
							if ((decoderInfoList.flags & 
									MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
								// Codec config buffers carry no audio and are dropped.
								decoder.releaseOutputBuffer(decoderStatus, false);
							} else if (aacOutput) {
								pendingDecoderIndex = decoderStatus;
							} else {
								// The PCM path writes decoded bytes straight to tmp.data. A write
								// error is rethrown so that the outer catch fails the run.
								int chunkSize = decoderInfoList.size;
								if (chunkSize > 0) {
									try {	
										ByteBuffer buf = outputBuffers[decoderStatus];
										buf.position(decoderInfoList.offset);
										buf.limit(decoderInfoList.offset + chunkSize);
										byte[] chunk = new byte[chunkSize];
										buf.get(chunk, 0, chunkSize);
										buf.position(decoderInfoList.offset);
										bos.write(chunk, 0, chunk.length);

										if (listener != null) {
											// For example, with WAV output, cutStartMs 0 and
											// totalTime 10000, a chunk 5 s after the first sample
											// gives 5000/10000*0.9 = 0.45.
											float progress = ((decoderInfoList.presentationTimeUs - sampleTime)
													/ 1000 - this.cutStartMs) * 1.0f / totalTime
													* progressBasePoint;
											listener.onProgress(progress);
										}
									} catch (IOException e) {
										e.printStackTrace();
										Log.e("MVAudioDeal", "startProc bos.write error!!!");
										throw e;
									}
								}
								decoder.releaseOutputBuffer(decoderStatus, false);
								// On the PCM path, end of stream from the decoder ends the main
								// loop.
								if ((decoderInfoList.flags 
										& MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
									outputEnd = true;
								}
							}
						}
					}
				}
				
				//3. encoder
				if (aacOutput && pendingDecoderIndex != -1) {
					int index = encoder.dequeueInputBuffer(10000);
					if (index != -1) {
						ByteBuffer inputBuf = encoderInputBuffers[index];
						// decoderInfoList still describes the pending buffer, because decoder
						// output is not dequeued again while one is pending.
						int chunkSize = decoderInfoList.size;
						long time = decoderInfoList.presentationTimeUs;
						if (chunkSize >= 0) {
							// A duplicate leaves the decoder buffer's own position and limit
							// untouched while its range is copied.
							ByteBuffer content = outputBuffers[pendingDecoderIndex].duplicate(); 
							content.position(decoderInfoList.offset);
							content.limit(decoderInfoList.offset + chunkSize);
							inputBuf.position(0);
							inputBuf.put(content);
							
							// The decoder flags are forwarded so that the end-of-stream marker
							// reaches the encoder.
							encoder.queueInputBuffer(index,
									0,
									chunkSize,
									time,
									decoderInfoList.flags);
						}
						decoder.releaseOutputBuffer(pendingDecoderIndex, false);
						pendingDecoderIndex = -1;
						if ((decoderInfoList.flags
								& MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							encodeInputEnd = true;
						}
					}
				}
				// Non-AAC runs skip the encoder stage entirely.
				if (!aacOutput || outputEnd) {
					continue;
				}
				int encoderStatus = encoder.dequeueOutputBuffer(encoderInfoList, 10000);
				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
					continue;
				}
				if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					encoderOutputBuffers = encoder.getOutputBuffers();
					continue;
				}
				if (encoderStatus == 
						MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					encoderFormat = encoder.getOutputFormat();
					continue;
				}
				ByteBuffer buf = encoderOutputBuffers[encoderStatus];
				if ((encoderInfoList.flags 
						& MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					encoder.releaseOutputBuffer(encoderStatus, false);
					continue;
				}
				int chunkSize = encoderInfoList.size;
				// Empty packets, and packets whose time does not exceed the last one written, are
				// dropped, which keeps output timestamps strictly increasing.
				if (chunkSize != 0 && 
						lastPtsUs < encoderInfoList.presentationTimeUs) {
					lastPtsUs = encoderInfoList.presentationTimeUs;
					
					//Add ADTS
					int aacPacketSize = chunkSize + 7;
					buf.position(encoderInfoList.offset);
					buf.limit(encoderInfoList.offset + chunkSize);
					byte[] chunk = new byte[aacPacketSize];
					writeAdtsHeader(chunk, aacPacketSize);
					buf.get(chunk, 7, chunkSize);
					buf.position(encoderInfoList.offset);
					try {
						bos.write(chunk, 0, chunk.length);
					} catch (IOException e) {
						// A write error ends the loop with a failed result instead of throwing.
						result = false;
						outputEnd = true;
						e.printStackTrace();  							
					}
					
					if (listener != null) {
						// This progress uses lastPtsUs directly, not relative to the first sample
						// time as the PCM branch does.
						float progress = (lastPtsUs / 1000 - this.cutStartMs) * 1.0f / totalTime;
						listener.onProgress(progress);
					}
				}
				// Encoder end of stream is the normal exit of the AAC loop; the buffer is released
				// in either case.
				if ((encoderInfoList.flags 
						& MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					outputEnd = true;
				} 
				encoder.releaseOutputBuffer(encoderStatus, false);
			}

			// Second stage for non-AAC outputs, skipped when the run was stopped.
			if (running && !aacOutput) {
				bos.flush();
				try {
					result = new File(tmpDataPath).exists();
				} catch (Exception e) {
					e.printStackTrace();
					result = true;
				}
				if (pcmConverter == null) {
					result = false;
				}
				if (result) {
					// Missing format keys, or keys that cannot be read, fall back to 44100 Hz, 2
					// channels and 16-bit PCM.
					int sampleRate = 44100;
					try {
						if (trackFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
							sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						sampleRate = 44100;
					}
					int channels = 2;
					try {
						if (trackFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
							channels = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
						}
					} catch (Exception e) {
						e.printStackTrace();
						channels = 2;
					}
					int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
					try {
						if (trackFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
							pcmEncoding = trackFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
						}
					} catch (Exception e) {
						e.printStackTrace();
						pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
					}
					int buffSize = AudioRecord.getMinBufferSize(sampleRate, channels, pcmEncoding);
					// Converter progress from 0 to 1 is mapped onto base to base+0.1; for example,
					// WAV output at half way reports 0.95.
					final float baseProgress = progressBasePoint;
					pcmConverter.setProgressCallback(new PcmConverter.ProgressCallback() {
						@Override
						public void onProgress(float progress) {
							if (listener != null) {
								float pr = baseProgress + progress * 0.1f;
								listener.onProgress(pr);
							}
						}
					});
					// The native path converts to tmp.wav first, hands it to the native saver,
					// then deletes it. A negative saveAudio result fails the run.
					String cDataPath = dirPath + "/tmp.wav";
					if (wavOutput) {
						result = pcmConverter.convert(tmpDataPath, outputPath, sampleRate, buffSize, channels);
					} else if (running) {
						result = pcmConverter.convert(tmpDataPath, cDataPath, sampleRate, buffSize, channels);
						File file = new File(cDataPath);
						if (file.exists()) {
							if (running) {
								// The value passed to reportProgress is the byte count from
								// readFileSize divided by 1000.
								long duration = readFileSize(file) / 1000;
								nativeUtils = new AudioNativeUtils();
								nativeUtils.initConfig(context);
								nativeUtils.stopSave(85);
								nativeUtils.reportProgress(new AudioNativeUtils.SaveCallback() {}, duration);
								if (nativeUtils.saveAudio(cDataPath, outputPath,
										sampleRate, channels) < 0) {
									result = false;
								}
								nativeUtils = null;
							}
							try {
								if (file.exists()) {
									file.delete();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// tmp.data is removed whether or not conversion succeeded.
				try {
					File file = new File(tmpDataPath);
					if (file.exists()) {
						file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		// A stop reports onFailed and returns false whatever the result; otherwise exactly one of
		// onFinish or onFailed is sent.
		if (!running) {
			if (listener != null) {
				listener.onFailed();
			}
			return false;
		}
		if (result) {
			if (listener != null){
				listener.onFinish();
			}
		} else {
			if (listener != null) {
				listener.onFailed();
			}
		}
		running = false;
		return result;
	}
	
	/**
	 * Must succeed before start, since only success sets prepared. Unreadable duration metadata or
	 * an IOException while creating the decoder reports onPrepareError, and no audio track reports
	 * onNoAudioTrack. Some failures also call release.
	 */
	public boolean prepare(){
		try {
			File file = new File(sourcePath);
			if (!file.exists()) {
				return false;
			}
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			try {
				mediaMetadataRetriever.setDataSource(sourcePath);
				String timeString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// A missing duration makes parseInt throw, which is reported as onPrepareError.
				durationMs = Integer.parseInt(timeString);
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onPrepareError();
				}
				return false;
			}
			// -1 means the range runs to the end of the file.
			if (cutEndMs == -1) {
				cutEndMs = durationMs;
			}
			// With a cut enabled, the end must come after the start.
			if (cutEnabled && cutEndMs <= cutStartMs) {
				Log.e("MVAudioDeal", "MVAudioDeal cut end time < start time");
				return false;
			}
			extractor = new MediaExtractor();
			extractor.setDataSource(sourcePath);
			trackFormat = null;
			// The first track whose MIME type starts with audio/ is selected, and any other tracks
			// are ignored.
			for(int i = 0; i < extractor.getTrackCount(); ++i) {
				MediaFormat format  = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (!mime.startsWith("audio/")) {
					continue;
				}
				extractor.selectTrack(i);
				trackFormat = format;
				break;
			}
			if (trackFormat == null) {
				Log.e("MVAudioDeal", "not a valid file with audio track..");

				extractor.release();
				extractor = null;
				if (listener != null) {
					listener.onNoAudioTrack();
				}
				return false;
			}
			String mime = trackFormat.getString(MediaFormat.KEY_MIME);
			// Uncut AAC written as AAC needs no codecs. encoderFormat is cleared so that ADTS
			// headers take rate and channels from the source track.
			if (!cutEnabled && aacOutput && mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
				copyAacDirect = true;
				aacSource = true;
				encoderFormat = null;
			} else {
				copyAacDirect = false;
				aacSource = false;
				if (mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
					aacSource = true;
				}

				// The decoder is created in every other case, including the cut AAC-to-AAC case
				// that start sends to writeAacFile.
				try {
					decoder = MediaCodec.createDecoderByType(mime);
					decoder.configure(trackFormat, null, null, 0);
					decoder.start();
				} catch (IOException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onPrepareError();
					}
					release();
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					release();
					return false;
				}

				// The encoder mirrors the source's sample rate, bit rate and channel count,
				// defaulting to 48000 Hz, 64000 and 2, with the AAC LC profile.
				if (aacOutput) {
					int sampleRate = 48000;
					try {
						if (trackFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
							sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					int byteRate = 64000;
					try {
						if (trackFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
							byteRate = trackFormat.getInteger(MediaFormat.KEY_BIT_RATE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					int channels = 2;
					try {
						if (trackFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
							channels = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					encoderFormat = new MediaFormat();
					encoderFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
					encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, byteRate);
					encoderFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
					encoderFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
					encoderFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 10240);
					encoderFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
							MediaCodecInfo.CodecProfileLevel.AACObjectLC);
					encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
					encoder.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
					encoder.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			release();
			return false;
		}
		prepared = true;
		return true;
	}
	
	/**
	 * Frees the extractor and both codecs, stopping each codec before releasing it. Errors are
	 * only logged, and the nulled fields make a repeated call skip freed objects.
	 */
	public void release() {
		try {
			if (extractor != null){
				extractor.release();
				extractor = null;						
			}
			if (decoder != null){
				decoder.stop();
				decoder.release();
				decoder = null;
			}
			trackFormat = null;
			if (encoder != null){
				encoder.stop();
				encoder.release();
				encoder = null;
			}
			encoderFormat = null;			
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void setListener(ProgressListener listener){
		this.listener = listener;
	}

	/**
	 * The context is used only by the native save path, which passes it to initConfig.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	private Context context = null;
	
	/**
	 * 开始工作
	 */
	public boolean start(){
		// start does nothing unless prepare succeeded.
		if (!prepared) {
			return false;
		}
		String dirPath = outputPath.substring(0,outputPath.lastIndexOf('/'));
		File dir = new File(dirPath);
		if (!dir.exists()){
			try {
				// mkdir creates only the last missing directory level.
				dir.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// running must be set before dispatch, because every loop exits as soon as it is false.
		running = true;
		// An uncut AAC source is copied directly. A cut AAC source written as AAC is also copied
		// sample by sample, with the cut applied. Everything else goes through processAudio.
		if (aacOutput) {
			if (copyAacDirect) {
				return writeAacFile(false);
			} else {
				if (aacSource) {
					return writeAacFile(true);
				}
			}
		}
		return processAudio();
	}
	
	/**
	 * Clearing running ends the current loop, which then reports onFailed. The converter is
	 * released and dropped, and an active native save is stopped.
	 */
	public void stop() {
		running = false;
		if (pcmConverter != null) {
			try {
				pcmConverter.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			pcmConverter = null;
		}
		if (nativeUtils != null) {
			nativeUtils.stopSave(0);
			nativeUtils = null;
		}
	}
}
