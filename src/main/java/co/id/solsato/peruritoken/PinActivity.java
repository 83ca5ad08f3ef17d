/*
 * Displays the activity_pin layout and does nothing else: it sets no listeners and reads no intent
 * extras.
 */
package co.id.solsato.peruritoken;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
    }
}
