/*
 * Runs a four-horse race on screen. One button click starts all four animated GIFs and a
 * self-rescheduling loop that nudges each horse right by a randomly varied step, until one reaches
 * the finish. The loop then stops every animation and names the winner. The next click resets
 * positions and labels, and the click after that starts a new race. The start flag decides which
 * of the two a click does, and the per-horse step fields carry each horse's pace from one tick to
 * the next.
 */
package entertainment.banana.drinkmeup;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifTextView;

public class HorseRaceActivity extends AppCompatActivity {

    GifTextView grayHorseGif;
    GifTextView blackHorseGif;
    GifTextView brownHorseGif;
    GifTextView whiteHorseGif;

    GifDrawable grayHorse;
    GifDrawable blackHorse;
    GifDrawable brownHorse;
    GifDrawable whiteHorse;

    /**
     * Per-horse step, in pixels added to the translation on each tick; move() keeps it between MIN
     * and MAX.
     */
    float grayX;
    float blackX;
    float brownX;
    float whiteX;

    /**
     * Bounds for a step. 0.2 is also the value every horse gets when a race begins.
     */
    final float MIN=.2f;
    final float MAX=6;

    /**
     * True while the button will start a race, false while it will reset one.
     */
    boolean start;
    TextView instructionView;
    Button button;

    Random random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horse_race);

        blackHorseGif = (GifTextView) findViewById(R.id.black_horse_gif);
        grayHorseGif = (GifTextView) findViewById(R.id.gray_horse_gif);
        brownHorseGif = (GifTextView) findViewById(R.id.brown_horse_gif);
        whiteHorseGif = (GifTextView) findViewById(R.id.white_horse_gif);

        instructionView = (TextView) findViewById(R.id.horse_race_instructions);
        button = (Button) findViewById(R.id.horse_race_button);

        start = true;
        // Seeded with the current time so each launch yields a different race.
        random = new Random(Calendar.getInstance().getTimeInMillis());

        try{
            blackHorse = new GifDrawable(getResources(),R.drawable.black_horse);
            // Each GIF is stopped right after loading so the horses stand still until the race
            // starts.
            blackHorse.stop();
            blackHorseGif.setBackground(blackHorse);

            grayHorse = new GifDrawable(getResources(),R.drawable.gray_horse);
            grayHorse.stop();
            grayHorseGif.setBackground(grayHorse);

            brownHorse = new GifDrawable(getResources(),R.drawable.brown_horse);
            brownHorse.stop();
            brownHorseGif.setBackground(brownHorse);

            whiteHorse = new GifDrawable(getResources(),R.drawable.white_horse);
            whiteHorse.stop();
            whiteHorseGif.setBackground(whiteHorse);

        }catch (IOException e){
            // If a GIF fails to load, the instructions show this message; horses loaded before the
            // failure keep their backgrounds.
            instructionView.setText("Error");
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(start==true){
                    start=false;
                    instructionView.setVisibility(View.INVISIBLE);
                    button.setVisibility(View.INVISIBLE);

                    // Both views are hidden during the race and show again, in place, at its end.
                    button.setText(R.string.reset);

                    // Every horse restarts at the minimum step, so the first ticks are slow and
                    // pace builds up through move().
                    blackX = .2f;
                    grayX = .2f;
                    brownX = .2f;
                    whiteX = .2f;

                    blackHorse.start();
                    grayHorse.start();
                    brownHorse.start();
                    whiteHorse.start();

                    race();
                }
                else{
                    start = true;
                    instructionView.setText(R.string.horse_race_start);
                    button.setText(R.string.start);

                    // Zero translation puts every horse back at its layout position for the next
                    // race.
                    instructionView.setTranslationX(0.0f);
                    button.setTranslationX(0.f);
                    blackHorseGif.setTranslationX(0.0f);
                    grayHorseGif.setTranslationX(0.0f);
                    brownHorseGif.setTranslationX(0.0f);
                    whiteHorseGif.setTranslationX(0.0f);
                }
            }
        });
    }

    /**
     * One race tick, always on the UI thread. Horses move in the fixed order black, gray, brown,
     * white, and the first whose translation reaches 800 ends the race at once. Horses after it
     * are not moved that tick, so black wins a tick in which two would cross. Otherwise the method
     * posts itself again 2 ms later, repeating until a finish.
     */
    public void race(){

        //black horse
        blackX= move(blackX);
        // Animation playback speed rises with the step. For black it is 0.5 plus a tenth of the
        // step, so step 4 gives 0.9; the other horses use a 0.8 base.
        blackHorse.setSpeed(.5f+blackX/10);
        float x=blackHorseGif.getTranslationX()+blackX;
        blackHorseGif.setTranslationX(x);
        // The finish line is 800 pixels of translation from the start position.
        if(x>=800){//end race
            instructionView.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            instructionView.setText(getString(R.string.black_horse)+" "+getString(R.string.horse_race_end));
            blackHorse.stop();
            grayHorse.stop();
            brownHorse.stop();
            whiteHorse.stop();
            return;
        }

        //gray horse
        grayX= move(grayX);
        grayHorse.setSpeed(.8f+grayX/10);
        x=grayHorseGif.getTranslationX()+grayX;
        grayHorseGif.setTranslationX(x);
        if(x>=800){//end race
            instructionView.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            instructionView.setText(getString(R.string.gray_horse)+" "+getString(R.string.horse_race_end));
            blackHorse.stop();
            grayHorse.stop();
            brownHorse.stop();
            whiteHorse.stop();
            return;
        }

        //brown horse
        brownX= move(brownX);
        brownHorse.setSpeed(.8f+brownX/10);
        x=brownHorseGif.getTranslationX()+brownX;
        brownHorseGif.setTranslationX(x);
        if(x>=800){//end race
            instructionView.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            instructionView.setText(getString(R.string.brown_horse)+" "+getString(R.string.horse_race_end));
            blackHorse.stop();
            grayHorse.stop();
            brownHorse.stop();
            whiteHorse.stop();
            return;
        }

        //white horse
        whiteX= move(whiteX);
        whiteHorse.setSpeed(.8f+whiteX/10);
        x=whiteHorseGif.getTranslationX()+whiteX;
        whiteHorseGif.setTranslationX(x);
        if(x>=800){//end race
            instructionView.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            instructionView.setText(getString(R.string.white_horse)+" "+getString(R.string.horse_race_end));
            blackHorse.stop();
            grayHorse.stop();
            brownHorse.stop();
            whiteHorse.stop();
            return;
        }

        // A Handler made here binds to the calling thread's looper, so the next tick also runs on
        // the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                race();
            }
        }, 2);
    }


    /**
     * calculates a horse's next speed
     * @param vel current speed
     * @return new speed
     */
    public float move(float vel){
        // The random change is a value in [0, 1) minus 0.42, minus a fiftieth of the step, then
        // halved. Its mean is zero at step 4, so paces drift toward 4. From 0.2 with a draw of
        // 0.5, a = (0.5 - 0.42 - 0.004) / 2 = 0.038, and the step becomes 0.238.
        float a=random.nextFloat()-.42f-(vel/50);
        a=a/2;
        vel=vel+a;
        // Clamping keeps every horse moving forward and caps a tick at 6 pixels.
        if(vel<MIN) vel=MIN;
        if(vel>MAX) vel=MAX;
        return vel;
    }



}
