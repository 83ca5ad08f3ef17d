/*
 * Collects a six-digit PIN a second time and checks it against the PIN passed in the launching
 * intent. Each digit button appends to pin, advances count and fills the matching dot, the delete
 * button reverses one step, and reaching max opens confirmdialog. On a confirmed match the PIN is
 * encrypted through AESUtils and saved with SessionPin, and the otacInfo, skey and phone extras
 * are saved with SessionManager. Control then moves to CountdownActivity. A mismatch or a No
 * answer wipes the entry with changeall so the user starts over.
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

public class NewPinActivity extends AppCompatActivity {

    SessionManager sessionManager;
    SessionPin sessionPin;
    /**
     * PIN length. changecircle and changecircleabu only handle six dots, so changing this also
     * needs those methods and the layout changed.
     */
    int max = 6;
    /**
     * Number of digits entered so far, kept equal to pin.length(). It stays within 0..max because
     * digits are accepted only below max and delete acts only above 0.
     */
    int count = 0;

    /**
     * PIN from the previous screen, read from the "pin" extra; the typed entry must equal it to
     * reach the save path in confirmdialog.
     */
    String pinbefore = "";

    /**
     * Digits typed so far, in plain text; it is encrypted only at the moment it is saved.
     */
    String pin = "";

    Button satu,dua,tiga,empat,lima,enam,tujuh,delapan,sembilan,nol;
    /**
     * cirlcle1 to cirlcle6 are the six dots. changecircle fills them in order, while
     * changecircleabu and changeall grey them.
     */
    ImageView delete,cirlcle1,cirlcle2,cirlcle3,cirlcle4,cirlcle5,cirlcle6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pin);
        getSupportActionBar().hide();

        sessionPin = new SessionPin(NewPinActivity.this);
        sessionManager = new SessionManager(NewPinActivity.this);
        // The launching intent must carry extras including "pin". getExtras() returns null when
        // there are none, and confirmdialog later calls a method on pinbefore.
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

        // Each of the ten digit listeners follows these steps with its own digit. It accepts input
        // only while count < max, appends the digit, increments count, then paints dot number
        // count. The full-length check comes after changecircle so the sixth dot is filled before
        // the dialog opens. Further digits are ignored until changeall resets count.
        satu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(count < max){
                    pin = pin+"1";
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
            public void onClick(View v) {
                if(count < max){
                    pin = pin+"2";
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
            public void onClick(View v) {
                if(count < max){
                    pin = pin+"3";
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
            public void onClick(View v) {
                if(count < max){
                    pin = pin+"4";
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
            public void onClick(View v) {
                if(count < max){
                    pin = pin+"5";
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
            public void onClick(View v) {
                if(count < max){
                    pin = pin+"6";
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
            public void onClick(View v) {
                if(count < max){
                    pin = pin+"7";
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
            public void onClick(View v) {
                if(count < max){
                    pin = pin+"8";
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
            public void onClick(View v) {
                if(count < max){
                    pin = pin+"9";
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
            public void onClick(View v) {
                if(count < max){
                    pin = pin+"0";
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
            public void onClick(View v) {
                // The count > 0 guard keeps substring from running on an empty pin.
                // changecircleabu reads count, so it runs before the decrement: with count 3, dot
                // 3 is greyed and count becomes 2. Swapping the two calls would grey dot 2 and
                // leave dot 3 filled.
                if(count > 0){
                    pin = pin.substring(0,pin.length() - 1);
                    changecircleabu();
                    count--;
                }
            }
        });
    }

    /**
     * Fills dot number count, so it must run after count is incremented; count 4 fills cirlcle4.
     * The final else handles count 6, and would also handle any other value.
     */
    public void changecircle(){
        if(count == 1){
            cirlcle1.setImageResource(R.drawable.bluecircle);
        }else if(count == 2){
            cirlcle2.setImageResource(R.drawable.bluecircle);
        }else if(count == 3){
            cirlcle3.setImageResource(R.drawable.bluecircle);
        }else if(count == 4){
            cirlcle4.setImageResource(R.drawable.bluecircle);
        }else if(count == 5){
            cirlcle5.setImageResource(R.drawable.bluecircle);
        }else{
            cirlcle6.setImageResource(R.drawable.bluecircle);
        }
    }

    /**
     * Greys dot number count. The delete handler calls it before decrementing, so count is 1..6
     * here and the else branch is dot 6.
     */
    public void changecircleabu(){
        if(count == 1){
            cirlcle1.setImageResource(R.drawable.ic_abucircle);
        }else if(count == 2){
            cirlcle2.setImageResource(R.drawable.ic_abucircle);
        }else if(count == 3){
            cirlcle3.setImageResource(R.drawable.ic_abucircle);
        }else if(count == 4){
            cirlcle4.setImageResource(R.drawable.ic_abucircle);
        }else if(count == 5){
            cirlcle5.setImageResource(R.drawable.ic_abucircle);
        }else{
            cirlcle6.setImageResource(R.drawable.ic_abucircle);
        }
    }

    /**
     * Runs once count reaches max. Both branches show a cancelable dialog with no cancel listener.
     * Dismissing it with back leaves pin full and count at max, so only delete can then change the
     * entry.
     */
    public void confirmdialog() {
        // Case is ignored, but pin holds only digits, so this acts as an exact string match;
        // "123456" against "123456" takes the confirm branch.
        if(pinbefore.equalsIgnoreCase(pin)){
            AlertDialog.Builder builder = new AlertDialog.Builder(NewPinActivity.this);
            builder.setTitle("INFO");
            builder.setMessage("Are you sure");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Stores the PIN only in encrypted form; see encrypt for what comes
                            // back when encryption throws.
                            sessionPin.createSession(encrypt(pin));
                            pinbefore = getIntent().getExtras().getString("pin");

                            // These three extras come from the launching intent and are saved
                            // unchanged. Any missing key yields null, and that null is passed to
                            // createSession.
                            String otacInfo = getIntent().getExtras().getString("otacInfo");
                            String skey = getIntent().getExtras().getString("skey");
                            String phone = getIntent().getExtras().getString("phone");
                            sessionManager.createSession(otacInfo,skey,phone);

                            Intent intent = new Intent(NewPinActivity.this, CountdownActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                            // CountdownActivity in the task. finish() then removes this screen so
                            // back does not return to PIN entry.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });

            builder.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // No discards the entry so the user retypes all six digits.
                            changeall();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(NewPinActivity.this);
            builder.setTitle("JSONException");
            builder.setMessage("PIN doesn't match");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Oke",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            changeall();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Resets the entry by greying all six dots and clearing pin and count together, so count stays
     * equal to the length of pin.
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

    /**
     * Back opens ConfirmPinActivity with a fresh intent carrying no extras and finishes this
     * screen instead of returning through the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(NewPinActivity.this, ConfirmPinActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Wraps AESUtils.encrypt. Any exception is printed and an empty string is returned instead of
     * thrown, so callers continue either way.
     */
    public String encrypt(String data) {
        String encryptedString = "";
        try {
            encryptedString = AESUtils.encrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedString;
    }
}
