/*
 * Runs the music picker screen: one tab per category, each with a track list, plus a looping
 * preview player with a clip range and a keyword search over every loaded track. When the view is
 * created, a background MediaStore query builds a local category first; only after that does a
 * Retrofit request append the sorted online categories, and then the tabs and pages are built.
 * Tapping a track either starts a download into the music cache directory or, once isSelected
 * holds, previews it and opens the clip panel. The clip panel's startRatio and endRatio are shared
 * by the progress updater, the seek bar and useMusic. useMusic posts a MusicEvent on EventBus with
 * the chosen range and finishes the activity, while download callbacks and EventBus events refresh
 * the visible rows.
 */
package com.prirara.video.editor.effect.ui.music;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.cache.DiskCache;
import app.util.ThreadPool;
import app.download.task.DownloadManager;
import app.download.task.ResultListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.cut.utils.PreferenceUtils;
import com.prirara.video.editor.effect.ui.music.model.MusicCategory;
import com.prirara.video.editor.effect.ui.music.model.MusicEntity2;
import com.prirara.video.editor.effect.ui.music.model.MusicInfo;
import com.prirara.video.editor.effect.ui.music.model.MusicResponse;
import com.prirara.video.editor.effect.ui.music.model.MusicTrack;
import com.prirara.video.editor.effect.utils.TimeFormatUtils;
import com.prirara.video.editor.effect.weights.widget.MVCircularProgressView;
import com.prirara.video.editor.effect.weights.widget.MVCornerImageView;
import com.prirara.video.editor.effect.weights.widget.MVMusicClipView;
import com.dorvaTro.videoeditor.material.store.music.MusicCache;
import com.dorvaTro.videoeditor.material.store.music.MusicEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * The fragment is its own ViewPager page listener, so any preview stops when the page changes. It
 * is also the clip view's range listener, which keeps startRatio and endRatio in step with the
 * handles.
 */
public class MVMusicFragment extends BaseMusicFragment<MusicTrack> implements ViewPager.OnPageChangeListener, MVMusicClipView.RangeChangeListener {

    /**
     * onViewCreated reads only DATA, TITLE and DURATION from these columns, and sorts the rows by
     * DATA in descending order.
     */
    public static final String[] PROJECTION = new String[]{ // 这里写要访问的列名
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE, // 歌名
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST, // 艺术家
            MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.DURATION
    };

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ConstraintLayout rootLayout;
    private View errorView;
    private View searchContainer;
    private MVMusicSearch searchView;
    /**
     * There is at most one search loop at a time. It is null whenever no loop runs, and
     * showSearch(false) interrupts the loop and sets this back to null so a later search can start
     * a new one.
     */
    private Thread searchThread;
    /**
     * The executor thread and the main thread both write this list, and the search thread iterates
     * it. A copy-on-write list lets that iteration go on while the list is being filled.
     */
    private List<MusicCategory> musicGroups = new CopyOnWriteArrayList<>();

    private MusicCache musicStore;
    private MediaPlayer mediaPlayer;
    private View clipPanel;
    private SeekBar seekBar;
    private MVMusicClipView clipView;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * startRatio and endRatio are fractions from 0 to 1 of duration. They start as the whole
     * track, and onRangeChanged replaces them.
     */
    private float startRatio = 0;
    private float endRatio = 1;
    /**
     * The length of the previewed track in milliseconds, taken from the track's seconds times 1000
     * before each preview starts.
     */
    private float duration;
    private View clipContainer;
    private MusicTrack currentMusic;
    /**
     * When true, showClipPanel makes the clip view keep a minimum span of 25000 ms. When false,
     * any range is allowed.
     */
    private boolean autoDuration = false;
    /**
     * Bound to the thread that builds the fragment. It runs progressUpdater and the deferred call
     * to loadOnlineMusic.
     */
    private Handler handler = new Handler();
    /**
     * Keeps playback inside the clip and maps the position to a 0–100 seek bar. For example, with
     * duration 60000 and ratios 0.25 and 0.75, play runs from 15000 to 45000, so a position of
     * 30000 gives (30000-15000)/30000*100 = 50.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && duration > 0) {
                int startPlayTime = (int) (duration * startRatio);
                int endPlayTime = (int) (duration * endRatio);
                // Once playback reaches the end of the clip it jumps back to the clip start, so
                // only the chosen range is heard.
                if (mediaPlayer.getCurrentPosition() >= endPlayTime) {
                    mediaPlayer.seekTo(startPlayTime);
                }

                int position = mediaPlayer.getCurrentPosition() - startPlayTime;
                int dur = endPlayTime - startPlayTime;
                // A zero-length clip (start equals end) skips the bar update, which avoids
                // dividing by zero.
                if (seekBar != null && dur > 0) {
                    seekBar.setProgress((int) ((position * 1.0f) / dur * 100));
                }
            }

            // The updater reposts itself every 100 ms whether or not a player exists. Only
            // handler.removeCallbacks in pausePlayer ends the chain.
            handler.postDelayed(progressUpdater, 100);
        }
    };
    /**
     * The path of the track in preview, or null when nothing plays. onBindViewHolder uses it to
     * mark the playing row, and a second tap on the same path stops the preview.
     */
    private String currentPath;
    private MusicAdapter.MusicViewHolder selectedHolder;
    /**
     * The last previewed path. Unlike currentPath, releasePlayer does not clear it. useMusic
     * compares against it to decide whether the clip range applies.
     */
    private String playingUrl;
    /**
     * Keywords as they are typed. The search loop reads only the newest one and then empties the
     * list.
     */
    private CopyOnWriteArrayList<String> searchKeywords = new CopyOnWriteArrayList<>();

    /**
     * Tracks that are flagged selected return getArtist as their path directly. Any other track
     * maps to its title inside the music directory, and the directory is created if it is missing.
     * The result is null when there is no context, store or title, or when the canonical path
     * would leave that directory. For example, a title of "a.mp3" gives dir/a.mp3, while "../x"
     * gives null.
     */
    @Override
    public String getLocalPath(MusicTrack track) {
        if (track != null && track.isSelected()) {
            return track.getArtist();
        }

        String path = null;
        Context context = getContext();
        if (context != null && musicStore != null && track != null && !TextUtils.isEmpty(track.getTitle())) {
            // The result of mkdirs is not used. The exists() check after it decides whether a path
            // is built at all.
            File file = new File(musicStore.getMusicDir());
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }

            if (file.exists()) {
                String candidate = file.getAbsolutePath() + File.separator + track.getTitle();
                if (isInsideDir(file, candidate)) {
                    path = candidate;
                }
            }
        }
        return path;
    }

    /**
     * Resolves both paths canonically and checks the child's prefix. The separator appended to the
     * base stops a sibling folder from matching: with base /x/music/, the path /x/music2/a does
     * not count as inside. An IOException during resolution counts as outside.
     */
    private static boolean isInsideDir(File dir, String childPath) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(childPath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Tracks that are flagged selected count as available without any file check. For any other
     * track, availability means the file at getLocalPath exists, so a null or empty path gives
     * false.
     */
    @Override
    public boolean isSelected(MusicTrack track) {
        if (track != null && track.isSelected()) {
            return true;
        }
        String path = getLocalPath(track);
        if (!TextUtils.isEmpty(path)) {
            return new File(path).exists();
        }
        return false;
    }

    /**
     * Each pager page gets one adapter, built over the track list of its category.
     * selectedPosition is the row last chosen for preview, or -1 before any is chosen.
     */
    public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

        List<MusicTrack> musics;
        private int selectedPosition = -1;

        /**
         * A null category leaves musics null, so getItemCount reports zero rows.
         */
        MusicAdapter(MusicCategory category) {
            if (category != null) {
                musics = category.getTracks();
            }
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mv_music4, parent, false);
            MusicViewHolder holder = new MusicViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MusicViewHolder holder, final int position) {
            MusicTrack music = musics.get(position);
            if (music == null) {
                return;
            }
            RequestOptions options = new RequestOptions()
                    .placeholder(com.prirara.video.editor.effect.R.drawable.image_bg_normal)
                    .error(com.prirara.video.editor.effect.R.drawable.image_bg_normal);

            Context context = holder.itemView.getContext();
            // Glide rejects loads for a destroyed activity, so binding stops here before any view
            // of the row is touched.
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
            Glide.with(holder.itemView.getContext()).load(music.getIcon()).apply(options).into(holder.coverView);

            holder.titleView.setText(music.getTitle());
            // Info durations are in seconds and formatDuration takes milliseconds. For example, 95
            // becomes 95000.
            holder.durationView.setText(music.getInfo() != null ? TimeFormatUtils.formatDuration(music.getInfo().getDuration() * 1000) : "");

            String path = getLocalPath(music);

            // A recycled holder hears only the download of the track it now shows.
            holder.listener.setTag(TextUtils.isEmpty(music.getArtist()) ? null : DiskCache.md5(music.getArtist()));
            // A running download shows the progress view and re-attaches this holder's listener to
            // the track url, so a recycled row keeps getting updates. A cached idle track shows
            // the use button, and an uncached idle track shows the placeholder.
            if (isSelected(music)) {
                if (DownloadManager.getInstance().isRunning(music.getArtist())) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.downloadView.setVisibility(View.GONE);
                    holder.placeholderView.setVisibility(View.GONE);
                    DownloadManager.getInstance().attachListener(holder.listener, music.getArtist());
                } else {
                    holder.progressView.setVisibility(View.GONE);
                    holder.downloadView.setVisibility(View.VISIBLE);
                    holder.placeholderView.setVisibility(View.GONE);
                }
            } else {
                if (DownloadManager.getInstance().isRunning(music.getArtist())) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.downloadView.setVisibility(View.GONE);
                    holder.placeholderView.setVisibility(View.GONE);
                    DownloadManager.getInstance().attachListener(holder.listener, music.getArtist());
                } else {
                    holder.progressView.setVisibility(View.GONE);
                    holder.downloadView.setVisibility(View.GONE);
                    holder.placeholderView.setVisibility(View.VISIBLE);
                }
            }

            // The row showing the previewed path becomes selectedHolder. Its indicator's selected
            // state mirrors whether the player is playing at bind time.
            if (!TextUtils.isEmpty(path) && path.equals(currentPath)) {
                selectedHolder = holder;
                holder.playingIndicator.setVisibility(View.VISIBLE);
                if (mediaPlayer != null) {
                    holder.playingIndicator.setSelected(mediaPlayer.isPlaying());
                }
            } else {
                holder.playingIndicator.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return musics != null ? musics.size() : 0;
        }

        /**
         * Binds one row's views and owns one download listener, which onBindViewHolder re-tags for
         * whichever track the row shows.
         */
        class MusicViewHolder extends RecyclerView.ViewHolder {
            MVCornerImageView coverView;

            TextView titleView;
            TextView durationView;
            TextView downloadView;
            View placeholderView;
            MVCircularProgressView progressView;

            View playingIndicator;

            // Saves a record of the downloaded track in the background and returns its position
            private int startDownload() {
                // The position is read on the calling thread before the work goes to the executor.
                // The runnable checks the bounds again before reading the list, and any database
                // exception is printed rather than thrown.
                final int position = getAdapterPosition();

                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (musics != null && position >= 0 && position < musics.size()) {
                            MusicTrack music = musics.get(position);
                            if (music != null) {
                                try {
                                    MusicEntity2 entity = new MusicEntity2();
                                    entity.uid = music.getLyrics();
                                    entity.icon = music.getIcon();
                                    entity.path = getLocalPath(music);
                                    entity.name = music.getTitle();
                                    if (music.getInfo() != null) {
                                        entity.netPath = music.getInfo().getArtist();
                                    }
                                    // Goes through the application context, so the background
                                    // insert does not depend on the row's activity.
                                    MaterialDatabaseManager.getInstance(itemView.getContext().getApplicationContext()).getDatabase()
                                            .getMusicDao().insertAll(entity);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                });

                return position;
            }

            /**
             * onFailure and onSuccess rebind the row, so progressView, downloadView and
             * placeholderView are worked out again from isRunning and isSelected.
             */
            ResultListener listener = new ResultListener() {
                @Override
                public void onFailure() {
                    notifyItemChanged(getAdapterPosition());
                }

                @Override
                public void onProgress(int sofar, int total) {
                    if (progressView != null) {
                        // If total is zero, float division yields Infinity or NaN instead of
                        // throwing.
                        progressView.setProgress(((float) sofar) / total);
                    }
                }

                @Override
                public void onStart() {
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    if (downloadView != null) {
                        downloadView.setVisibility(View.GONE);
                    }

                    if (placeholderView != null) {
                        placeholderView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess() {
                    // The record is queued to the database first, then the row is rebound to show
                    // the now-available track.
                    int position = startDownload();
                    notifyItemChanged(position);
                }
            };

            MusicViewHolder(View v) {
                super(v);
                coverView = v.findViewById(R.id.cover_iv);
                titleView = v.findViewById(R.id.title_tv);
                durationView = v.findViewById(R.id.duration_tv);
                downloadView = v.findViewById(R.id.download_tv);
                placeholderView = v.findViewById(R.id.item_cover_placeholder);
                progressView = v.findViewById(R.id.item_cover_progress);
                playingIndicator = v.findViewById(R.id.playing_indicator);

                // Taps are ignored while the track is downloading. For an available track, tapping
                // the previewed one stops it, and tapping another starts its preview and rebinds
                // the old and new rows. For an unavailable track, tapping starts a download if
                // there is a network info entry and a local path.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int position = getAdapterPosition();
                        if (musics != null && position >= 0 && position < musics.size()) {
                            final MusicTrack music = musics.get(position);

                            if (music == null) {
                                return;
                            }
                            String path = getLocalPath(music);

                            if (DownloadManager.getInstance().isRunning(music.getArtist())) {
                                return;
                            }

                            if (isSelected(music)) {
                                if (path.equals(currentPath)) {
                                    releasePlayer();
                                } else {
                                    // duration must be set before startPreview, because
                                    // showClipPanel uses it to compute the minimum clip ratio.
                                    duration = music.getDuration() * 1000;
                                    startPreview(path, music.getTitle(), music);

                                    int lastPos = selectedPosition;
                                    selectedPosition = position;
                                    notifyItemChanged(lastPos);
                                }

                                notifyItemChanged(position);

                            } else {
                                if (music.getInfo() != null && !TextUtils.isEmpty(path)) {
                                    // The file downloads to path + ".tmp" with path as the final
                                    // name, and this holder's listener receives the progress.
                                    DownloadManager.getInstance().download(true, v.getContext(), music.getInfo().getArtist(),
                                            path + ".tmp", path, listener);
                                }
                            }
                        }
                    }
                });


                // Pauses or resumes the current player without releasing it. The indicator's
                // selected state then follows isPlaying.
                playingIndicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                pausePlayer();
                            } else {
                                startPlayer();
                            }

                            playingIndicator.setSelected(mediaPlayer.isPlaying());
                        }

                    }
                });

                // The use button hands the row's track straight to useMusic, which uses the
                // default or previewed range.
                downloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int position = getAdapterPosition();
                        if (musics != null && position >= 0 && position < musics.size()) {
                            MusicTrack music = musics.get(position);
                            useMusic(music);
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the playing indicator, then releases the player. The catch guarantees the release
     * still runs if the holder's view fails.
     */
    private void clearSelection() {
        try {
            if (selectedHolder != null) {
                selectedHolder.playingIndicator.setVisibility(View.GONE);
                selectedHolder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        releasePlayer();
    }

    /**
     * Creates the music store. On the first run, when the preference is still empty, it writes the
     * marker and deletes the "song" folder under the music directory. The marker is written before
     * the delete, so the cleanup is attempted only once even if it fails.
     */
    private void initLocalMusic() {
        try {
            Context context = getContext();
            musicStore = new MusicCache(context);
            String ff = PreferenceUtils.getString(context, "bridazo", "music_ff");
            if (TextUtils.isEmpty(ff)) {
                if (context != null && musicStore != null) {
                    PreferenceUtils.putString(context, "bridazo", "music_ff", "music_ff");
                    File file = new File(musicStore.getMusicDir() + "/song/");
                    if (file.exists()) {
                        deleteFile(file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here pairs with unregister in onDestroy. onMessageEvent receives events
        // only in between.
        EventBus.getDefault().register(this);
        initLocalMusic();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (ConstraintLayout) inflater.inflate(com.prirara.video.editor.effect.R.layout.fragment_material_music, container, false);
        viewPager = rootLayout.findViewById(com.prirara.video.editor.effect.R.id.view_pager);
        tabLayout = rootLayout.findViewById(com.prirara.video.editor.effect.R.id.tab_layout);
        errorView = rootLayout.findViewById(R.id.error_layout);
        searchContainer = rootLayout.findViewById(R.id.search_container);
        searchView = rootLayout.findViewById(R.id.music_library);
        // Hands this fragment to the search view, which shows the tracks found by the search loop.
        searchView.setInfo(this);
        return rootLayout;
    }

    /**
     * Matches the whole text, ignoring case. Empty input, or a pattern that fails to compile,
     * gives false.
     */
    private boolean matchesRegex(String regex, String text) {
        try {
            if (TextUtils.isEmpty(regex) || TextUtils.isEmpty(text)) {
                return false;
            }

            Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(text);
            return m.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * true shows the results view, hides the search container and starts the loop if none is
     * running. false reverses the views and interrupts the loop. The loop polls searchKeywords,
     * takes the newest keyword, empties the list, filters every category and posts the matches to
     * the results view.
     */
    private void showSearch(boolean search) {
        if (searchContainer != null) {
            searchContainer.setVisibility(search ? View.GONE : View.VISIBLE);
        }

        if (searchView != null) {
            searchView.setVisibility(search ? View.VISIBLE : View.GONE);
        }

        if (search) {
            if (searchThread == null) {
                searchThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Interruption is checked only at the top of each pass, so a pass already
                        // filtering finishes before the loop ends.
                        while (!Thread.currentThread().isInterrupted()) {
                            if (searchKeywords != null && searchKeywords.size() != 0) {
                                String keyword = "";
                                try {
                                    keyword = searchKeywords.get(searchKeywords.size() - 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (TextUtils.isEmpty(keyword)) {
                                    continue;
                                }

                                searchKeywords.clear();
                                final List<MusicTrack> tracks = new ArrayList<>();
                                for (MusicCategory group : musicGroups) {
                                    if (group.getTracks() != null) {
                                        for (MusicTrack track : group.getTracks()) {
                                            // The keyword is matched literally, case-insensitive,
                                            // anywhere in the name.
                                            String regex = ".*" + Pattern.quote(keyword) + ".*";
                                            if (matchesRegex(regex, track.getTitle())) {
                                                tracks.add(track);
                                            }
                                        }
                                    }
                                }

                                if (searchView != null) {
                                    // setMusic touches views, so the results are posted to the
                                    // view's UI thread instead of being set from the search
                                    // thread.
                                    searchView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            searchView.setMusic(tracks);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
                searchThread.start();
            }
        } else {
            if (searchThread != null) {
                try {
                    searchThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                searchThread = null;
            }
        }
    }

    /**
     * Each visibility change is posted to its view, so the method works when called off the main
     * thread too. It shows the pager and tabs and hides errorView.
     */
    @Override
    protected void showList() {
        if (viewPager != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setVisibility(View.VISIBLE);
                }
            });
        }

        if (tabLayout != null) {
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        if (errorView != null) {
            errorView.post(new Runnable() {
                @Override
                public void run() {
                    errorView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The reverse of showList: the pager and tabs are hidden and errorView is shown. Callers use
     * it when no category was loaded.
     */
    @Override
    protected void showLoading() {
        if (viewPager != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setVisibility(View.GONE);
                }
            });
        }

        if (tabLayout != null) {
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setVisibility(View.GONE);
                }
            });
        }

        if (errorView != null) {
            errorView.post(new Runnable() {
                @Override
                public void run() {
                    errorView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate, so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupts the search loop, so it does not keep running after the views it posts to are
        // gone.
        showSearch(false);
    }

    /**
     * The first call finds the panel views and wires their listeners once. Every call then sets
     * the title, shows the panel and resets the range. The track is kept in the currentMusic field
     * because the listeners are built only once and read it from there.
     */
    private void showClipPanel(String title, MusicTrack currentMusic) {
        this.currentMusic = currentMusic;

        Context context = getContext();
        if (rootLayout != null && context != null) {

            if (clipPanel == null) {
                clipPanel = rootLayout.findViewById(R.id.clip_panel);
                seekBar = clipPanel.findViewById(R.id.seek_bar);
                clipView = clipPanel.findViewById(R.id.clip_view);
                clipView.setListener(this);
                startTimeView = clipPanel.findViewById(R.id.start_time);
                endTimeView = clipPanel.findViewById(R.id.end_time);
                clipContainer = clipPanel.findViewById(R.id.clip_container);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Maps the released bar position into the clip. For example, with max 100,
                        // progress 50 and a clip from 15000 to 45000, the player seeks to 30000.
                        float ratio = seekBar.getProgress() * 1.0f / seekBar.getMax();
                        if (mediaPlayer != null && duration > 0) {
                            int startPlayTime = (int) (duration * startRatio);
                            int endPlayTime = (int) (duration * endRatio);
                            mediaPlayer.seekTo((int) ((startPlayTime + (endPlayTime - startPlayTime) * ratio)));
                        }
                    }
                });
                View addTextView = clipPanel.findViewById(R.id.add_text);
                addTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the field, not the parameter, because this listener was created
                        // for an earlier track and must act on the current one.
                        useMusic(MVMusicFragment.this.currentMusic);
                    }
                });

                clipPanel.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            clearSelection();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                clipPanel.setId(View.generateViewId());
            }

            if (!TextUtils.isEmpty(title)) {
                TextView nameView = clipPanel.findViewById(R.id.item_title_view);
                nameView.setText(title);
            }
            clipPanel.setVisibility(View.VISIBLE);
            if (clipView != null) {
                if (autoDuration) {
                    // A missing duration is replaced by 1000 ms so the division below never
                    // divides by zero.
                    if (duration <= 0) {
                        duration = 1000;
                    }
                    // The minimum ratio is 25000 ms over the track length. For example, a 100000
                    // ms track must keep at least 0.25 of its span, and the 1000 ms fallback gives
                    // 25.
                    clipView.setRangeWithMinRatio(0, 1, 25000 / duration);
                } else {
                    clipView.setRange(0, 1);
                }
            }
        }
    }

    /**
     * This takes effect only at the next showClipPanel, that is, at the next preview.
     */
    public void setAutoDuration(boolean autoDuration) {
        this.autoDuration = autoDuration;
    }

    /**
     * Releases any earlier player, records the path in currentPath and playingUrl, then prepares
     * the new player asynchronously. Playback and the indicator start only in onPrepared, but the
     * clip panel opens at once. An empty path does nothing, and setup exceptions are printed,
     * which skips the panel.
     */
    private void startPreview(String path, String musicName, MusicTrack music) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        try {
            currentPath = path;
            playingUrl = path;

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    startPlayer();
                    if (selectedHolder != null) {
                        selectedHolder.playingIndicator.setSelected(true);
                    }
                }
            });
            mediaPlayer.prepareAsync();

            showClipPanel(musicName, music);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing first removes progressUpdater from the handler. currentPath and currentMusic are
     * cleared so no row is marked as playing, and playingUrl is kept.
     */
    private void releasePlayer() {
        pausePlayer();

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        currentPath = null;
        currentMusic = null;

        if (clipPanel != null) {
            clipPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Posts progressUpdater even without a player, and its loop then just reposts.
     */
    private void startPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        handler.post(progressUpdater);
    }

    private void pausePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The clear is posted so it runs after the page switch itself.
     */
    @Override
    public void onPageSelected(int position) {
        if (viewPager != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    clearSelection();
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Clears the groups, then queries device audio on the executor. In finally, loadOnlineMusic is
     * posted to the handler whether the query worked or not, so online categories are always
     * appended after the local one. Without a context, the online load starts directly.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = getContext();
        musicGroups.clear();
        if (context == null) {
            loadOnlineMusic();
        } else {
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Cursor cursor = context.getContentResolver().query(
                                Media.EXTERNAL_CONTENT_URI, PROJECTION, null,
                                null, Media.DATA + " DESC");

                        if (cursor != null && cursor.getCount() > 0) {
                            MusicCategory musicCategory = new MusicCategory();
                            // -123 is the id setupTabs checks to open on the second page. Each
                            // track's rank is set to this id.
                            musicCategory.setId(-123);
                            musicCategory.setSortOrder(1);
                            musicCategory.setName("Local");
                            musicCategory.setIcon("file:///android_asset/music/my/music_icon.png");
                            List<MusicTrack> list = new ArrayList<MusicTrack>();
                            musicCategory.setTracks(list);
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
                                String title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
                                long duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));

                                MusicTrack musicTracks = new MusicTrack();
                                // Local tracks are flagged selected, which makes isSelected true
                                // and getLocalPath return getArtist without touching the music
                                // directory.
                                musicTracks.setSelected(true);
                                musicTracks.setRank(musicCategory.getId());
                                MusicInfo musicInfo = new MusicInfo();
                                musicInfo.setTitle(title);
                                musicInfo.setCover(path);
                                musicInfo.setArtist(path);
                                // The cast applies before the division, so milliseconds become
                                // whole seconds. For example, 215000 becomes 215.
                                musicInfo.setDuration((int) duration / 1000);
                                musicTracks.setInfo(musicInfo);
                                list.add(musicTracks);
                            }
                            musicGroups.add(musicCategory);
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadOnlineMusic();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Does nothing without groups or views. Otherwise it links the tabs and pager both ways, adds
     * one custom tab per category, then sets the pager adapter and registers this fragment as a
     * page listener. If the activity is destroyed midway, it returns before setting the adapter.
     */
    private void setupTabs(List<MusicCategory> groups) {
        if (groups == null || groups.size() <= 0 || viewPager == null || tabLayout == null) {
            return;
        }
        final TabLayout.TabLayoutOnPageChangeListener tabTextWatcher = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(tabTextWatcher);

        TabLayout.ViewPagerOnTabSelectedListener listener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager);
        tabLayout.addOnTabSelectedListener(listener);

        for (int i = 0; i < groups.size(); i++) {
            MusicCategory category = groups.get(i);
            TabLayout.Tab tab = tabLayout.newTab();
            View v = LayoutInflater.from(tabLayout.getContext()).inflate(com.prirara.video.editor.effect.R.layout.tab_music_category, null);
            ImageView coverView = v.findViewById(R.id.category_icon);
            TextView titleView = v.findViewById(R.id.category_name);

            Context context = getContext();
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }

            if (context != null) {
                Glide.with(context).load(category.getIcon()).into(coverView);
            }
            titleView.setText(category.getName());

            tab.setCustomView(v);
            tabLayout.addTab(tab);
        }

        viewPager.setAdapter(new TabPagerAdapter(groups));
        viewPager.addOnPageChangeListener(this);
        tabLayout.setScrollPosition(viewPager.getCurrentItem(), 0, true);
        // With a local category first, the pager opens on the second page, the first online
        // category.
        if (groups.size() > 1 && groups.get(0).getId() == -123) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Stores the ratios and converts them to milliseconds of duration. It places the time labels
     * under the handles, keeping the start label at least 10 px left of the end label and the end
     * label past the start label. The player seeks to the new start only when change is true. For
     * example, a 1000 px container with start 0.2 puts the start label at x 200.
     */
    @Override
    public void onRangeChanged(float start, float end, boolean change) {
        this.startRatio = start;
        this.endRatio = end;
        int startTime = (int) (duration * start);
        int endTime = (int) (duration * end);
        if (startTimeView != null && endTimeView != null) {
            if (clipContainer != null) {
                int startX = (int) (clipContainer.getWidth() * start);
                int endX = (int) (clipContainer.getWidth() * end) - endTimeView.getWidth();

                if (startX + startTimeView.getWidth() >= endTimeView.getX()) {
                    startX = (int) (endTimeView.getX() - startTimeView.getWidth() - 10);
                }

                if (endX <= startX + startTimeView.getWidth()) {
                    endX = startX + startTimeView.getWidth() + 10;
                }

                startTimeView.setX(startX);
                endTimeView.setX(endX);
            }
            startTimeView.setText(formatTime(startTime));
            endTimeView.setText(formatTime(endTime));
        }
        if (change) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(startTime);
            }
        }
    }

    /**
     * Turns milliseconds into "mm:ss" with both parts zero-padded. Minutes do not wrap at 60:
     * 3725000 ms gives "62:05".
     */
    private String formatTime(int duration) {
        duration = duration / 1000;
        int minute = duration / 60;
        int second = duration % 60;
        StringBuilder builder = new StringBuilder();
        builder.append(minute < 10 ? "0" + minute : minute).append(":");
        builder.append(second < 10 ? "0" + second : second);
        return builder.toString();
    }

    private void notifyMusicSelected(int position) {
    }

    /**
     * Whether search results are showing instead of the categories.
     */
    public boolean isSearchMode() {
        return searchView != null && searchView.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs on the main thread. Status 33 or 34 refreshes every RecyclerView page the pager
     * currently holds, and any other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent musicEvent) {
        if (musicEvent == null) {
            return;
        }

        if (musicEvent.status == 33 || musicEvent.status == 34) {
            if (viewPager != null) {
                int count = viewPager.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = viewPager.getChildAt(i);
                    if (v instanceof RecyclerView) {
                        RecyclerView rv = (RecyclerView) v;
                        if (rv.getAdapter() != null) {
                            rv.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops any preview and hides the clip panel whenever the fragment leaves the screen.
        clearSelection();
    }

    /**
     * Builds the entity from the track, with its local path as the url. The clip range is sent
     * only if this track was the one last previewed; otherwise the whole track is used. For
     * example, a 120 s track with ratios 0.25 and 0.5 sends 30000 to 60000 ms. The activity is
     * then finished.
     */
    private void useMusic(MusicTrack music) {
        if (music == null) {
            return;
        }
        MusicEntity musicEntity = new MusicEntity();
        musicEntity.setName(music.getTitle());
        musicEntity.setTime(music.getDuration());
        musicEntity.setAlbum(music.getIcon());
        musicEntity.setUrl(getLocalPath(music));
        musicEntity.setType(35);

        int duration = music.getDuration() * 1000;
        if (!TextUtils.isEmpty(playingUrl) && playingUrl.equals(musicEntity.getUrl())) {
            EventBus.getDefault().post(new MusicEvent((int) (duration * startRatio), (int) (duration * endRatio), musicEntity));
        } else {
            EventBus.getDefault().post(new MusicEvent(0, duration, musicEntity));
        }
        notifyMusicSelected(music.getRank());

        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Returns true when it consumed the press by leaving search mode, and false otherwise.
     */
    public boolean handleBackPressed() {
        if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
            showSearch(false);
            return true;
        }
        return false;
    }

    /**
     * Every keyword is queued, empty ones included. An empty keyword leaves search mode. Any other
     * keyword stops the preview and makes sure the search loop is running.
     */
    public void search(String keyword) {
        searchKeywords.add(keyword);
        if (TextUtils.isEmpty(keyword)) {
            showSearch(false);
        } else {
            clearSelection();
            showSearch(true);
        }
    }

    /**
     * Holds the same list object as musicGroups. Each page is built from the category at its
     * position.
     */
    class TabPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private List<MusicCategory> pages;

        TabPagerAdapter(List<MusicCategory> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }


        /**
         * Each page is a new RecyclerView for its category, added to the container and returned as
         * its own key. isViewFromObject compares by identity, and destroyItem removes the view.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView recyclerView = new RecyclerView(container.getContext());
            LinearLayoutManager manager = new LinearLayoutManager(container.getContext(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(new MusicAdapter(pages.get(position)));
            container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return recyclerView;
        }

        /**
         * Only View objects are removed, and any failure is printed rather than thrown.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                if (object instanceof View) {
                    container.removeView((View) object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the online catalogue and then builds the tabs once. If the API cannot be created,
     * or the request fails, it falls back to whatever local groups exist, or shows errorView when
     * there are none.
     */
    private void loadOnlineMusic() {
        MusicApi musicApi;
        try {
            musicApi = RetrofitClient.getInstance(getContext()).getRetrofit().create(MusicApi.class);
        } catch (Exception e) {
            e.printStackTrace();
            musicApi = null;
        }

        if (musicApi == null) {
            if (musicGroups.size() > 0) {
                showList();
                setupTabs(musicGroups);
            } else {
                showLoading();
            }
            return;
        }

        retrofit2.Call<MusicResponse> call = musicApi.getMusicList();
        call.enqueue(new retrofit2.Callback<MusicResponse>() {
            @Override
            public void onFailure(retrofit2.Call<MusicResponse> call, Throwable t) {
                if (musicGroups.size() > 0) {
                    showList();
                    setupTabs(musicGroups);
                } else {
                    showLoading();
                }
            }

            @Override
            public void onResponse(retrofit2.Call<MusicResponse> call, final Response<MusicResponse> res) {
                // The response is handled on the main-thread executor, because setupTabs and the
                // view updates touch views.
                ThreadPool.MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (res != null && res.body() != null) {
                            MusicResponse response = res.body();
                            if (response.getCategories() != null && response.getCategories().size() > 0) {
                                List<MusicCategory> list = response.getCategories();
                                // Categories are ordered by MusicCategory's own comparison and
                                // appended after the local category, which stays first.
                                Collections.sort(list);
                                musicGroups.addAll(list);
                            }
                        }

                        if (musicGroups.size() > 0) {
                            showList();
                            setupTabs(musicGroups);
                        } else {
                            showLoading();
                        }
                    }
                });
            }
        });
    }
}
