/*
 * Stand-in for the gateway behind ApiManager.base_url, which can't be had: an HTTP server on
 * 127.0.0.1 serving the six paths the app calls under /gateway/keylaPack/1.0. Registered phones
 * and their services come from stubs/gateway/seed.json (system property gateway.seed); access
 * tokens, OTP tokens, active devices and service status are kept in memory. otacInfo, skey and
 * accessToken go out encrypted with the app's AESUtils; each OTP that would go out by SMS is
 * printed on the gateway's output instead.
 */
package gateway;

import co.id.solsato.peruritoken.AESUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Gateway {
    public static final String PATH = "/gateway/keylaPack/1.0";

    private final HttpServer server;
    private final PrintStream out;
    private final SecureRandom random = new SecureRandom();
    private final JSONObject services;
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, String[]> otpTokens = new HashMap<>();

    private static class Device {
        String accessToken;
        boolean active;
        String otacInfo;
        String skey;
    }

    private interface Handler {
        JSONObject handle(JSONObject param) throws Exception;
    }

    private Gateway(int port, PrintStream out) throws Exception {
        this.out = out;
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("gateway.seed", "stubs/gateway/seed.json"))), StandardCharsets.UTF_8);
        services = new JSONObject(seed).getJSONObject("phones");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/login/v1", this::login);
        route("/authorize/v1", this::authorize);
        route("/checkAccessToken/v1", this::checkAccessToken);
        route("/logout/v1", this::logout);
        route("/getService/v1", this::getService);
        route("/updateServiceStatus/v1", this::updateServiceStatus);
    }

    /** Starts the gateway on 127.0.0.1; port 0 takes any free port. */
    public static Gateway start(int port, PrintStream out) throws Exception {
        Gateway gateway = new Gateway(port, out);
        gateway.server.start();
        return gateway;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void route(String path, Handler handler) {
        server.createContext(PATH + path, exchange -> {
            JSONObject answer;
            try {
                answer = handler.handle(new JSONObject(read(exchange)).getJSONObject("param"));
            } catch (Exception e) {
                answer = fail("Bad request: " + e.getMessage());
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
    }

    private JSONObject login(JSONObject param) throws Exception {
        String phone = param.optString("phoneNo");
        if (!services.has(phone)) {
            return fail("Phone number " + phone + " is not registered");
        }
        String key = phone + "|" + param.optString("imei");
        Device device = devices.get(key);
        if (device == null) {
            device = new Device();
            device.accessToken = randomHex(16);
            devices.put(key, device);
        }
        JSONObject data = new JSONObject().put("accessToken", AESUtils.encrypt(device.accessToken));
        if (device.active) {
            data.put("otacInfo", AESUtils.encrypt(device.otacInfo)).put("skey", AESUtils.encrypt(device.skey));
        } else {
            String tokenOtp = randomHex(16);
            String otp = String.format("%06d", random.nextInt(1000000));
            otpTokens.put(tokenOtp, new String[]{phone, key, otp});
            out.println("SMS to " + phone + ": OTP " + otp);
            data.put("otacInfo", "").put("skey", "").put("tokenOtp", tokenOtp);
        }
        return ok(data);
    }

    private JSONObject authorize(JSONObject param) throws Exception {
        String[] sent = otpTokens.get(param.optString("tokenOtp"));
        if (sent == null || !sent[0].equals(param.optString("phoneNo")) || !sent[2].equals(param.optString("otp"))) {
            return fail("Wrong OTP");
        }
        otpTokens.remove(param.optString("tokenOtp"));
        Device device = devices.get(sent[1]);
        device.active = true;
        device.otacInfo = randomHex(16);
        device.skey = randomHex(16);
        return ok(new JSONObject().put("otacInfo", AESUtils.encrypt(device.otacInfo)).put("skey", AESUtils.encrypt(device.skey)));
    }

    private JSONObject checkAccessToken(JSONObject param) {
        Device device = devices.get(param.optString("phoneNo") + "|" + param.optString("imei"));
        if (device == null || !device.active || !device.accessToken.equals(param.optString("accessToken"))) {
            return fail("Access token is not valid");
        }
        return ok(new JSONObject());
    }

    private JSONObject logout(JSONObject param) {
        Device device = devices.get(param.optString("phoneNo") + "|" + param.optString("imei"));
        if (device == null || !device.active || !device.otacInfo.equals(param.optString("otacInfo"))
                || !device.skey.equals(param.optString("skey"))) {
            return fail("Device is not active");
        }
        device.active = false;
        return ok(new JSONObject());
    }

    private JSONObject getService(JSONObject param) throws Exception {
        JSONArray list = services.optJSONArray(param.optString("phoneNo"));
        if (list == null) {
            return fail("Phone number is not registered");
        }
        return ok(new JSONObject().put("service", list));
    }

    private JSONObject updateServiceStatus(JSONObject param) throws Exception {
        JSONArray list = services.optJSONArray(param.optString("phoneNo"));
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject service = list.getJSONObject(i);
            if (service.getString("system_id").equals(param.optString("systemId"))) {
                service.put("status", param.optString("status"));
                return ok(new JSONObject());
            }
        }
        return fail("Service not found");
    }

    private static JSONObject ok(JSONObject data) {
        try {
            return new JSONObject().put("resultCode", "0").put("resultDesc", "Success").put("data", data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject fail(String description) {
        try {
            return new JSONObject().put("resultCode", "1").put("resultDesc", description);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String read(HttpExchange exchange) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }
}
