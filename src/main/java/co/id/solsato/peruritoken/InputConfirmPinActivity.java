/*
 * Runs the second step of setting a six-digit PIN: the user retypes the PIN, and it is compared
 * with the first entry received in the "pin" intent extra. Each digit key appends to pin, bumps
 * count and fills one indicator circle. Delete removes the last digit and greys its circle. When
 * the sixth digit arrives, confirmdialog compares the two entries. On a match and a "Yes", the PIN
 * is encrypted through AESUtils, saved with SessionPin.createSession and the app moves to
 * CountdownActivity. Pressing back returns to InputNewPinActivity to start over.
 */
package co.id.solsato.peruritoken;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class InputConfirmPinActivity extends AppCompatActivity {

    /**
     * Six indicator images: circle N is filled blue when the Nth digit is entered and greyed again
     * when that digit is deleted.
     */
    ImageView cirlcle1, cirlcle2,cirlcle3, cirlcle4, cirlcle5,cirlcle6;
    Button satu, dua,tiga,empat,lima,enam,tujuh,delapan,sembilan,nol;
    ImageView delete;
    /**
     * count always equals pin.length(), since every digit key appends one character with one
     * increment and delete removes one with one decrement; max caps both at 6.
     */
    int max = 6;
    int count = 0;
    /**
     * pinbefore holds the first entry passed in by the previous screen; pin is the confirmation
     * being typed here, one digit at a time.
     */
    String pinbefore = "", pin = "";
    SessionPin sessionManager;
    SessionManager userSession;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_confirm_pin);
        getSupportActionBar().hide();
        sessionManager = new SessionPin(this);
        userSession = new SessionManager(this);
        // getExtras() is null when the launching intent carries no extras, so this screen depends
        // on being started with the "pin" extra, as InputNewPinActivity.confirmdialog does.
        pinbefore = getIntent().getExtras().getString("pin");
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
                // The guard rejects a seventh digit. With five digits entered, pressing 1 makes
                // pin "xxxxx1" and count 6, fills circle6 and then runs the comparison.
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

        // Same pattern as every other digit key, here appending "0"; any change to the entry logic
        // must be repeated in all ten listeners.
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
                // The circle is greyed before count is decremented because changecircleabu picks
                // the circle by the current count, which is the position of the digit being
                // removed.
                if (count > 0) {
                    pin = pin.substring(0, pin.length() - 1);
                    changecircleabu();
                    count--;
                }
            }
        });

    }


    /**
     * Must run after count is incremented, because count is the position of the digit just added.
     * The final else stands for count 6, the only other value possible here since the caller keeps
     * count between 1 and max.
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
     * Must run before count is decremented; count is then 1 to 6 because delete only calls it when
     * count > 0. Example: with three digits, circle3 is greyed and count then drops to 2.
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
     * PINs hold only the digits 0 to 9, so equalsIgnoreCase behaves as an exact comparison of the
     * two six-character entries.
     */
    public void confirmdialog() {
        if (pinbefore.equalsIgnoreCase(pin)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("INFO");
            String msg = "Are you sure ?";

            builder.setMessage(msg);
            // Being cancelable lets back or an outside tap close the dialog without choosing
            // either button, which leaves the six-digit entry as it is.
            builder.setCancelable(true);
            // "Yes" persists the encrypted PIN and leaves this screen; finish() keeps back
            // navigation from returning to the confirmation keypad.
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            // If encryption fails, encrypt returns an empty string and that empty
                            // value is what gets stored.
                            String pinenc = encrypt(pin);
                            sessionManager.createSession(pinenc);
                            pinbefore = getIntent().getExtras().getString("pin");
                            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                            // CountdownActivity in the task instead of stacking another copy on
                            // top.
                            Intent intent = new Intent(InputConfirmPinActivity.this, CountdownActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
            // "No" clears only the retyped entry and its circles. pinbefore is kept, so the user
            // can type the confirmation again against the same first entry.
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                              changeall();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // On a mismatch, pin and count are not reset. count stays at 6, so digit keys are
            // ignored until delete frees a position. "Oke" only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("JSONException");
            String msg = "PIN doesn't match";
            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setPositiveButton("Oke",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Greys all six circles and clears pin and count together, keeping count equal to the entry
     * length.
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
    @Override
    public void onBackPressed() {

        // Starts a fresh InputNewPinActivity and finishes this one, so pinbefore is discarded and
        // both entries must be typed again.
        startActivity(new Intent(this, InputNewPinActivity.class));
        finish();
    }

    /**
     * Wraps AESUtils.encrypt; any exception is printed and swallowed, and the initial empty string
     * is returned instead.
     */
    public String encrypt(String msg) {
        String encryptedMsg = "";
        try {
            encryptedMsg = AESUtils.encrypt(msg);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return encryptedMsg;
    }

    /**
     * Like encrypt, returns an empty string on any exception.
     */
    public String decrypt(String msg) {
        String decryptedMsg = "";
        try {
            decryptedMsg = AESUtils.decrypt(msg);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return decryptedMsg;
    }

}
