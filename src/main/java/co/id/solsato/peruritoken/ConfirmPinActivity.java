/*
 * Collects a six-digit PIN through ten digit buttons and a delete button, marking one of six
 * indicator circles per digit. The fields pin and count are shared state for every handler. Each
 * digit handler appends to pin, increments count and calls changecircle, which turns the circle
 * numbered by count blue. Delete trims pin and greys that circle before decrementing. When count
 * reaches max, confirmdialog hands the PIN, plus otacInfo, SK and phone values read from
 * SessionManager, to NewPinActivity and closes this screen.
 */
package co.id.solsato.peruritoken;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class ConfirmPinActivity extends AppCompatActivity {
    Button satu, dua, tiga, empat, lima, enam, tujuh, delapan, nol, sembilan;
    SessionPin sessionManager;
    ImageView cirlcle1, cirlcle2, cirlcle3, cirlcle4, cirlcle5, cirlcle6, delete;
    /**
     * Number of digits in a PIN; it matches the six circle views, so raising it would also need
     * more circles and more branches in changecircle and changecircleabu.
     */
    int max = 6;
    /**
     * Digits entered so far, kept equal to pin.length() by every handler; it ranges from 0 to max
     * and picks which circle changecircle or changecircleabu recolors.
     */
    int count = 0;
    /**
     * Digits are kept as a String so leading zeros survive, e.g. pressing 0, 0, 7 gives "007" with
     * count 3.
     */
    String pin = "";
    SessionManager sessionManager_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pin);
        getSupportActionBar().hide();

        sessionManager = new SessionPin(this);
        sessionManager_ = new SessionManager(this);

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

        // All ten digit handlers follow the same steps and differ only in the digit appended; the
        // count < max guard makes any press after the sixth do nothing.
        satu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count < max) {
                    pin = pin + "1";
                    count++;
                    changecircle();
                    // The sixth digit triggers confirmdialog at once, so there is no separate
                    // submit step; e.g. count goes from 5 to 6, circle 6 turns blue, then the PIN
                    // is sent on.
                    if (count == max) {
                        confirmdialog();
                    }

                }
            }
        });
        dua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count < max) {
                    pin = pin + "2";
                    count++;
                    changecircle();
                    if (count == max) {
                        confirmdialog();
                    }
                }
            }
        });
        tiga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count < max) {
                    pin = pin + "3";
                    count++;
                    changecircle();
                    if (count == max) {
                        confirmdialog();
                    }
                }
            }
        });
        empat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count < max) {
                    pin = pin + "4";
                    count++;
                    changecircle();
                    if (count == max) {
                        confirmdialog();
                    }
                }
            }
        });
        lima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count < max) {
                    pin = pin + "5";
                    count++;
                    changecircle();
                    if (count == max) {
                        confirmdialog();
                    }
                }
            }
        });
        enam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count < max) {
                    pin = pin + "6";
                    count++;
                    changecircle();
                    if (count == max) {
                        confirmdialog();
                    }
                }
            }
        });
        tujuh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count < max) {
                    pin = pin + "7";
                    count++;
                    changecircle();
                    if (count == max) {
                        confirmdialog();
                    }
                }
            }
        });
        delapan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count < max) {
                    pin = pin + "8";
                    count++;
                    changecircle();
                    if (count == max) {
                        confirmdialog();
                    }
                }
            }
        });
        sembilan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count < max) {
                    pin = pin + "9";
                    count++;
                    changecircle();
                    if (count == max) {
                        confirmdialog();
                    }
                }
            }
        });
        nol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count < max) {
                    pin = pin + "0";
                    count++;
                    changecircle();
                    if (count == max) {
                        confirmdialog();
                    }
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes delete do nothing on an empty PIN, so substring never gets a
                // negative end index and count never drops below 0; e.g. with pin "123" and count
                // 3, pin becomes "12", circle 3 greys and count becomes 2.
                if (count > 0) {
                    pin = pin.substring(0, pin.length() - 1);
                    // Runs before the decrement because changecircleabu greys the circle matching
                    // the current count, the one for the digit just removed. Swapping the order
                    // would grey the wrong circle, e.g. with 3 digits it would grey circle 2
                    // instead of 3.
                    changecircleabu();
                    count--;
                }
            }
        });
    }

    /**
     * Colors the circle whose number equals the current count, so it must run after count is
     * incremented; with count 4 only circle 4 turns blue and the others keep their state.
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
     * Same branching as changecircle but with the grey drawable; delete only calls it while count
     * is between 1 and 6, so the else branch handles 6.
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
     * Reads otacInfo, SK and phone from SessionManager at the moment the sixth digit is entered
     * and sends them with the PIN as the extras otacInfo, skey, phone and pin.
     */
    public void confirmdialog() {
        Intent i = new Intent(ConfirmPinActivity.this, NewPinActivity.class);
        String otacinfo = sessionManager_.getOtacInfo();
        String sk = sessionManager_.getSK();
        String user = sessionManager_.getPhone();

        i.putExtra("otacInfo", otacinfo);
        i.putExtra("skey", sk);
        i.putExtra("phone", user);
        i.putExtra("pin", pin);
        startActivity(i);
        // finish removes this screen from the back stack, so going back from NewPinActivity does
        // not return to this PIN pad.
        finish();

    }
    public void changeall(){
        cirlcle1.setImageResource(R.drawable.ic_abucircle);
        cirlcle2.setImageResource(R.drawable.ic_abucircle);
        cirlcle3.setImageResource(R.drawable.ic_abucircle);
        cirlcle4.setImageResource(R.drawable.ic_abucircle);
        cirlcle5.setImageResource(R.drawable.ic_abucircle);
        cirlcle6.setImageResource(R.drawable.ic_abucircle);
        pin="";
        count=0;
    }
}
