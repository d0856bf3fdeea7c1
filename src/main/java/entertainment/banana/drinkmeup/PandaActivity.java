/*
 * Runs a two-dice drinking game. A tap on either die starts a roll: rollDice shows random faces
 * every 100 ms through a Handler, and after the last frame result maps the final pair to an
 * instruction text. The fields rolling, times and victimPresent carry state between taps, frames
 * and rounds.
 */
package entertainment.banana.drinkmeup;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Random;

public class PandaActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView topDice;
    ImageView bottomDice;
    TextView instructionView;
    /**
     * Set once any roll sums to 3 and never cleared afterwards, so every later roll showing a 3
     * adds the victim-drink line.
     */
    boolean victimPresent;
    boolean rolling;
    Random random;
    /**
     * Frames left in the current roll; rollDice decrements it and stops at zero.
     */
    int times;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panda);
        instructionView=(TextView)findViewById(R.id.panda_instructions);
        topDice = (ImageView)findViewById(R.id.top_dice);
        bottomDice = (ImageView)findViewById(R.id.bottom_dice);
        victimPresent=false;
        rolling=false;
        random = new Random(Calendar.getInstance().getTimeInMillis());
        topDice.setOnClickListener(this);
        bottomDice.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // A tap during a roll adds one more frame, extending the animation by 100 ms per extra
        // tap.
        if (rolling){
            times++;
        }else{
            instructionView.setText("...");
            rolling=true;
            // With no extra taps, frames run at 0, 100, 200, 300 and 400 ms, and the fifth pair is
            // the result.
            times=5;
            rollDice();
        }
    }

    public void result(int one, int two){
        rolling=false;
        String instruction = "";
        boolean next = true;
        // The victim line survives only when a later branch appends with += (double three, or sums
        // 5, 7, 9 and 8); branches that assign with = overwrite it. Example: with a victim
        // present, 3+4 gives the victim-drink line followed by the yell text.
        if(victimPresent && (one==3 || two ==3)){
            instruction+= getString(R.string.panda_victim_drink) + "\n";
            next = false;
        }
        // Order matters: a sum of 3 is checked first, then doubles from six down, then sums 5, 7,
        // 9 and 8. Rolls matching none, such as 6+4 or 1+3 with no victim, leave next true and
        // show the next-player text.
        if(one+two==3){
            victimPresent = true;
            instruction=getString(R.string.panda_victim);
            next =false;
        }else if(one==6&&two==6){
            instruction= getString(R.string.panda_king);
            next = false;
        }else if(one==5&&two==5){
            instruction= getString(R.string.panda_five_double);
            next =false;
        }else if(one==4&&two==4){
            instruction= getString(R.string.panda_four_double);
            next =false;
        }else if(one==3&&two==3){

            instruction+= getString(R.string.panda_three_double);
            next =false;
        }else if(one==2&&two==2){
            next =false;
            instruction= getString(R.string.panda_two_double);
        }else if(one == 1 && two == 1){
            next =false;
            instruction= getString(R.string.panda_one_double);
        }else if(one+two==5){
            next =false;
            instruction+= getString(R.string.panda_nose);
        }else if(one+two==7){
            next =false;
            instruction+= getString(R.string.panda_yell);
        }else if(one+two==9){
            next =false;
            instruction+= getString(R.string.panda_left);
        }else if(one+two==8){
            next =false;
            instruction+= getString(R.string.panda_right);
        }

        if(next){
            instruction= getString(R.string.panda_next);
        }
        instructionView.setText(instruction);
    }
    /**
     * Maps faces 1 to 6 to their drawables; any other number gives 0.
     */
    public int getDice(int nr){
        int res = 0;
        switch (nr){
            case 1:
                res= R.drawable.dice_one;
                break;
            case 2:
                res= R.drawable.dice_two;
                break;
            case 3:
                res= R.drawable.dice_three;
                break;
            case 4:
                res= R.drawable.dice_four;
                break;
            case 5:
                res= R.drawable.dice_five;
                break;
            case 6:
                res= R.drawable.dice_six;
                break;

        }
        return res;
    }

    public void rollDice(){
        int one = random.nextInt(6)+1;
        int two = random.nextInt(6)+1;
        topDice.setImageResource(getDice(one));
        bottomDice.setImageResource(getDice(two));
        times--;

        if(times<=0){
            result(one,two);
        }else {
            // new Handler() binds to the calling thread's looper; rollDice is first called from
            // onClick, so every frame runs on the UI thread and can update the dice views.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rollDice();
                }
            }, 100);

        }
    }


}
