/*
 * Wraps MiscHelper to play sounds by asset name and to release the SoundPool through destroy.
 */
package com.dradeno.postgps.misc;

import android.content.Context;

public class MiscService {
    /**
     * These values are file names inside the assets' "sound" folder, as playSound expects.
     */
    public final String CAMERA_FOCUS_BEEP = "camera_focus_beep.ogg";
    public final String CAMERA_TAKE_KA      = "camera_take_ka.ogg";
    
    private MiscHelper miscHelper = null;
    
    public MiscService(Context context){
        miscHelper = new MiscHelper(context);
    }
    
    public void destroy(){
        miscHelper.close();
    }
    
    public void playSound(String name){
        miscHelper.playSound(name);
    }
    
    
}
