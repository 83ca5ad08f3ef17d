/*
 * Collects the first entry of a new six-digit PIN on a ten-key keypad, filling one indicator
 * circle per digit and greying it again on delete. Once six digits are in, confirmdialog passes
 * the entry to InputConfirmPinActivity as the "pin" extra and finishes this screen. Nothing is
 * stored here; saving happens only after the confirmation screen matches the second entry.
 */
package co.id.solsato.peruritoken;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class InputNewPinActivity extends AppCompatActivity {
    /**
     * Circle N turns blue when the Nth digit is typed and grey when that digit is deleted.
     */
    ImageView cirlcle1, cirlcle2,cirlcle3, cirlcle4, cirlcle5,cirlcle6;
    Button satu, dua,tiga,empat,lima,enam,tujuh,delapan,sembilan,nol;
    ImageView delete;
    /**
     * count tracks pin.length() exactly and never exceeds max; both change together in every key
     * listener.
     */
    int max = 6;
    int count = 0;
    SessionPin sessionPin;
    SessionManager sessionManager;
    /**
     * The first PIN entry, built one digit at a time and handed on unencrypted in the intent
     * extra.
     */
    String pin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_new_pin);
        // hide() is called directly on the result, so the activity theme must supply an action bar
        // or this line throws.
        getSupportActionBar().hide();
        sessionManager = new SessionManager(this);
        sessionPin = new SessionPin(this);
        satu = findViewById(R.id.btnsatu);
        dua = findViewById(R.id.btndua);
        tiga = findViewById(R.id.btntiga);
        empat = findViewById(R.id.btnempat);
        lima = findViewById(R.id.btnlima);
        enam = findViewById(R.id.btnenam);
        tujuh = findViewById(R.id.btntuju);
        delapan = findViewById(R.id.btndelapan);
        sembilan = findViewById(R.id.btnsembilan);
        nol = findViewById(R.id.btnnol);
        delete = findViewById(R.id.btnhapus);
        cirlcle1 = findViewById(R.id.circle1);
        cirlcle2 = findViewById(R.id.circle2);
        cirlcle3 = findViewById(R.id.circle3);
        cirlcle4 = findViewById(R.id.circle4);
        cirlcle5 = findViewById(R.id.circle5);
        cirlcle6 = findViewById(R.id.circle6);

        satu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard blocks input past six digits. The sixth press fills circle6 and
                // immediately moves on to the confirmation screen.
                if (count < max) {
                    pin += "1";
                    count++;
                    changecircle();
                    if(count == max){
                        confirmdialog();
                    }
                }
            }
        });

        dua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (count < max) {
                    pin += "2";
                    count++;
                    changecircle();
                    if(count == max){
                        confirmdialog();
                    }
                }
            }
        });

        tiga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (count < max) {
                    pin += "3";
                    count++;

                    changecircle();
                    if(count == max){
                        confirmdialog();
                    }
                }
            }
        });

        empat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (count < max) {
                    pin += "4";
                    count++;

                    changecircle();
                    if(count == max){
                        confirmdialog();
                    }
                }
            }
        });

        lima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (count < max) {
                    pin += "5";
                    count++;

                    changecircle();
                    if(count == max){
                        confirmdialog();
                    }
                }
            }
        });

        enam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (count < max) {
                    pin += "6";
                    count++;
                    changecircle();
                    if(count == max){
                        confirmdialog();
                    }
                }
            }
        });

        tujuh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (count < max) {
                    pin += "7";
                    count++;

                    changecircle();
                    if(count == max){
                        confirmdialog();
                    }
                }
            }
        });

        delapan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (count < max) {
                    pin += "8";
                    count++;
                    changecircle();
                    if(count == max){
                        confirmdialog();
                    }

                }
            }
        });

        sembilan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (count < max) {
                    pin += "9";
                    count++;
                    changecircle();
                    if(count == max){
                        confirmdialog();
                    }
                }
            }
        });

        nol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (count < max) {
                    pin += "0";
                    count++;
                    changecircle();
                    if(count == max){
                        confirmdialog();
                    }
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count > 0 check prevents substring(0, -1) on an empty pin, which would throw
                // StringIndexOutOfBoundsException.
                if (count > 0) {
                    // The circle is cleared before the decrement because changecircleabu uses
                    // count as the position of the digit being deleted.
                    pin = pin.substring(0, pin.length() - 1);
                    changecircleabu();
                    count--;
                }
            }
        });

    }

    /**
     * Picks the circle by the already incremented count; the else branch covers count 6.
     */
    public void changecircle() {
        if (count == 1) {
            cirlcle1.setImageResource(R.drawable.bluecircle);
        } else if (count == 2) {
            cirlcle2.setImageResource(R.drawable.bluecircle);
        } else if (count == 3) {
            cirlcle3.setImageResource(R.drawable.bluecircle);
        } else if (count == 4) {
            cirlcle4.setImageResource(R.drawable.bluecircle);
        } else if (count == 5) {
            cirlcle5.setImageResource(R.drawable.bluecircle);
        } else {
            cirlcle6.setImageResource(R.drawable.bluecircle);
        }

    }

    /**
     * Called while count still points at the digit being removed, so values run from 1 to 6; count
     * 2 greys circle2.
     */
    public void changecircleabu() {
        if (count == 1) {
            cirlcle1.setImageResource(R.drawable.ic_abucircle);
        } else if (count == 2) {
            cirlcle2.setImageResource(R.drawable.ic_abucircle);
        } else if (count == 3) {
            cirlcle3.setImageResource(R.drawable.ic_abucircle);
        } else if (count == 4) {
            cirlcle4.setImageResource(R.drawable.ic_abucircle);
        } else if (count == 5) {
            cirlcle5.setImageResource(R.drawable.ic_abucircle);
        } else {
            cirlcle6.setImageResource(R.drawable.ic_abucircle);
        }

    }

    /**
     * Shows no dialog; it forwards the entry as the "pin" extra and finishes. The confirmation
     * screen's back handler starts a new instance of this activity, so the keypad reopens empty.
     */
    public void confirmdialog() {
        Intent intent = new Intent(InputNewPinActivity.this,InputConfirmPinActivity.class);
        intent.putExtra("pin", pin);
        startActivity(intent);
        finish();

    }

    /**
     * Greys every circle and empties pin and count together, so the two stay in step.
     */
    public void changeall(){
        cirlcle1.setImageResource(R.drawable.ic_abucircle);
        cirlcle2.setImageResource(R.drawable.ic_abucircle);
        cirlcle3.setImageResource(R.drawable.ic_abucircle);
        cirlcle4.setImageResource(R.drawable.ic_abucircle);
        cirlcle5.setImageResource(R.drawable.ic_abucircle);
        cirlcle6.setImageResource(R.drawable.ic_abucircle);
        pin = "";
        count = 0;
    }
}
