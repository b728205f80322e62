/*
 * Plays short feedback sounds through one shared static SoundPool, picked by the key "0" or "1".
 * initSoundPool must run first, since play reads the context, pool and map it sets.
 */
package com.rt250.bt4demo.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.rt250.bt4demo.R;

import java.util.HashMap;
import java.util.Map;

public class SoundUtil {
    public static SoundPool sp;// 声明一个SoundPool
    public static Map<String, Integer> soundMap;// 定义一个HashMap，用于存放音频流的ID
    public static Context context;

    public static void initSoundPool(Context contextTemp) {
      context = contextTemp;
        // Allows at most one stream to play at a time.
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        soundMap = new HashMap<>();
        // Only these two keys are loaded, so play must be given "0" or "1".
        soundMap.put("0", sp.load(context, R.raw.rfid_sound, 1));
        soundMap.put("1", sp.load(context, R.raw.operate_sound, 1));
    }

    public static void play(String sound, int number) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolumn = am
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 返回当前AudioManager对象的最大音乐音量
        float volumnCurrent = am
                .getStreamVolume(AudioManager.STREAM_MUSIC);// 返回当前AudioManager对象的音乐音量
        // Scales playback by the music stream's current level, so volume 6 of a maximum of 15
        // gives 0.4 on both channels.
        float volume = volumnCurrent / audioMaxVolumn;// 为左声道音量和右声道音量赋相同的值
        // 第一个参数为需要播放的音频流的ID，第二、三个参数为左右声道的音量，第四个参数为流的优先级；
        // 第五个参数为播放时的循环次数，为0则不循环，为-1则永远循环，该值为n则表示播放n+1次；
        // 第六个参数为播放的速率，范围0.5-2.0f,1为正常速度。
        sp.play(soundMap.get(sound), volume, volume, 1, number, 1.0f);
    }
}
