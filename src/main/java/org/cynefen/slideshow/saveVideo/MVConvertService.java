/*
 * Runs one video or audio save job as a foreground service and reports its state through
 * broadcasts. onStartCommand posts a foreground notification and then starts a HandlerThread; that
 * thread's looper callback reads the VideoConvertParam extra and calls startConversion, which
 * picks one of four converters by param.volume. Each converter's listener calls publishProgress or
 * one of the send* methods, and these broadcast a state code on ACTION_CONVERT_STATE, set finished
 * and stop the service. onDestroy broadcasts STATE_STOPPED when no final state was sent, cancels
 * any converter that is still set on the worker thread, and ends the process.
 */
package org.cynefen.slideshow.saveVideo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import app.audio.convert.AudioTranscoder;
import app.audio.transcode.VideoExporter;
import media.engine.video.render.core.task.MaskUtils;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.bridazo.musicvideo.slideshowtemp.R;

public class MVConvertService extends Service {

    /**
     * Counts starts that arrive with a null intent. Being static, it is shared by every instance
     * in the process and is never reset here, so only three redeliveries are requested in total.
     */
    static int startRetryCount = 0;

    /**
     * Set on the worker thread from the "param" extra. Its volume field selects the converter, and
     * its width and height seed the output size.
     */
    VideoConvertParam param = null;

    /**
     * Only the converter matching param.volume is created. Several listeners null their converter
     * after releasing it, and onDestroy cancels whichever one is still non-null.
     */
    VideoSaver frameConverter = null;
    AudioTranscoder audioConverter = null;
    MaskUtils videoRenderer = null;
    VideoExporter slideshowRenderer = null;
    /**
     * Passed to the mode 3 and default renderers as their start step, and reset to 0 on each start
     * and in onDestroy.
     */
    int startStep = 0;
    /**
     * Holds the last clamped percent from the mode 3 and default listeners, so a repeated value is
     * not reported again.
     */
    int lastPercent = 0;
    /**
     * Set once a final state has been broadcast; onDestroy sends STATE_STOPPED only while this is
     * false.
     */
    boolean finished = false;

    /**
     * Created along with the service, so it posts to the looper of the thread that constructs the
     * service. Every send* method runs its broadcast and stopSelf there rather than on the
     * converter's callback thread.
     */
    Handler handler = new Handler();
    /**
     * Holds the previous process-wide handler. It is captured again in onStartCommand and restored
     * when the worker thread crashes or the service is destroyed.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();


    /**
     * One intent is reused for every broadcast, so a state broadcast still carries the last "step"
     * extra that publishProgress put.
     */
    Intent statusIntent = null;

    int width = 0;
    int height = 0;
    /**
     * Width divided by height of the input, computed before conversion starts.
     */
    float scale = 1.0f;

    /**
     * Fits the longer side into a size tier, derives the other side from scale, then rounds both
     * down to even numbers. For example, 1080x1920 gives scale 0.5625 and tier 1280; 1280 / 0.5625
     * = 2275 exceeds 1280, so width = 720 and height = 1280. A 1920x1080 input gives 720, so width
     * = 1280 and height = 720. When the longer side is 640 or less, the tier stays 0 and both
     * sides become 0.
     */
    private void adjustOutputSize() {
        int maxSize = width;
        if(maxSize<height){
            maxSize = height;
        }
        int partSize = 0;
        // The tests are strictly greater, so a longer side of exactly 1920 falls to the 1280 tier.
        if(maxSize>1920){
            partSize = 1920;
        }else if(maxSize>1280){
            partSize = 1280;
        }
        else if(maxSize > 720) {
            partSize = 720;
        }
        else if(maxSize > 640) {
            partSize = 640;
        }
        // partSize / scale is the other side that the tier implies when the tier is the width. If
        // it exceeds the tier, the tier becomes the height instead.
        int nextWidth = (int)(1.0f * partSize / scale);
        if(nextWidth> partSize){
            width = (int)(partSize*scale);
            height = partSize;
        }
        else {
            width = partSize;
            height = nextWidth;
        }

        // An odd dimension drops by one, so 721 becomes 720.
        if(height%2==1){
            height-=1;
        }
        if(width%2 ==1){
            width-=1;
        }
    }


    /* ------------------------- State handlers ------------------------- */

    private void sendCanceled() {
        // Posting moves the broadcast and stopSelf onto handler's thread. finished is set before
        // stopSelf so that onDestroy does not add STATE_STOPPED.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if(statusIntent== null){
                    statusIntent = new Intent(ACTION_CONVERT_STATE);
                }
                if (statusIntent != null) {
                    statusIntent.putExtra("state",STATE_CANCELED);
                    sendBroadcast(statusIntent);
                    cleanup();
                    finished = true;
                    stopSelf();
                }
            }
        });
    }

    /**
     * Follows the same sequence as sendCanceled but with STATE_ERROR.
     */
    private void sendError() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if(statusIntent== null){
                    statusIntent = new Intent(ACTION_CONVERT_STATE);
                }
                if (statusIntent != null) {
                    statusIntent.putExtra("state", STATE_ERROR);
                    sendBroadcast(statusIntent);
                    cleanup();

                    finished = true;
                    stopSelf();
                }

            }
        });
    }

    /**
     * Follows the same sequence with STATE_SUCCESS.
     */
    private void sendSuccess() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if(statusIntent== null){
                    statusIntent = new Intent(ACTION_CONVERT_STATE);
                }
                if (statusIntent != null) {
                    statusIntent.putExtra("state",STATE_SUCCESS);
                    sendBroadcast(statusIntent);
                    cleanup();
                    finished = true;
                    stopSelf();
                }

            }
        });
    }

    /**
     * Follows the same sequence with STATE_FAILED, the most common final state in startConversion.
     */
    private void sendFailure() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if(statusIntent== null){
                    statusIntent = new Intent(ACTION_CONVERT_STATE);
                }
                if (statusIntent != null) {

                    statusIntent.putExtra("state", STATE_FAILED);
                    sendBroadcast(statusIntent);
                    cleanup();

                    finished = true;
                    stopSelf();
                }
            }
        });
    }

    int lastReportedStep = -1;
    /**
     * Broadcasts only when percent exceeds every value this instance sent before, so reports never
     * repeat or go backwards. lastReportedStep is not reset between starts. This calls
     * sendBroadcast directly on the caller's thread rather than posting to handler.
     */
    private void publishProgress(final int percent) {
        if (percent > lastReportedStep) {
            lastReportedStep = percent;
            if(statusIntent== null){
                statusIntent = new Intent(ACTION_CONVERT_STATE);
            }
            if (statusIntent != null) {
                statusIntent.putExtra("step", percent);
                statusIntent.putExtra("state", STATE_PROGRESS);
                sendBroadcast(statusIntent);
            }
        }
    }

    /**
     * Called on the worker thread once its looper is ready. A volume of 0 uses VideoSaver, 1 and 2
     * use AudioTranscoder, 3 uses MaskUtils, and any other value uses VideoExporter.
     */
    private void startConversion() {
        if(param.volume == 0) {
            frameConverter  = new VideoSaver(getApplicationContext(), param);
            frameConverter.setListener(new VideoSaver.SaveListener() {
                @Override
                public void onProgress(float progress) {
                    publishProgress((int) (progress * 100));
                }

                @Override
                public void onFinished(int result) {
                    sendSuccess();
                }

                @Override
                public void onError(int error) {
                    sendFailure();
                }
            });

            // A result of -1 from start2 is reported as failure at once; any other result leaves
            // the final state to the listener.
            int result = frameConverter.start2();
            if(result == -1){
                sendFailure();
            }

        }
        else if(param.volume == 1 || param.volume ==2){
            // The output is WAV unless param.isMirror selects MP3.
            AudioTranscoder.OutputFormat audioOutputFormat = AudioTranscoder.OutputFormat.OUT_PUT_WAV;
            if(param.isMirror){
                audioOutputFormat = AudioTranscoder.OutputFormat.OUT_PUT_MP3;
            }
            audioConverter = new AudioTranscoder(param.watermarkText, param.inputPath,
                    audioOutputFormat, param.hasAudio, param.backgroundType, param.musicVolume);
            audioConverter.setContext(getApplicationContext());
            audioConverter.setListener(new AudioTranscoder.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    publishProgress((int) (progress * 100));
                }

                @Override
                public void onFailed() {
                    sendFailure();
                }

                @Override
                public void onPrepareError() {
                    // A prepare error in mode 1 is reported as an error, in mode 2 as a cancel.
                    if(param.volume ==1)
                        sendError();
                    else{
                        sendCanceled();
                    }
                }

                @Override
                public void onNoAudioTrack() {
                    sendError();
                }

                @Override
                public void onFinish() {
                    sendSuccess();
                }
            });

            // prepare must succeed before start is called; a false result ends the run as
            // STATE_CANCELED.
            boolean handling = audioConverter.prepare();

            if (handling) {
                // start blocks until the conversion ends, so it runs on its own thread; the
                // converter is released there and nulled before a false result is reported as
                // failure.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(audioConverter != null){
                            // This is a local result of start. A true value sends nothing here and
                            // leaves the final state to the listener.
                            boolean finished = audioConverter.start();
                            if (audioConverter != null) {
                                audioConverter.release();
                            }
                            audioConverter = null;
                            if (!finished) {
                                sendFailure();

                            }
                        }
                    }
                }).start();
            } else {
                sendCanceled();
            }
        }
        else if(param.volume==3){
            videoRenderer = new MaskUtils(getApplicationContext(), param);
            videoRenderer.setStartStep(startStep);
            videoRenderer.setListener(new MaskUtils.RenderListener() {

                @Override
                public void onProgress(float progress) {
                    // Clamped to 0..99, so progress 1.0 gives 100 and is reported as 99, and
                    // completion is signalled only by a state. Equal values are skipped here, and
                    // lower values are skipped by publishProgress.
                    int tmp = (int) (progress * 100);
                    if(tmp<0){
                        tmp = 0;
                    }
                    if(tmp >=100){
                        tmp = 99;
                    }

                    if(tmp!=lastPercent) {
                        lastPercent = tmp;
                        publishProgress(lastPercent);
                    }
                }


                @Override
                public void onFailure() {
                    sendFailure();
                }


                @Override
                public void onError() {
                    if (videoRenderer != null) {
                        videoRenderer.release();
                        videoRenderer = null;
                    }
                    sendError();


                }

                @Override
                public void onCancelled() {
                    if (videoRenderer != null) {
                        videoRenderer.release();
                        videoRenderer = null;
                    }
                    sendFailure();


                }

                @Override
                public void onKilled() {
                    if (videoRenderer != null) {
                        videoRenderer.release();
                        videoRenderer = null;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(statusIntent== null){
                                statusIntent = new Intent(ACTION_CONVERT_STATE);
                            }
                            statusIntent.putExtra("state",STATE_KILLED);
                            sendBroadcast(statusIntent);
                            cleanup();
                            stopSelf();
                            Process.killProcess(Process.myPid());
                        }
                    });
                }

                @Override
                public void onFinished() {
                    if (videoRenderer != null) {
                        videoRenderer.release();
                        videoRenderer = null;
                    }

                    sendSuccess();

                }
            });
            // isReady is checked before start; a renderer that is not ready ends the run as
            // STATE_FAILED.
            if (videoRenderer.isReady()) {
                if (videoRenderer != null) {
                    videoRenderer.start();
                }
            } else {
                sendFailure();
            }
        }
        else{
            slideshowRenderer = new VideoExporter(getApplicationContext(), param);
            slideshowRenderer.setStartStep(startStep);
            slideshowRenderer.setExportListener(new VideoExporter.ExportListener() {

                @Override
                public void onProgress(float progress) {
                    // Uses the same 0..99 clamp and repeat check as the mode 3 listener.
                    int tmp = (int) (progress * 100);
                    if(tmp<0){
                        tmp = 0;
                    }
                    if(tmp >=100){
                        tmp = 99;
                    }

                    if(tmp!=lastPercent) {
                        lastPercent = tmp;
                        publishProgress(lastPercent);
                    }
                }

                @Override
                public void onFailed() {
                    // adjustOutputSize recomputes width and height from scale before the failure
                    // is sent.
                    adjustOutputSize();
                    sendFailure();

                }

                @Override
                public void onAborted() {
                    if (slideshowRenderer != null) {
                        slideshowRenderer.cleanup();
                        slideshowRenderer = null;
                    }

                    sendFailure();

                }

                @Override
                public void onAudioMixed() {
                    if (slideshowRenderer != null) {
                        slideshowRenderer.cleanup();
                        slideshowRenderer = null;
                    }
                    sendSuccess();

                }


            });
            if (slideshowRenderer != null) {

                slideshowRenderer.start();

            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }

    /* ------------------------- Lifecycle ------------------------- */

    public static String CHANNEL_ID = "save";

    /**
     * The action of every status broadcast. Receivers read "state" and, for progress, "step".
     */
    public static String ACTION_CONVERT_STATE = "org.cynefen.slideshow.convertservice";


    /**
     * State codes carried in the "state" extra.
     */
    public static int STATE_PROGRESS = 0;
    public static int STATE_SUCCESS = 1;
    public static int STATE_FAILED = 2;
    public static int STATE_KILLED = 3;
    public static int STATE_ABORTED = 4;
    public static int STATE_ERROR = 5;
    public static int STATE_CANCELED = 6;
    public static int STATE_STOPPED = 7;


    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            // The channel the notification posts to must exist first.
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.video_saveing), NotificationManager.IMPORTANCE_LOW));
            Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);
            builder.setSmallIcon(R.drawable.ic_notification); // small icon for notification
            notification = builder.build();
        }
        else{
            notification = new Notification();
        }
        // This assignment replaces any flags the builder set before further bits are added.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        notification.flags |= 32;

        notification.flags |= 64;

        // From API 33, the media playback foreground service type is passed; earlier levels use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {

            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(1, notification);
        }

    }

    /**
     * The worker thread for the conversion. It is created on the first start that has an intent
     * and cleared in onDestroy.
     */
    private HandlerThread handlerThread;

    @Override
    public void onDestroy() {
        // STATE_STOPPED is broadcast only if no final state was sent, so a stop from outside still
        // reaches the receivers.
        stopForeground(true);
        startStep = 0;
        if(statusIntent== null){
            statusIntent = new Intent(ACTION_CONVERT_STATE);
        }
        if(!finished){
            if(statusIntent== null){
                statusIntent = new Intent(ACTION_CONVERT_STATE);
            }
            statusIntent.putExtra("state", STATE_STOPPED);
            sendBroadcast(statusIntent);
        }

        if (handlerThread != null) {
            Looper looper = handlerThread.getLooper();
            if(looper!=null) {
                Handler handler = new Handler(looper);
                // Cancellation is posted to the worker looper so it runs on the thread that
                // started the converter. quitSafely below still handles messages already due,
                // including this one.
                handler.post(() -> {
                    if(frameConverter!=null){
                        frameConverter.cancel();
                        frameConverter = null;
                    }
                    if (audioConverter != null) {
                        audioConverter.stop();
                        audioConverter.release();
                        audioConverter = null;
                    }
                    if(videoRenderer != null){
                        videoRenderer.cancel();
                        videoRenderer.release();
                    }

                    if (slideshowRenderer != null) {
                        slideshowRenderer.cancel();
                        slideshowRenderer.cleanup();
                    }

                });
            }

            // The earlier process handler is restored before the worker thread is stopped.
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            handlerThread.quitSafely();
            handlerThread = null;
        }
        stopForeground(true);
        super.onDestroy();
         // The process is ended once the service has finished being destroyed.
         Process.killProcess(Process.myPid());
    }

    private void cleanup() {

    }

    @Override
    public void onLowMemory() {
        Log.e("SlideShow", "onLowMemory !!!!!!");
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Notification notification;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);
            builder.setSmallIcon(R.drawable.ic_notification);
            notification = builder.build();
        }
        else{
            notification = new Notification();
        }
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        notification.flags |= 32;

        notification.flags |= 64;


        if (Build.VERSION.SDK_INT >= 33) {

            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(1, notification);
        }
        // A null intent is answered with START_REDELIVER_INTENT for the first three tries counted
        // by startRetryCount. The fourth try broadcasts STATE_FAILED and stops the service.
        if(intent== null){
            startRetryCount +=1;
            Log.e("Service", "onStartCommand intent is null !!!!!!!!!!!!!!");
            if(startRetryCount<4){
                super.onStartCommand(intent, flags, startId);
                return START_REDELIVER_INTENT;
            }
            else{
                Intent intent1 = new Intent(ACTION_CONVERT_STATE);
                intent1.putExtra("state", STATE_FAILED);
                sendBroadcast(intent1);
                cleanup();
                finished = true;
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        // State for a new run is reset here even when the worker thread already exists.
        finished =false;
        statusIntent= new Intent(ACTION_CONVERT_STATE);
        startStep = 0;
        // Only a start with no existing worker creates a thread. While the worker exists, later
        // starts launch no new conversion.
        if(handlerThread == null) {
            handlerThread = new HandlerThread("deal") {

                @Override
                protected void onLooperPrepared() {
                    // The class loader must be set before getParcelableExtra so that the
                    // VideoConvertParam can be rebuilt from the extras.
                    intent.setExtrasClassLoader(VideoConvertParam.class.getClassLoader());
                    param = intent.getParcelableExtra("param");
                    width = param.width;
                    height = param.height;
                    // scale is fixed here from the input size and is later read by
                    // adjustOutputSize; for example, 1920x1080 gives about 1.78.
                    scale = width * 1.0f / height;
                    startConversion();
                }
            };
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // An uncaught exception on the worker thread becomes a failure broadcast instead of
            // reaching the previous handler. Exceptions from other threads are passed on.
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
                if(handlerThread == thread) {

                    sendFailure();
                    Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
                }else{
                    if(defaultHandler != null) {
                        defaultHandler.uncaughtException(thread, ex);
                    }
                }
            });

            handlerThread.start();
        }
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

}
