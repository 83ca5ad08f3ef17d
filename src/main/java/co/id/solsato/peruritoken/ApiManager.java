/*
 * Holds the gateway base URLs and API key as public static fields, returned by instance getters;
 * because the fields are static and assignable, a change made through any reference is seen by
 * every caller.
 */
package co.id.solsato.peruritoken;

import androidx.appcompat.app.AppCompatActivity;

public class ApiManager extends AppCompatActivity {
    public static String base_url = "https://gateway.example:9055/gateway/keylaPack/1.0";
    public static String base_url_crt = "https://gateway01.example:9094/gateway/digitalSignatureFullPackSandbox/1.0/";
    public static String apik = "YOUR_API_KEY";

    public String getBase_url() {
        return base_url;
    }

    public String getBase_url_crt() {
        return base_url_crt;
    }

    public String getKey() {
        return apik;
    }

}
