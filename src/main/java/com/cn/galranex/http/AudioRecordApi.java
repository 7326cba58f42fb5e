/*
 * Records the microphone for Flutter over a method channel and reports each finished take back on
 * that channel. record toggles between start and stop, stopRecord only stops, setupRecord builds
 * the recorder ahead of time, and releaseRecord frees it and silences pending reports. A start
 * begins capture and hands a writer task to a pool. That task copies 48 kHz mono 16-bit PCM until
 * capture stops, then writes a WAV, measures it, zips it and posts recordStatus on the main
 * thread. All state is static and shared by the channel thread and the writer.
 */
package com.cn.galranex.http;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.cn.galranex.http.tools.ZipFolder;
import com.cn.galranex.utils.ActivityManagerUtil;
import com.cn.galranex.utils.HandlerUtil;
import com.cn.galranex.utils.LogUtil;
import com.cn.galranex.utils.PermissionUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AudioRecordApi extends Api {
    private static final String TAG = AudioRecordApi.class.getSimpleName() + ">>>";
    /**
     * 录音用到的类
     */
    private static AudioRecord mAudioRecord;
    /**
     * Read chunk: 320 bytes hold 160 mono 16-bit samples, about 3.3 ms of audio at 48000 Hz.
     */
    private static byte[] mAudioData;
    /**
     * Minimum buffer size that AudioRecord reports for this format. It sizes the recorder and also
     * the copy buffer in pcmToWave, so initData must have run first.
     */
    private static int mRecorderBufferSize;
    /**
     * Id from the latest record call; startAudio copies it for the take it starts.
     */
    private static String questionId;

    //路径
    private final static String DIR_PATH = Objects.requireNonNull(ActivityManagerUtil.getCurrentActivity().getExternalCacheDir()).getPath() + "/AudioRecord2/";
    private static ConcurrentLinkedQueue<byte[]> audioQueue = new ConcurrentLinkedQueue<>();
    /**
     * Two fixed worker threads with an unbounded queue, so extra writer tasks wait in the queue
     * instead of being rejected.
     */
    private static ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(
            2,
            2,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>()
    );
    /**
     * Channel of the latest onMethodCall; every report is sent on it, including reports from takes
     * started through an earlier call.
     */
    private static MethodChannel recordMethodChannel;
    private static boolean isRecordEnding = false;
    /** The writer task of the latest start; the next start waits for it to finish. */
    private static Future<?> mRecordTask;

    /**
     * Called from setupRecord and from startAudio when no usable recorder exists; it also replaces
     * the read buffer.
     */
    private static void initData() {

        mRecorderBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioData = new byte[320];

        // A recorder from an earlier setup gives back the microphone before it is replaced.
        if (mAudioRecord != null) {
            mAudioRecord.release();
        }
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, mSampleRateInHZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mRecorderBufferSize);
    }

    @Override
    public void onMethodCall(MethodChannel methodChannel, MethodCall call, MethodChannel.Result result) {
        recordMethodChannel = methodChannel;
        LogUtil.printALogI(TAG, "onMethodCall: " + call.method);
        LogUtil.printALogI(TAG, "当前Activity是:" + ActivityManagerUtil.getCurrentActivity().toString());
        if (call.method.equals("setupRecord")) {
            initData();
            LogUtil.printALogI(TAG, "FLUTTER_PLUGIN_RECORD 8888888888888888888888888");
            LogUtil.printALogI(TAG, "录音初始化状态 " + mAudioRecord.getState());
        } else if (call.method.equals("record")) {
            // 调起开始录音逻辑
            LogUtil.printALogI(TAG, "当前收到的录音参数" + call.arguments.toString());
            questionId = call.argument("questionId");
            // questionId is updated first; each session reports the id sent with the call that
            // started it.
            if (isRecording()) {
                stopAudio();
            } else {
                startAudio();
            }
            LogUtil.printALogI(TAG, "FLUTTER_PLUGIN_RECORD 9999999999999999999999999");
        } else if (call.method.equals("stopRecord")) {
            if (isRecording()) {
                Log.d(TAG, "onMethodCall: 翻页  结束录音");
                stopAudio();
            }
        } else if (call.method.equals("releaseRecord")) {
            // Set before releasing, so a writer still finishing drops its report instead of
            // posting one for a released session.
            isRelease = true;
            if (mAudioRecord != null) {
                // 当前录音器初始化状态 1为已初始化
                LogUtil.printALogI(TAG, "当前录音器初始化状态 " + mAudioRecord.getState());
                // Only an initialized recorder is released. Afterwards its state reads
                // uninitialized, which makes the next startAudio build a new one through initData.
                if (AudioRecord.STATE_INITIALIZED == mAudioRecord.getState()) {
                    LogUtil.printALogI(TAG, "录音器已经被释放掉了" + mAudioRecord.getRecordingState());
                    mAudioRecord.release();
                }
            }
        } else {
            result.notImplemented();
        }
    }

    /**
     * The writer loop runs while this is true, so stopping the recorder is what ends a take.
     */
    private static boolean isRecording() {
        if (mAudioRecord == null) {
            return false;
        } else {
            return mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        }
    }

    /**
     * Cleared by each start and set by releaseRecord. The writer checks it after zipping and in
     * its error path, so a release before either point skips the report.
     */
    private static boolean isRelease = false;

    /**
     * Every take reuses the same file names. Starting deletes and recreates record.pcm and
     * record.wav, so a take's files stay valid only until the next start.
     */
    private static void startAudio() {
        // The last session's writer still reads the recorder and the files made below until it
        // has reported, so a start that follows a stop at once waits for it.
        try {
            if (mRecordTask != null) {
                mRecordTask.get();
            }
        } catch (Exception e) {
            // A failure of the earlier task is only logged; the new take still starts.
            e.printStackTrace();
        }
        isRelease = false;
        // A recorder that is already capturing is left alone, and no second writer is started.
        if (isRecording()) {
            LogUtil.printALogI(TAG, "startAudio: 已开始");
            return;
        }
        // Covers the first start without setupRecord and a start after releaseRecord.
        if (mAudioRecord == null || mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            initData();
        }

        LogUtil.printALogI(TAG, "onClickStart>>>: " + "record");

        final File pcmFile = createFile("record" + ".pcm", true);
        // 录音保存为wav文件
        final File wavFile = createFile("record" + ".wav", true);
        String pcmPath = pcmFile.getAbsolutePath();
        final String sessionQuestionId = questionId;
        LogUtil.printALogI(TAG, "pcmPath onClickStart: " + pcmPath);
        // Capture must begin before the task is submitted. The writer checks isRecording first,
        // and if capture had not begun it would leave an empty file and stop at once.
        mAudioRecord.startRecording();
        //开始录音的同时，执行对录音文件写入的操作，这样就可以实现实时录音的功能了
        mRecordTask = mExecutor.submit(() -> {
                    FileOutputStream os = null;
                    try {
                        // 录音保存为pcm文件
                        os = new FileOutputStream(pcmFile.getAbsoluteFile());
                        while (isRecording()) {
                            // read blocks until data arrives. A zero or negative result, such as
                            // an error code, is skipped. After stop the call returns, so the loop
                            // condition is checked again.
                            int read = mAudioRecord.read(mAudioData, 0, mAudioData.length);
                            LogUtil.printALogI(TAG, "run: ------>" + read);
                            if (read > 0) {
                                os.write(mAudioData, 0, read);
                            }
                        }
                        // Closed before conversion so that pcmToWave reads every written byte.
                        os.close();
                        pcmToWave(pcmFile.getAbsolutePath(), wavFile.getAbsolutePath());


                        // 获取录音时长
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(wavFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        // Milliseconds become whole seconds by integer division: 2700 ms gives 2,
                        // and a take shorter than one second gives 0.
                        int duration = mediaPlayer.getDuration() / 1000;
                        mediaPlayer.release();
                        // Fixed name, so each take replaces the previous archive.
                        String path = DIR_PATH + "record.zip";

                        // 压缩zip
                        ZipFolder.execute(wavFile.getAbsolutePath(), path);
                        Log.d(TAG, "run: getAbsolutePath" + wavFile.getAbsolutePath());
                        // A release during conversion or zipping drops the report; the files are
                        // still left on disk.
                        if (isRelease){
                            return;
                        }
                        // Flutter channel calls must run on the platform main thread, so the
                        // report is posted there from the writer thread.
                        HandlerUtil.runOnUiThread(() -> {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("localUrl", wavFile.getAbsolutePath());
                            map.put("url", path);
                            map.put("duration", String.valueOf(duration));
                            // 生成结果
                            HashMap<String, Object> data = new HashMap<>();
                            // A finished take reports status stop. Its arguments hold the WAV path
                            // as localUrl, the zip path as url and the seconds as text, and
                            // questionId is the one that started the take.
                            data.put("status", "stop");
                            data.put("arguments", map);
                            data.put("questionId", sessionQuestionId);
                            recordMethodChannel.invokeMethod("recordStatus", data);
                        });


                    } catch (Exception e) {
                        // Any failure from opening the PCM file through zipping ends here,
                        // including the IOException that pcmToWave rethrows.
                        e.printStackTrace();
                        // Flutter is told that this session gave no recording, unless it was
                        // released.
                        if (!isRelease) {
                            HandlerUtil.runOnUiThread(() -> {
                                HashMap<String, Object> data = new HashMap<>();
                                data.put("status", "error");
                                data.put("questionId", sessionQuestionId);
                                recordMethodChannel.invokeMethod("recordStatus", data);
                            });
                        }
                    }
                }
        );
    }

    /**
     * 停止录音
     */
    private static void stopAudio() {
        // Called only after isRecording was true, so the recorder exists. It only stops capture:
        // the writer finishes the files and reports later, so this returns before the take is
        // ready.
        mAudioRecord.stop();
    }


    /**
     * Used by initData and for the WAV header. A different rate changes the header's rate and byte
     * rate, while block align stays fixed at 2.
     */
    private static int mSampleRateInHZ = 48000;
    /**
     * 将pcm格式文件转换成wav格式
     *
     * @param pcmFile pcm路径
     * @param wavFile wav路径
     */
    private static void pcmToWave(String pcmFile, String wavFile) throws IOException {
        long totalAudioLen;
        long totalDataLen;
        long longSampleRate = mSampleRateInHZ;
        int channels = 1;
        // Bytes per second: 16 bits × 48000 samples × 1 channel / 8 = 96000.
        long byteRate = 16 * mSampleRateInHZ * channels / 8;
        int bufferSize = mRecorderBufferSize;
        byte[] data = new byte[bufferSize];
        try {
            FileInputStream in = new FileInputStream(pcmFile);
            FileOutputStream out = new FileOutputStream(wavFile);
            // The header needs the final sizes before any data, so the PCM file's length is read
            // before copying.
            totalAudioLen = in.getChannel().size();
            // The RIFF size counts everything after its own first 8 bytes: 36 more header bytes
            // plus the data. For example, 96000 bytes of audio give 96036.
            totalDataLen = totalAudioLen + 36;
            writeWaveFileHeader(out, totalAudioLen, totalDataLen,
                    longSampleRate, channels, byteRate);
            int len;
            // Copies in chunks of the recorder's minimum buffer size until end of file.
            while ((len = in.read(data)) != -1) {
                out.write(data, 0, len);
            }
            LogUtil.printALogI(TAG, "pcmToWave: " + wavFile);
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so that the writer's catch reports an error for this take.
            throw e;
        }
    }

    /**
     * Returns a file only when one was created here, which needs write permission from
     * PermissionUtil. Missing permission, an IOException, or a file that still exists gives null;
     * a file still exists when it was not deleted or forceFlag is false. DIR_PATH is fixed when
     * the class loads, from the external cache directory of the activity current then.
     */
    private static File createFile(String fileName, boolean forceFlag) {

        LogUtil.printALogI(TAG, "createFile: " + DIR_PATH);
        File path = new File(DIR_PATH);
        if (!path.exists()) {
            // Creates every missing level of the cache subfolder.
            path.mkdirs();
        }
        String filePath = DIR_PATH + fileName;
        File file = new File(filePath);
        if (file.exists() && forceFlag) {
            LogUtil.printALogI(TAG, "createFile: 文件删除" + filePath);
            boolean isSuccess = file.delete();
            if (isSuccess) {
                LogUtil.printALogI(TAG, "createFile: 文件删除成功！");
            } else {
                LogUtil.printALogI(TAG, "createFile: 文件删除失败！");
            }

        }
        if (!file.exists()) {
            try {
                if (PermissionUtil.isHasSDCardWritePermission(ActivityManagerUtil.getCurrentActivity())) {
                    LogUtil.printALogI(TAG, "createFile: 拥有读写权限>>>>");
                    file.createNewFile();
                    return file;
                } else {
                    LogUtil.printALogI(TAG, "createFile: 没有读写权限>>>>");
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

        /**
         * Writes the standard 44-byte RIFF/WAVE header for uncompressed PCM. Multi-byte fields are
         * little-endian: the lowest byte comes first, taken by shifting 0, 8, 16 and 24 bits and
         * masking with 0xff.
         */
        private static void writeWaveFileHeader(FileOutputStream out, long
                totalAudioLen, long totalDataLen, long longSampleRate, int channels, long
                                                        byteRate) throws IOException {
            byte[] header = new byte[44];
            header[0] = 'R'; // RIFF
            header[1] = 'I';
            header[2] = 'F';
            header[3] = 'F';
            header[4] = (byte) (totalDataLen & 0xff); //数据大小
            header[5] = (byte) ((totalDataLen >> 8) & 0xff);
            header[6] = (byte) ((totalDataLen >> 16) & 0xff);
            header[7] = (byte) ((totalDataLen >> 24) & 0xff);
            header[8] = 'W';//WAVE
            header[9] = 'A';
            header[10] = 'V';
            header[11] = 'E';
            //FMT Chunk
            header[12] = 'f'; // 'fmt '
            header[13] = 'm';
            header[14] = 't';
            header[15] = ' ';
            header[16] = 16; // 4 bytes: size of 'fmt ' chunk
            header[17] = 0;
            header[18] = 0;
            header[19] = 0;
            header[20] = 1; // format = 1   编码方式为 1 : WAVE_FORMAT_PCM
            header[21] = 0;
            header[22] = (byte) channels;//通道数  2byte 通道数 1
            header[23] = 0;
            // 48000 is 0x0000BB80, so bytes 24 to 27 are 0x80, 0xBB, 0x00, 0x00.
            header[24] = (byte) (longSampleRate & 0xff);
            header[25] = (byte) ((longSampleRate >> 8) & 0xff);
            header[26] = (byte) ((longSampleRate >> 16) & 0xff);
            header[27] = (byte) ((longSampleRate >> 24) & 0xff);

            // 96000 is 0x00017700, written as 0x00, 0x77, 0x01, 0x00.
            header[28] = (byte) (byteRate & 0xff);   // SamplesPerSec * BlockAlign 数据传输速率
            header[29] = (byte) ((byteRate >> 8) & 0xff);
            header[30] = (byte) ((byteRate >> 16) & 0xff);
            header[31] = (byte) ((byteRate >> 24) & 0xff);
            // Block align is channels × 2 bytes per sample. Fixed at 2 here, and with 16 bits
            // below, these values match only 16-bit mono.
            header[32] = 2;  // block align  一个样本所需字节数  2
            header[33] = 0;
            header[34] = 16;  //bits per sample   位深度
            header[35] = 0;
            header[36] = 'd';//data
            header[37] = 'a';
            header[38] = 't';
            header[39] = 'a';
            // The data chunk size is the PCM length alone, while bytes 4 to 7 held that length
            // plus 36.
            header[40] = (byte) (totalAudioLen & 0xff);  // 声音数据大小
            header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
            header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
            header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
            out.write(header, 0, 44);
        }
    }
