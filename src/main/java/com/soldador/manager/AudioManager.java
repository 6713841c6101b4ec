/*
 * Plays bundled asset audio through three ExoPlayer instances: one loops background music, one
 * plays fixed effects and one plays random answer feedback. init(Context) must run once before
 * getInstance, which throws otherwise. Each play call first checks a SpUtils switch, then closes
 * and reopens the shared AssetDataSource on the asset path, builds an ExtractorMediaSource from
 * its URI and prepares the matching player. Background music is tracked by current page and
 * current track so that stopBgm only pauses music the same page started.
 */
package com.soldador.manager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.core.util.SpUtils;

import com.fenmezo.gushi.config.App;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.Random;

public class AudioManager {

    /**
     * Volatile so the double-checked locking in init publishes a fully built instance.
     */
    private static volatile AudioManager instance;
    private SimpleExoPlayer bgmPlayer;
    private SimpleExoPlayer effectPlayer;
    private SimpleExoPlayer musicPlayer;
    /**
     * Kept so playBgm can rebuild the background player with the same selector and load control;
     * the other two players get their own.
     */
    private DefaultTrackSelector trackSelector;
    private DefaultLoadControl loadControl;
    /**
     * Shared by all three play methods only to resolve an asset URI: each call closes it, reopens
     * it on the new path and reads getUri back.
     */
    private AssetDataSource assetDataSource;
    private DefaultDataSourceFactory dataSourceFactory;
    private DefaultExtractorsFactory extractorsFactory;
    private Context context;
    /**
     * Null before the first playBgm and after a matching stopBgm, which lets a stopped track be
     * started again.
     */
    private Effects currentBgm;
    /**
     * Starts empty, so stopBgm does nothing until some page has called playBgm, unless the
     * caller's page name is also empty.
     */
    private String currentPage = "";

    private AudioManager(Context context) {
        this.context = context;
        initPlayers();
        initExtras();
    }

    /**
     * Throws unless init has run first.
     */
    public static AudioManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AudioManager is NULL, you have to call method init to initialize AudioManager AT FIRST!!");
        }
        return instance;
    }

    /**
     * Later calls, even with another Context, keep the first instance.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (AudioManager.class) {
                if (instance == null) {
                    instance = new AudioManager(context);
                }
            }
        }
    }

    private void initPlayers() {
        trackSelector = new DefaultTrackSelector();
        loadControl = new DefaultLoadControl();
        bgmPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);
        effectPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(), new DefaultLoadControl());
        musicPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(), new DefaultLoadControl());
        assetDataSource = new AssetDataSource(context);
        dataSourceFactory = new DefaultDataSourceFactory(context, "lock guess");
        extractorsFactory = new DefaultExtractorsFactory();
    }

    // Picks a random "correct" (201-209) or "incorrect" (301-306) sound
    private String randomEffectPath(boolean isCorrect) {
        // Seeded from the clock; e.g. nextInt 12345 gives 12345 % 9 = 6, so index 207
        // (GAME_CORRECT_7), or 12345 % 6 = 3, so index 304 for an incorrect answer.
        Random random = new Random(System.currentTimeMillis());
        int index = Math.abs(random.nextInt());
        if (isCorrect) {
            index = 201 + (index % 9);
        } else {
            index = 301 + (index % 6);
        }
        String path = Effects.getPathWithIndex(index);
        Log.e("audio_manager", String.format("index is %d, path is %s", index, path));
        return path;
    }

    public synchronized void playBgm(String pageName, Effects toPlay) {
        // The background-music switch counts as on when the preference is absent.
        if (!SpUtils.getDefault(App.getContext()).getBooleanOrDefault("switch_bg_music", true)) return;
        Log.e("AudioMg", String.format("play this.page is %s, page is %s", currentPage, pageName));
        // The page is recorded even when the same track is already playing: if page A started
        // MAINLAND_BGM and page B asks for it too, the music keeps going, B becomes the owner, and
        // a later stopBgm from A is ignored.
        currentPage = pageName;
        if (currentBgm == toPlay) {
            if (currentBgm != null)
                Log.e("AudioMG", String.format("play current is %s, bgm is %s", currentBgm.getPath(), toPlay.getPath()));
            return;
        }
        // Only the background tracks, indexes 0 to 2, are below 20; anything else is rejected
        // before the player is touched.
        if (toPlay.getIndex() >= 20) {
            throw new IllegalArgumentException("This is not A BGM");
        }
        if (bgmPlayer == null) {
            bgmPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);
        }
        // The running track is paused before the player is prepared with the new one.
        if (bgmPlayer.getPlayWhenReady() && bgmPlayer.getPlaybackState() == Player.STATE_READY) {
            bgmPlayer.setPlayWhenReady(false);
        }
        try {
            // An open failure is only printed; the method still goes on to build the source.
            assetDataSource.close();
            assetDataSource.open(new DataSpec(Uri.parse(ASSET_DIR + toPlay.getPath())));
        } catch (AssetDataSource.AssetDataSourceException e) {
            e.printStackTrace();
        }
        ExtractorMediaSource bgM = new ExtractorMediaSource(assetDataSource.getUri(), dataSourceFactory, extractorsFactory, null, null);
        // LoopingMediaSource repeats the track until stopBgm or another playBgm changes it.
        LoopingMediaSource loopingMediaSource = new LoopingMediaSource(bgM);
        bgmPlayer.prepare(loopingMediaSource);
        bgmPlayer.setPlayWhenReady(true);
        // Set last, so currentBgm only names a track that has been handed to the player.
        currentBgm = toPlay;
    }

    private static final String ASSET_DIR = "file:///android_asset/";

    /**
     * Plays a random correct or incorrect sound on musicPlayer, gated by the sound-effect switch;
     * a call that arrives while a sound is still playing is dropped, not queued.
     */
    public void playFeedbackSound(boolean isCorrect) {
        if (!SpUtils.getDefault(App.getContext()).getBooleanOrDefault("switch_music", true)) return;
        if (musicPlayer == null) return;
        if (musicPlayer.getPlayWhenReady() && musicPlayer.getPlaybackState() == Player.STATE_READY) {
            return;
        }
        String path = randomEffectPath(isCorrect);
        try {
            assetDataSource.close();
            assetDataSource.open(new DataSpec(Uri.parse(ASSET_DIR + path)));
        } catch (AssetDataSource.AssetDataSourceException e) {
            e.printStackTrace();
        }
        ExtractorMediaSource effectAudio = new ExtractorMediaSource(assetDataSource.getUri(), dataSourceFactory, extractorsFactory, null, null);
        musicPlayer.prepare(effectAudio);
        // A new listener is added on every call and removes itself when playback ends.
        musicPlayer.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                super.onPlayerStateChanged(playWhenReady, playbackState);
                switch (playbackState) {
                    case Player.STATE_ENDED: {
                        // Clearing playWhenReady at the end leaves the player idle until the next
                        // call sets it again.
                        musicPlayer.setPlayWhenReady(false);
                        musicPlayer.removeListener(this);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
        musicPlayer.setPlayWhenReady(true);
    }

    /**
     * Same flow as playFeedbackSound but on effectPlayer with a chosen Effects value; no index
     * check is made, so a background track passed here plays once instead of looping.
     */
    public void playEffect(Effects toPlay) {
        if (!SpUtils.getDefault(App.getContext()).getBooleanOrDefault("switch_music", true)) return;
        if (effectPlayer == null) return;
        if (effectPlayer.getPlayWhenReady() && effectPlayer.getPlaybackState() == Player.STATE_READY) {
            return;
        }
        try {
            assetDataSource.close();
            assetDataSource.open(new DataSpec(Uri.parse(ASSET_DIR + toPlay.getPath())));
        } catch (AssetDataSource.AssetDataSourceException e) {
            e.printStackTrace();
        }
        ExtractorMediaSource effectAudio = new ExtractorMediaSource(assetDataSource.getUri(), dataSourceFactory, extractorsFactory, null, null);
        effectPlayer.prepare(effectAudio);
        // As with feedback sounds, one listener is added per played effect and removes itself on
        // STATE_ENDED.
        effectPlayer.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                super.onPlayerStateChanged(playWhenReady, playbackState);
                switch (playbackState) {
                    case Player.STATE_ENDED: {
                        effectPlayer.setPlayWhenReady(false);
                        effectPlayer.removeListener(this);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
        effectPlayer.setPlayWhenReady(true);
    }

    /**
     * Pauses the background track only when the caller is the page that last called playBgm and
     * names the playing track; e.g. after playBgm("A", LOGIN_BGM), both stopBgm("B", LOGIN_BGM)
     * and stopBgm("A", MAINLAND_BGM) do nothing.
     */
    public synchronized void stopBgm(String pageName, Effects bgm) {
        Log.e("AudioMg", String.format("stop this.page is %s, page is %s", currentPage, pageName));
        if (!currentPage.equals(pageName)) return;
        if (currentBgm != bgm) {
            if (currentBgm != null)
                Log.e("AudioMG", String.format("stop current is %s, bgm is %s", currentBgm.getPath(), bgm.getPath()));
            return;
        }
        // The player is only paused, not released, so the next playBgm reuses it.
        if (bgmPlayer != null) bgmPlayer.setPlayWhenReady(false);
        currentBgm = null;
    }

    private void initExtras() {

    }

    /**
     * Asset paths, relative to ASSET_DIR, with a numeric index: 0-2 background music, 20-25
     * interface sounds, 101-102 game sounds, 201-209 correct and 301-306 incorrect answers,
     * 1001-1004 guides.
     */
    public enum Effects {

        LOGIN_BGM("music/BackgroundMusic/page_begin.mp3", 0),
        MAINLAND_BGM("music/BackgroundMusic/mainland.mp3", 1),
        GAME_END_BGM("music/BackgroundMusic/game_end.mp3", 2),
        BUTTON("music/SoundEffect/click_common_button.mp3", 20),
        MAINLAND_LOCK("music/SoundEffect/mainland_lock.mp3", 21),
        MAINLAND_UNLOCK("music/SoundEffect/mainland_unlock.mp3", 22),
        MAP_LOCK("music/Map/map_daijiesuo.mp3", 23),
        MAP_TOUCH("music/Map/map_touch.mp3", 24),
        MAINLAND_UNLOCK_TIPS("music/SoundEffect/mainland_unlock_tips.mp3", 25),
        CANNON_FIRE("music/GameSound/paopaolongfashe.mp3", 101),
        TRICKS_RESULT("music/GameSound/lalianzi.mp3", 102),
        GAME_CORRECT_1("music/GameSound/huidazhengque/zhengque1.mp3", 201),
        GAME_CORRECT_2("music/GameSound/huidazhengque/zhengque2.mp3", 202),
        GAME_CORRECT_3("music/GameSound/huidazhengque/zhengque3.mp3", 203),
        GAME_CORRECT_4("music/GameSound/huidazhengque/zhengque4.mp3", 204),
        GAME_CORRECT_5("music/GameSound/huidazhengque/zhengque5.mp3", 205),
        GAME_CORRECT_6("music/GameSound/huidazhengque/zhengque6.mp3", 206),
        GAME_CORRECT_7("music/GameSound/huidazhengque/zhengque7.mp3", 207),
        GAME_CORRECT_8("music/GameSound/huidazhengque/zhengque8.mp3", 208),
        GAME_CORRECT_9("music/GameSound/huidazhengque/zhengque9.mp3", 209),
        GAME_INCORRECT_1("music/GameSound/huidacuowu/cuowu1.mp3", 301),
        GAME_INCORRECT_2("music/GameSound/huidacuowu/cuowu2.mp3", 302),
        GAME_INCORRECT_3("music/GameSound/huidacuowu/cuowu3.mp3", 303),
        GAME_INCORRECT_4("music/GameSound/huidacuowu/cuowu4.mp3", 304),
        GAME_INCORRECT_5("music/GameSound/huidacuowu/cuowu5.mp3", 305),
        GAME_INCORRECT_6("music/GameSound/huidacuowu/cuowu6.mp3", 306),
        GUIDE_CANNON("music/GameSound/guide/guide_cannon.mp3", 1001),
        GUIDE_JIGSAW("music/GameSound/guide/guide_jigsaw.mp3", 1002),
        GUIDE_TRICKS("music/GameSound/guide/guide_tricks.mp3", 1003),
        GUIDE_CAPTURE("music/GameSound/guide/guide_capture.mp3", 1004),;
        int index;
        String path;

        Effects(String path, int index) {
            this.path = path;
            this.index = index;
        }

        /**
         * Returns the path of the first constant with this index, or null when none matches.
         */
        public static String getPathWithIndex(int index) {
            for (Effects toPlay : Effects.values()) {
                if (index == toPlay.getIndex()) {
                    return toPlay.getPath();
                }
            }
            return null;
        }

        public int getIndex() {
            return index;
        }

        /**
         * The setters change the shared enum constant for the whole process, so a new index also
         * changes what getPathWithIndex and playBgm's below-20 check see.
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
