// Stand-ins for the income tax portals (PortalServer) and the e-filing backend (BackendServer), which
// cannot be reached from here. Both answer from taxpayers.json beside this file: taxpayers with their
// PAN, password, name, bank accounts, Aadhaar-linked mobile and returns per assessment year.
package itportal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public final class StandIns {
    private static StandIns running;
    private static final SecureRandom random = new SecureRandom();

    public final PortalServer portal;
    public final BackendServer backend;
    /**
     * Every SMS the portal sent, oldest first, as {mobile, text}.
     */
    final List<String[]> outbox = new ArrayList<>();
    private JSONArray taxpayers;

    private StandIns() throws IOException {
        load();
        portal = new PortalServer(this);
        backend = new BackendServer(this);
    }

    /**
     * Starts both servers once; a later call puts their data and sessions back to the start.
     */
    public static synchronized StandIns start() throws IOException {
        if (running == null) {
            running = new StandIns();
        } else {
            synchronized (running) {
                running.load();
                running.portal.reset();
                running.backend.reset();
            }
        }
        return running;
    }

    private void load() throws IOException {
        try (InputStream in = StandIns.class.getResourceAsStream("taxpayers.json")) {
            taxpayers = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("taxpayers");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        outbox.clear();
    }

    /**
     * The last SMS sent to the mobile number, as the user would read it, or null.
     */
    public synchronized String lastSmsTo(String mobile) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(mobile)) return outbox.get(i)[1];
        }
        return null;
    }

    JSONObject taxpayer(String key, String value) {
        for (int i = 0; i < taxpayers.length(); i++) {
            JSONObject taxpayer = taxpayers.optJSONObject(i);
            if (taxpayer.optString(key).equals(value)) return taxpayer;
        }
        return null;
    }

    static JSONObject returnFor(JSONObject taxpayer, String key, String value) {
        JSONArray returns = taxpayer.optJSONArray("returns");
        for (int i = 0; i < returns.length(); i++) {
            if (returns.optJSONObject(i).optString(key).equals(value)) return returns.optJSONObject(i);
        }
        return null;
    }

    static String token(int length, String alphabet) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) token.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return token.toString();
    }

    static String token() {
        return token(16, "abcdefghijklmnopqrstuvwxyz0123456789");
    }

    static String digits(int length) {
        return token(length, "0123456789");
    }
}
