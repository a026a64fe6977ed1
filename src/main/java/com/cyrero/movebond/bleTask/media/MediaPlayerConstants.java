/*
 * Holds, as public string constants, the package names of many Android music players and the
 * broadcast action strings each one uses for track changes and play-state changes. Code that
 * listens for these broadcasts can match an incoming action or package against these values, and
 * MUSIC_APPS gathers a subset of the package names into one array for lookups or iteration. The
 * class holds no state beyond these compile-time constants and needs no setup or call order.
 */
package com.cyrero.movebond.bleTask.media;

/**
 * 这个类是统一管理各种music player的状态，记录
 */
public class MediaPlayerConstants {
    //google player package name
    public static final String GOOGLE_PACKAGE_NAME = "com.android.music";
    /**
     * Most players here follow one pattern: the package name plus ".metachanged" for a track
     * change and ".playstatechanged" for play or pause.
     */
    public static final String GOOGLE_META_CHANGED = "com.android.music.metachanged";
    /**
     * Joining literals with "+" forms a constant expression that is folded at compile time, so
     * this value is exactly "com.android.music.playstatechanged" and can serve as a switch case
     * label.
     */
    public static final String GOOGLE_PLAYSTATE_CHANGED = "com.android.music" + ".playstatechanged";
    //google play package name
    public static final String GOOGLE_PLAYER_PACKAGE_NAME = "com.google.android.music";
    //JRD player package name
    public static final String JRD_PACKAGE_NAME = "com.jrdcom.music";
    /**
     * Same suffix pattern as the first player, under the JRD package prefix.
     */
    public static final String JRD_META_CHANGED = "com.jrdcom.music.metachanged";
    public static final String JRD_PLAYSTATE_CHANGED = "com.jrdcom.music" + ".playstatechanged";
    //lewa package name
    public static final String LEWA_PACKAGE_NAME = "com.lewa.player";
    public static final String LEWA_MEDA_CHANGED = "com.lewa.player.metachanged";
    public static final String LEWA_PLAYSTATE_CHANGED = "com.lewa.player" + ".playstatechanged";
    //xiaomi player package name
    public static final String XIAOMI_PACKAGE_NAME = "com.miui.player";
    public static final String XIAOMI_MEDA_CHANGED = "com.miui.player.metachanged";
    public static final String XIAOMI_PLAYSTATE_CHANGED = "com.miui.player" + ".playstatechanged";
    //deezer player package name
    public static final String DEEZER_PACKAGE_NAME = "com.deezer.playerservice";
    /**
     * Deezer breaks the pattern: the meta constant holds ".action.TOGGLE_PLAYBACK" and the
     * play-state constant holds ".action.playstatechanged", both under the package prefix.
     */
    public static final String DEEZER_MEDA_CHANGED = "com.deezer.playerservice.action.TOGGLE_PLAYBACK";
    public static final String DEEZER_PLAYSTATE_CHANGED = "com.deezer.playerservice" + ".action.playstatechanged";
    //alcatel mix player package name
    public static final String MIX_PACKAGE_NAME = "com.cyrero.music5";
    /**
     * These actions use upper-case names under a prefix equal to the package name, so a suffix
     * match on "metachanged" would miss them.
     */
    public static final String MIX_MEDA_CHANGED = "com.cyrero.music5.TRACK_HAS_CHANGED";
    public static final String MIX_PLAYSTATE_CHANGED = "com.cyrero.music5.STATE_HAS_CHANGED";
    //mediaCenter player package name
    public static final String MEDIACENTER_PACKAGE_NAME = "com.android.mediacenter";
    public static final String MEDIACENTER_MEDA_CHANGED = "com.android.mediacenter.metachanged";
    public static final String MEDIACENTER_PLAYSTATE_CHANGED = "com.android.mediacenter" +
            ".playstatechanged";
    //QQ player package name
    public static final String QQ_PACKAGE_NAME = "com.tencent.qqmusic";
    /**
     * The concatenation yields "com.tencent.qqmusic.ACTION_META_CHANGED.QQMusicPhone", which is
     * the same string as the QQ play-state constant, so registering both adds one distinct action.
     */
    public static final String QQ_MEDA_CHANGED = "com.tencent.qqmusic" + ".ACTION_META_CHANGED" +
            ".QQMusicPhone";
    public static final String QQ_PLAYSTATE_CHANGED = "com.tencent.qqmusic.ACTION_META_CHANGED" +
            ".QQMusicPhone";
    //ttpod player package name
    public static final String TTPOD_PACKAGE_NAME = "com.sds.android.ttpod";
    /**
     * The action prefix differs from the package name, and this package is not in MUSIC_APPS, so
     * code walking that array never reaches it.
     */
    public static final String TTPOD_MEDA_CHANGED = "com.sds.android.ttpod.framework.base.Action" +
            ".play_media_changed";
    public static final String TTPOD_PLAYSTATE_CHANGED = "com.sds.android.ttpod.framework.base" +
            ".Action.play_status_changed";
    //samsung player package name
    public static final String SAMSUMG_PACKAGE_NAME = "com.sec.android.app.music";
    /**
     * Both Samsung actions share the "com.sec.android.music.state" prefix, which is not the
     * package name, so they cannot be derived from SAMSUMG_PACKAGE_NAME.
     */
    public static final String SAMSUNG_MEDA_CHANGED = "com.sec.android.music.state" + ".PLAY_STATE_CHANGED";
    public static final String SAMSUNG_PLAYSTATE_CHANGED = "com.sec.android.music.state" + ".META_CHANGED";
    //kugou player package name
    public static final String KUGOU_PACKAGE_NAME = "com.kugou.android";
    /**
     * Kugou actions live under "com.kugou.android.music", which extends the package name, and the
     * meta constant uses ".notificationavatarchanged".
     */
    public static final String KUGOU_MEDA_CHANGED = "com.kugou.android.music" + ".notificationavatarchanged";
    public static final String KUGOU_PLAYSTATE_CHANGED = "com.kugou.android.music" + ".playstatechanged";
    //lg player package name
    public static final String LG_PACKAGE_NAME = "com.lge.music";
    public static final String LG_MEDA_CHANGED = "com.lge.music.metachanged";
    public static final String LG_PLAYSTATE_CHANGED = "com.lge.music.playstatechanged";
    //htc player package name
    public static final String HTC_PACKAGE_NAME = "com.htc.music";
    public static final String HTC_MEDA_CHANGED = "com.htc.music.metachanged";
    public static final String HTC_PLAYSTATE_CHANGED = "com.htc.music.playstatechanged";
    //sony player package name
    public static final String SONY_PACKAGE_NAME = "com.sonyericsson.music";

    /**
     * The Sony meta constant uses a ".playbackcontrol.ACTION_TRACK_STARTED" action rather than the
     * usual ".metachanged" suffix.
     */
    public static final String SONY_MEDA_CHANGED = "com.sonyericsson.music" + ".playbackcontrol.ACTION_TRACK_STARTED";
    public static final String SONY_PLAYSTATE_CHANGED = "com.sonyericsson.music" + ".playstatechanged";
    //spotify player package name
    public static final String SPOTIFY_PACKAGE_NAME = "com.spotify.music";
    public static final String SPOTIFY_MEDA_CHANGED = "com.spotify.music" + ".metadatachanged";
    public static final String SPOTIFY_PLAYSTATE_CHANGED = "com.spotify.music" + ".playbackstatechanged";
    //ideas player package name
    public static final String IDEAS_PACKAGE_NAME = "com.telcel.imk";
    /**
     * This player gets two actions, rewind and forward, in place of a single meta action, all
     * under a prefix unrelated to its package name.
     */
    public static final String SIDEAS_MEDA_RWIND_CHANGED = "br.com.conception.imusica" + ".NOTIFICATIONREWIND";
    public static final String SIDEAS_MEDA_FORWARD_CHANGED = "br.com.conception.imusica" + ".NOTIFICATIONFORWARD";
    public static final String IDEAS_PLAYSTATE_CHANGED = "br.com.conception.imusica" + ".NOTIFICATIONPLAYPAUSE";
    //kuwo player package name
    public static final String KUWO_PACKAGE_NAME = "cn.kuwo.player";
    /**
     * Kuwo uses a bare action with no package prefix, and both Kuwo constants are equal, so
     * matching on the action alone cannot tell a track change from a play-state change.
     */
    public static final String KUWO_MEDA_CHANGED = "ACTION_WIDGET_UPDATE";
    public static final String KUWO_PLAYSTATE_CHANGED = "ACTION_WIDGET_UPDATE";
    //xiami player package name
    public static final String XIAMI_PACKAGE_NAME = "fm.xiami.main";
    /**
     * The two Xiami actions use different prefixes, "fm.xiami.golauncher" and "fm.xiami.bc",
     * neither equal to the package name.
     */
    public static final String XIAMI_MEDA_CHANGED = "fm.xiami.golauncher.notify";
    public static final String XIAMI_PLAYSTATE_CHANGED = "fm.xiami.bc.play_state_changed";
    //baidu player package name
    public static final String BAIDU_PACKAGE_NAME = "com.ting.mp3.android";
    /**
     * Baidu actions drop the ".android" segment of the package name.
     */
    public static final String BAIDU_MEDA_CHANGED = "com.ting.mp3.playinfo_changed";
    public static final String BAIDU_PLAYSTATE_CHANGED = "com.ting.mp3.playing_state_changed";
    //qianqian player package name
    public static final String QIANQIAN_PACKAGE_NAME = "com.ting.mp3.qianqian.android";
    //musixmatch player package name
    public static final String MUSIXMATCH_PACKAGE_NAME = "com.musixmatch.android.lyrify";
    public static final String MUSIXMATCH_MEDA_CHANGED = "com.musixmatch.android.lyrify" + ".metachanged";
    public static final String MUSIXMATCH_PLAYSTATE_CHANGED = "com.musixmatch.android.lyrify" + ".playstatechanged";
    /**
     * Holds the same string as MUSIXMATCH_PACKAGE_NAME.
     */
    public static final String MUSIXMATCH_SERVICE = "com.musixmatch.android.lyrify";
    /**
     * Lists 21 package names; the TTPOD and Qianqian packages are left out, so any check against
     * this array treats those two as unknown.
     */
    public static final String[] MUSIC_APPS = {GOOGLE_PACKAGE_NAME, GOOGLE_PLAYER_PACKAGE_NAME,
            JRD_PACKAGE_NAME, MIX_PACKAGE_NAME, MEDIACENTER_PACKAGE_NAME, SAMSUMG_PACKAGE_NAME, LG_PACKAGE_NAME,
            HTC_PACKAGE_NAME, SONY_PACKAGE_NAME, SPOTIFY_PACKAGE_NAME, IDEAS_PACKAGE_NAME, LEWA_PACKAGE_NAME,
            DEEZER_PACKAGE_NAME, XIAOMI_PACKAGE_NAME, KUGOU_PACKAGE_NAME, QQ_PACKAGE_NAME, KUWO_PACKAGE_NAME,
            XIAMI_PACKAGE_NAME, BAIDU_PACKAGE_NAME, MUSIXMATCH_PACKAGE_NAME,
            MediaPlayerConstants.SAMSUMG_MILK_PACKAGE_NAME};
    /**
     * The array above may name this field before its declaration only because the reference is
     * qualified. Since this is a constant variable, it is set before MUSIC_APPS is built, so the
     * array holds the string. If the value were computed at run time, the array would hold null.
     */
    public static final String SAMSUMG_MILK_PACKAGE_NAME = "com.samsung.android.app.music.chn";
}
