package app.export.excel;

import android.content.Context;
import android.media.AudioManager;

/**
 * One shared handle on the system's audio service, through which the alarm screen reads the
 * stream volumes.
 */
public class VolumeHelper {
    public static VolumeHelper instance;

    public final AudioManager audioManager;

    public VolumeHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Made from the application context on the first call, so no activity is held. */
    public static synchronized VolumeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VolumeHelper(context.getApplicationContext());
        }
        return instance;
    }
}
