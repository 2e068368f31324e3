/*
 * Runs a segmented video job as a foreground service. onStartCommand reads a ReverseParam from the
 * start intent, and startReverse cuts its duration into segments of about 3000 units each. A
 * worker thread processes each segment with ReverseUtils.startProc, reverses the order of the
 * segment files and joins them with VideoMerger. The outcome goes out as a broadcast on ACTION
 * whose "state" extra holds a STATE_ code, and then the service stops itself. The fields running,
 * finished, intent and procResult are shared by the service callbacks, the worker thread and the
 * handler.
 */
package com.dorvaTro.mediautils.video;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cyvirix.mediautils.video.jninative.ReverseParam;
import org.cyvirix.mediautils.video.jninative.ReverseUtils;
import org.nordavia.lib.util.LogUtils;
import org.bridazo.musicvideo.slideshowtemp.R;

public class ReverseService extends Service {
    /**
     * Counts start commands that arrive with a null intent; when it reaches 4, onStartCommand
     * gives up with a stopped broadcast.
     */
    int startCommandRetries = 0;
    /**
     * Parameters of the current job, from the "param" extra; startReverse overwrites its time,
     * path and duration fields for each segment, so after a run it holds the last segment's
     * values, not the request.
     */
    ReverseParam param = null;
    /**
     * Values carried in the "state" extra of the ACTION broadcast, for receivers to compare
     * against.
     */
    public static int STATE_FINISHED = 1;
    public static String ACTION = "org.cynefen.mediautils.video.reverseservice";
    public static int STATE_STOPPED = 2;
    public static int STATE_CANCELLED = 3;
    public static int STATE_UNSUPPORTED_FORMAT = 5;
    public static int STATE_FAILED = 6;
    public static int STATE_DESTROYED = 7;
    /**
     * Broadcast intent shared by every result path; a fresh one is made for each start command,
     * and one is created on demand if a result is sent before any command arrived.
     */
    Intent intent;
    /**
     * Set once a terminal broadcast has gone out, so onDestroy does not also send STATE_DESTROYED.
     */
    boolean finished = false;
    /**
     * Bound to the looper of the thread that constructs the service; the worker posts its result
     * here so the broadcast and stopSelf run on that thread.
     */
    Handler handler = new Handler();
    ReverseUtils utils = null;
    /**
     * Code from the most recent startProc call; -111 means no segment has run, which ends in the
     * stopped broadcast.
     */
    private int procResult = -111;
    /**
     * True while a job may go on; the worker checks it before each segment and before merging, and
     * onDestroy clears it so the worker returns early.
     */
    boolean running = false;


    /**
     * Each of the five broadcast methods posts to the handler, so it can be called from any
     * thread; it attaches its STATE_ code, sends the broadcast, marks the job finished and stops
     * the service.
     */
    private void broadcastCancelled() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (intent == null)
                    intent = new Intent(ReverseService.ACTION);

                if (intent != null) {
                    intent.putExtra("state", ReverseService.STATE_CANCELLED);
                    sendBroadcast(intent);
                    finished = true;
                    stopSelf();
                }
            }
        });
    }

    private void broadcastFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (intent == null)
                    intent = new Intent(ReverseService.ACTION);

                if (intent != null) {
                    intent.putExtra("state", ReverseService.STATE_FAILED);
                    sendBroadcast(intent);
                    finished = true;
                    stopSelf();
                }
            }
        });
    }

    private void broadcastUnsupportedFormat() {
        android.util.Log.i("ReverseService", "-----------onMyRecorderNotSupportVideoFormat---------------");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (intent == null)
                    intent = new Intent(ReverseService.ACTION);

                if (intent != null) {
                    intent.putExtra("state", ReverseService.STATE_UNSUPPORTED_FORMAT);
                    sendBroadcast(intent);
                    finished = true;
                    stopSelf();
                }
            }
        });
    }


    private void broadcastFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (intent == null)
                    intent = new Intent(ReverseService.ACTION);

                if (intent != null) {
                    Log.e("ReverseService", "Save video onProcFinish !!!");
                    intent.putExtra("state", ReverseService.STATE_FINISHED);
                    sendBroadcast(intent);
                    finished = true;
                    stopSelf();
                }
            }
        });
    }


    private void broadcastStopped() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (intent == null)
                    intent = new Intent(ReverseService.ACTION);

                if (intent != null) {
                    Log.e("ReverseService", "Save video onProcStop !!!");
                    intent.putExtra("state", ReverseService.STATE_STOPPED);
                    sendBroadcast(intent);
                    finished = true;
                    stopSelf();
                }
            }
        });
    }

    /**
     * Index of the segment being processed, written on the worker thread just before each
     * startProc call.
     */
    private int currentIndex;

    /**
     * The null check reads the field param while the work uses the argument; onStartCommand passes
     * the field itself, so both are the same object.
     */
    private void startReverse(final ReverseParam reverseParam) {
        if (param != null) {
            procResult = -111;
            // Whole 3000-unit blocks, plus one more when the remainder exceeds 1500 or there is no
            // whole block: duration 7000 gives 2 (the remainder 1000 joins the last segment), 8000
            // gives 3, 1000 gives 1, and 0 gives 0, which leaves procResult at -111.
            int segmentCount = (reverseParam.duration / 3000);
            int remaining = reverseParam.duration % 3000;
            if (remaining > 0 && (remaining > 1500 || segmentCount == 0)) {
                segmentCount = segmentCount + 1;
            }
            utils = new ReverseUtils(new ReverseUtils.ReverseListener() {

            });
            // If initConfig fails, no thread is started and only a stopped result is broadcast.
            if (utils.initConfig(ReverseService.this.getApplicationContext())) {
                final int finalSegmentCount = segmentCount;
                final ReverseUtils finalUtils = utils;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The request's start, end and output path are copied first, because the
                        // loop overwrites those fields in reverseParam for every segment.
                        int start = reverseParam.startTime;
                        int end = reverseParam.endTime;
                        String m_outputVideoPath = reverseParam.outputPath;

                        List<String> outpaths = new ArrayList<String>();
                        for (int i = 0; i < finalSegmentCount; i++) {

                            if (!running) {
                                return;
                            }
                            // Segment i spans start+3000·i to start+3000·(i+1), and the last one
                            // always runs to end; with start 0 and end 7000 over 2 segments that
                            // is [0,3000] and [3000,7000].
                            reverseParam.startTime = (i * 3000 + start);
                            if (i == finalSegmentCount - 1) {
                                reverseParam.endTime = (end);
                            } else {
                                reverseParam.endTime = (i * 3000 + start + 3000);
                            }
                            if (reverseParam.endTime > end) {
                                reverseParam.endTime = (end);
                            }

                            // A single segment is written straight to the requested path;
                            // otherwise the index and ".mp4" are appended, so out.mp4 becomes
                            // out.mp40.mp4, out.mp41.mp4 and so on.
                            if (finalSegmentCount == 1) {
                                reverseParam.outputPath = (m_outputVideoPath);
                            } else {
                                reverseParam.outputPath = (m_outputVideoPath + i + ".mp4");
                            }

                            String path = reverseParam.outputPath;
                            File file = new File(path);
                            // Any earlier file at the segment path is removed before processing
                            // writes there.
                            if (file.exists()) {
                                file.delete();
                            }

                            outpaths.add(reverseParam.outputPath);

                            // duration is rewritten to the segment's own length before each
                            // startProc call.
                            reverseParam.duration = (reverseParam.endTime - reverseParam.startTime);
                            reverseParam.enabled = (true);

                            currentIndex = i;
                            // Runs synchronously on this worker thread; each call overwrites
                            // procResult, so only the last segment's code decides the reported
                            // state.
                            procResult = finalUtils.startProc(reverseParam);
                        }
                        // If onDestroy cleared running mid-run, the worker returns without
                        // merging, deleting segment files or broadcasting; onDestroy has already
                        // sent STATE_DESTROYED.
                        if (!running) {
                            return;
                        }
                        // The segment files are merged in reverse order, last segment first.
                        Collections.reverse(outpaths);

                        // With one segment concatVideos returns at once, since that file already
                        // is the output; the return value is not checked here.
                        VideoMerger.concatVideos(outpaths, m_outputVideoPath);


                        // Segment files are deleted only when there were several; a lone segment
                        // is the output file itself.
                        if (outpaths.size() > 1) {
                            for (String s : outpaths) {
                                File file = new File(s);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }

                        // The outcome is handled on the handler's thread; the inner post runs on a
                        // later pass of its queue, after the outer runnable has already cleared
                        // running.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // result codes returned by startProc
                                        if (procResult == 0) {
                                            broadcastFinished();
                                        } else if (procResult == 254) {
                                            broadcastCancelled();
                                        } else if (procResult == 253) {
                                            broadcastFailed();
                                        } else if (procResult == 252) {
                                            broadcastUnsupportedFormat();
                                        } else {
                                            // Any other code, including the -111 left when no
                                            // segment ran, is reported as stopped.
                                            broadcastStopped();
                                        }
                                        running =false;
                                        LogUtils.log("SlideShow", String.valueOf(procResult));
                                    }
                                });
                                running = false;
                                LogUtils.log("SlideShow", String.valueOf(procResult));
                            }
                        });
                    }
                }).start();
            } else {
                broadcastStopped();
            }
        } else {
            broadcastStopped();
        }

    }

    public ReverseService() {
        // Create handler for the UI thread
        handler = new Handler();
    }

    /**
     * Binder with no members, so binding gives a client a connection but no calls into the
     * service.
     */
    public class LocalBinder extends Binder {

    }


    @Override
    public IBinder onBind(Intent bindIntent) {
        // A new binder object is returned for each bind.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        // startForeground is called on creation, before any job starts.
        super.onCreate();
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A foreground notification needs a channel and a small icon; this is the "save"
            // channel MVConvertService posts to as well.
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("save",
                    getString(R.string.video_saveing), NotificationManager.IMPORTANCE_LOW));
            notification = new Notification.Builder(this, "save")
                    .setSmallIcon(R.drawable.ic_notification).build();
        } else {
            notification = new Notification();
        }
        // Ongoing, no-clear and foreground flags keep the notification pinned while the service
        // runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // From API 33 the foreground service type is passed explicitly; both branches use
        // notification id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startForeground(1, notification,  ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(1,  notification);
        }



    }

    @Override
    public void onDestroy() {
        android.util.Log.i("ReverseService", "-----------MVConvertService-onDestroy--------------");
        // Asks the processing to stop, then clears running so the worker skips any remaining
        // segments and the merge.
        if (utils != null) {
            utils.stopProc(0);
        }
        running = false;
        stopForeground(true);
        // If no result broadcast has marked the job finished, receivers get STATE_DESTROYED so an
        // interrupted job still reports an end state.
        if (!finished) {
            if (intent == null)
                intent = new Intent(ReverseService.ACTION);

            intent.putExtra("state", ReverseService.STATE_DESTROYED);
            sendBroadcast(intent);
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // The first three null intents return START_REDELIVER_INTENT; on the fourth
        // (startCommandRetries == 4) the service broadcasts STATE_STOPPED and stops.
        if (startIntent == null) {
            startCommandRetries++;
            android.util.Log.e("Service", "onStartCommand intent is null !!!!!!!!!!!!!!");
            if (startCommandRetries < 4) {
                super.onStartCommand(startIntent, flags, startId);
                return Service.START_REDELIVER_INTENT;
            } else {
                Intent theIntent = new Intent(ReverseService.ACTION);
                theIntent.putExtra("state", ReverseService.STATE_STOPPED);
                sendBroadcast(theIntent);
                finished = true;
                stopSelf();
                return Service.START_STICKY;
            }
        }
        // running is set before startReverse because the worker returns at once while it is false;
        // finished is reset so a new job can still report STATE_DESTROYED.
        running = true;
        Log.e("ReverseService", "onStartCommand intent is not null !!!!!!!!!!!!!!");
        finished = false;
        intent = new Intent(ReverseService.ACTION);
        // A missing "param" extra leads to an immediate stopped broadcast, sent directly rather
        // than through the handler.
        param = (ReverseParam) startIntent.getParcelableExtra("param");
        if (param == null) {
            intent.putExtra("state", ReverseService.STATE_STOPPED);
            sendBroadcast(intent);
            finished = true;
            stopSelf();
        } else {
            startReverse(param);
        }
        super.onStartCommand(startIntent, flags, startId);
        // START_NOT_STICKY means the system does not recreate the service for this job after
        // killing it.
        return Service.START_NOT_STICKY;
    }

}
