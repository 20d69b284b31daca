/*
 * Plays a looping 96-frame background animation on one view. A worker thread counts frame numbers
 * from 1 to 96 and publishes each one. The UI-thread progress callback turns that number into the
 * matching drawable and sets it as the view's background. A static volatile flag gates playback:
 * while it is false the loop only polls once a second, and the loop ends only when the task is
 * cancelled.
 */
package de.norlemex.lausitzer_seenland.helper;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.requisites.Util;
import android.view.View;

import de.norlemex.lausitzer_seenland.R;

/**
 * The type parameters mean no input, an Integer frame number per progress step, and no result. The
 * work happens in doInBackground on a worker thread, while onProgressUpdate runs on the UI thread,
 * so the view is touched only from the UI thread.
 */
public class ImageChange extends AsyncTask<Void, Integer, Void> {

    /**
     * The flag is static, so one value starts and pauses every instance at once. Volatile makes a
     * write from another thread visible to the polling loop, which otherwise might never see the
     * change.
     */
    public static volatile boolean PlayAnimation = false;

    /**
     * The view whose background is swapped on each frame. It is set once in the constructor and
     * read only on the UI thread.
     */
    private View BGView;

    /**
     * Shows frame 1 right away, so the view has a background before the task is executed and
     * before the flag is first set.
     */
    public ImageChange(View vBG) {
        BGView = vBG;
        Util.setViewBackground(BGView, Util.getResDrawable(R.drawable.ani_01));
    }

    /**
     * Loops until cancel is requested on the task. Each pass while playing publishes one frame
     * number and sleeps 1000 / 24 ms. Each pass while paused publishes nothing and sleeps 1000 ms,
     * so a resume can take up to about a second to show.
     */
    @Override
    protected Void doInBackground(Void... objects) {
        // The counter lives outside the loop, so it survives a pause. After a resume, playback
        // goes on from the frame after the last one published, not from frame 1.
        int img_count = 1;

        // Cancellation is only checked here, once per pass. The loop therefore stops at most one
        // sleep after cancel is requested.
        while(!isCancelled()) {
            // The flag is read fresh on each pass. Clearing it mid-cycle stops publishing at the
            // next pass without resetting the counter.
            if(PlayAnimation) {
                // publishProgress only posts the value to the UI thread and returns at once, so
                // the worker's timing does not wait for the background to be set.
                publishProgress(img_count);

                // Wraps after the last frame, so published values always stay in 1..96. For
                // example, after frame 96 is published the counter becomes 1, and the next pass
                // shows frame 1 again.
                if (img_count == 96)
                    img_count = 1;
                else
                    ++img_count;

                // Integer division gives 41 ms, which is roughly 24 frames per second. One full
                // cycle of 96 frames then takes at least 96 × 41 = 3936 ms, plus the time each
                // pass itself spends.
                Util.Sleep(1000 / 24);
            } else {
                // The long sleep while paused keeps the idle loop from busy-spinning.
                Util.Sleep(1000);
            }
        }

        // The result type is Void, so there is nothing to return. A cancelled AsyncTask delivers
        // onCancelled rather than onPostExecute in any case.
        return null;
    }

    /**
     * Runs on the UI thread for each published value, in publish order. If the UI thread falls
     * behind, posted frames queue up and are applied one after another.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is used, since the worker publishes exactly one number per call.
        int index = values[0];
        Drawable bg;

        // Maps each frame number to its drawable one-to-one: number n selects the resource named
        // with n padded to two digits. A new frame must get both a case here and a matching change
        // to the wrap limit in doInBackground.
        switch(index) {
            // Frame 1 is the same drawable the constructor sets, so the first published frame
            // after start does not change what is shown.
            case 1:
                bg = Util.getResDrawable(R.drawable.ani_01);
                break;
            case 2:
                bg = Util.getResDrawable(R.drawable.ani_02);
                break;
            case 3:
                bg = Util.getResDrawable(R.drawable.ani_03);
                break;
            case 4:
                bg = Util.getResDrawable(R.drawable.ani_04);
                break;
            case 5:
                bg = Util.getResDrawable(R.drawable.ani_05);
                break;
            case 6:
                bg = Util.getResDrawable(R.drawable.ani_06);
                break;
            case 7:
                bg = Util.getResDrawable(R.drawable.ani_07);
                break;
            case 8:
                bg = Util.getResDrawable(R.drawable.ani_08);
                break;
            case 9:
                bg = Util.getResDrawable(R.drawable.ani_09);
                break;
            case 10:
                bg = Util.getResDrawable(R.drawable.ani_10);
                break;
            case 11:
                bg = Util.getResDrawable(R.drawable.ani_11);
                break;
            case 12:
                bg = Util.getResDrawable(R.drawable.ani_12);
                break;
            case 13:
                bg = Util.getResDrawable(R.drawable.ani_13);
                break;
            case 14:
                bg = Util.getResDrawable(R.drawable.ani_14);
                break;
            case 15:
                bg = Util.getResDrawable(R.drawable.ani_15);
                break;
            case 16:
                bg = Util.getResDrawable(R.drawable.ani_16);
                break;
            case 17:
                bg = Util.getResDrawable(R.drawable.ani_17);
                break;
            case 18:
                bg = Util.getResDrawable(R.drawable.ani_18);
                break;
            case 19:
                bg = Util.getResDrawable(R.drawable.ani_19);
                break;
            case 20:
                bg = Util.getResDrawable(R.drawable.ani_20);
                break;
            case 21:
                bg = Util.getResDrawable(R.drawable.ani_21);
                break;
            case 22:
                bg = Util.getResDrawable(R.drawable.ani_22);
                break;
            case 23:
                bg = Util.getResDrawable(R.drawable.ani_23);
                break;
            case 24:
                bg = Util.getResDrawable(R.drawable.ani_24);
                break;
            case 25:
                bg = Util.getResDrawable(R.drawable.ani_25);
                break;
            case 26:
                bg = Util.getResDrawable(R.drawable.ani_26);
                break;
            case 27:
                bg = Util.getResDrawable(R.drawable.ani_27);
                break;
            case 28:
                bg = Util.getResDrawable(R.drawable.ani_28);
                break;
            case 29:
                bg = Util.getResDrawable(R.drawable.ani_29);
                break;
            case 30:
                bg = Util.getResDrawable(R.drawable.ani_30);
                break;
            case 31:
                bg = Util.getResDrawable(R.drawable.ani_31);
                break;
            case 32:
                bg = Util.getResDrawable(R.drawable.ani_32);
                break;
            case 33:
                bg = Util.getResDrawable(R.drawable.ani_33);
                break;
            case 34:
                bg = Util.getResDrawable(R.drawable.ani_34);
                break;
            case 35:
                bg = Util.getResDrawable(R.drawable.ani_35);
                break;
            case 36:
                bg = Util.getResDrawable(R.drawable.ani_36);
                break;
            case 37:
                bg = Util.getResDrawable(R.drawable.ani_37);
                break;
            case 38:
                bg = Util.getResDrawable(R.drawable.ani_38);
                break;
            case 39:
                bg = Util.getResDrawable(R.drawable.ani_39);
                break;
            case 40:
                bg = Util.getResDrawable(R.drawable.ani_40);
                break;
            case 41:
                bg = Util.getResDrawable(R.drawable.ani_41);
                break;
            case 42:
                bg = Util.getResDrawable(R.drawable.ani_42);
                break;
            case 43:
                bg = Util.getResDrawable(R.drawable.ani_43);
                break;
            case 44:
                bg = Util.getResDrawable(R.drawable.ani_44);
                break;
            case 45:
                bg = Util.getResDrawable(R.drawable.ani_45);
                break;
            case 46:
                bg = Util.getResDrawable(R.drawable.ani_46);
                break;
            case 47:
                bg = Util.getResDrawable(R.drawable.ani_47);
                break;
            case 48:
                bg = Util.getResDrawable(R.drawable.ani_48);
                break;
            case 49:
                bg = Util.getResDrawable(R.drawable.ani_49);
                break;
            case 50:
                bg = Util.getResDrawable(R.drawable.ani_50);
                break;
            case 51:
                bg = Util.getResDrawable(R.drawable.ani_51);
                break;
            case 52:
                bg = Util.getResDrawable(R.drawable.ani_52);
                break;
            case 53:
                bg = Util.getResDrawable(R.drawable.ani_53);
                break;
            case 54:
                bg = Util.getResDrawable(R.drawable.ani_54);
                break;
            case 55:
                bg = Util.getResDrawable(R.drawable.ani_55);
                break;
            case 56:
                bg = Util.getResDrawable(R.drawable.ani_56);
                break;
            case 57:
                bg = Util.getResDrawable(R.drawable.ani_57);
                break;
            case 58:
                bg = Util.getResDrawable(R.drawable.ani_58);
                break;
            case 59:
                bg = Util.getResDrawable(R.drawable.ani_59);
                break;
            case 60:
                bg = Util.getResDrawable(R.drawable.ani_60);
                break;
            case 61:
                bg = Util.getResDrawable(R.drawable.ani_61);
                break;
            case 62:
                bg = Util.getResDrawable(R.drawable.ani_62);
                break;
            case 63:
                bg = Util.getResDrawable(R.drawable.ani_63);
                break;
            case 64:
                bg = Util.getResDrawable(R.drawable.ani_64);
                break;
            case 65:
                bg = Util.getResDrawable(R.drawable.ani_65);
                break;
            case 66:
                bg = Util.getResDrawable(R.drawable.ani_66);
                break;
            case 67:
                bg = Util.getResDrawable(R.drawable.ani_67);
                break;
            case 68:
                bg = Util.getResDrawable(R.drawable.ani_68);
                break;
            case 69:
                bg = Util.getResDrawable(R.drawable.ani_69);
                break;
            case 70:
                bg = Util.getResDrawable(R.drawable.ani_70);
                break;
            case 71:
                bg = Util.getResDrawable(R.drawable.ani_71);
                break;
            case 72:
                bg = Util.getResDrawable(R.drawable.ani_72);
                break;
            case 73:
                bg = Util.getResDrawable(R.drawable.ani_73);
                break;
            case 74:
                bg = Util.getResDrawable(R.drawable.ani_74);
                break;
            case 75:
                bg = Util.getResDrawable(R.drawable.ani_75);
                break;
            case 76:
                bg = Util.getResDrawable(R.drawable.ani_76);
                break;
            case 77:
                bg = Util.getResDrawable(R.drawable.ani_77);
                break;
            case 78:
                bg = Util.getResDrawable(R.drawable.ani_78);
                break;
            case 79:
                bg = Util.getResDrawable(R.drawable.ani_79);
                break;
            case 80:
                bg = Util.getResDrawable(R.drawable.ani_80);
                break;
            case 81:
                bg = Util.getResDrawable(R.drawable.ani_81);
                break;
            case 82:
                bg = Util.getResDrawable(R.drawable.ani_82);
                break;
            case 83:
                bg = Util.getResDrawable(R.drawable.ani_83);
                break;
            case 84:
                bg = Util.getResDrawable(R.drawable.ani_84);
                break;
            case 85:
                bg = Util.getResDrawable(R.drawable.ani_85);
                break;
            case 86:
                bg = Util.getResDrawable(R.drawable.ani_86);
                break;
            case 87:
                bg = Util.getResDrawable(R.drawable.ani_87);
                break;
            case 88:
                bg = Util.getResDrawable(R.drawable.ani_88);
                break;
            case 89:
                bg = Util.getResDrawable(R.drawable.ani_89);
                break;
            case 90:
                bg = Util.getResDrawable(R.drawable.ani_90);
                break;
            case 91:
                bg = Util.getResDrawable(R.drawable.ani_91);
                break;
            case 92:
                bg = Util.getResDrawable(R.drawable.ani_92);
                break;
            case 93:
                bg = Util.getResDrawable(R.drawable.ani_93);
                break;
            case 94:
                bg = Util.getResDrawable(R.drawable.ani_94);
                break;
            case 95:
                bg = Util.getResDrawable(R.drawable.ani_95);
                break;
            // The highest case must equal the wrap limit of 96 in doInBackground. Otherwise frames
            // are skipped or values fall through to default.
            case 96:
                bg = Util.getResDrawable(R.drawable.ani_96);
                break;
            // Any number outside 1..96 leaves the current background as it is. This task's own
            // counter never produces such a value.
            default:
                return;
        }

        // The view background is only set on the UI thread, here and in the constructor, never
        // from the worker loop.
        Util.setViewBackground(BGView, bg);
    }
}
