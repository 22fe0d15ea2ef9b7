/*
 * Loads each file in the app's "sound" asset folder into a SoundPool, keyed by its file name, and
 * plays them by name at low volume.
 */
package com.dradeno.postgps.misc;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class MiscHelper {
    static final String TAG = "MiscHelper";
    
    private SoundPool soundPool = null;
    HashMap<String, Integer> soundPoolMap = null;
    
    public MiscHelper(Context context) {
       // Allows up to 4 sounds at once on the ring stream.
       soundPool = new SoundPool(4, AudioManager.STREAM_RING, 100);
       soundPoolMap = new HashMap<String, Integer>();
       
       AssetManager m = context.getAssets();
       String[] fileList = null;
       try {
           fileList = m.list("sound");
           for(String item : fileList){
               // The key is the bare file name, such as "camera_focus_beep.ogg", and the value is
               // the sound ID that load returns.
               soundPoolMap.put(item, soundPool.load(m.openFd("sound/" + item), 0));
           }
       } catch (IOException e) {
           e.printStackTrace();
       }
    }

    public void close(){
        if(null != soundPool){
            soundPool.release();
        }
    }

    public void playSound(String name) {
        if(soundPoolMap.containsKey(name)){
            // Plays at 0.1 volume on both channels, priority 0, with no loop and at normal rate;
            // since SoundPool loads asynchronously, a call made just after construction may stay
            // silent.
            soundPool.play(soundPoolMap.get(name), 0.1f, 0.1f, 0, 0, 1.0f);
        }else{
            Log.w(TAG, "not found the sound.");
        }
    }

}
