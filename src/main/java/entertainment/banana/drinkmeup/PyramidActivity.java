/*
 * Lets the player choose a number from 2 to 4 and opens PyramidGameActivity with it: onCreate sets
 * the picker's range and wires the button, and the click packs the value into the launch intent.
 */
package entertainment.banana.drinkmeup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

public class PyramidActivity extends AppCompatActivity {

    NumberPicker numberPicker;
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pyramid);

        numberPicker = (NumberPicker) findViewById(R.id.number_picker);
        numberPicker.setMinValue(2);
        numberPicker.setMaxValue(4);

        button = (Button) findViewById(R.id.pyramid_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), PyramidGameActivity.class);
                // The picker is read when the button is clicked, so the current value is sent as
                // an int extra; the game screen must read it back under the same pyramidExtra key.
                i.putExtra("pyramidExtra", numberPicker.getValue());
                startActivity(i);
            }
        });
    }

}
