/*
 * Sends game data to a remote script as JSON over an HTTP POST and turns the reply into an
 * ERRCODE: word additions or removals, finished-game records and player scores. Each public send
 * method builds a JSON body and hands it to sendRequest, which posts it to the server address plus
 * the script name and reads the whole reply as one string. The method then parses the reply's
 * "code" field. The device id and language are read in the constructor into static fields shared
 * by every instance, so each new construction overwrites them for all instances.
 */
package ru.solriza.balda.network;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import ru.solriza.balda.ERRCODE;
import ru.solriza.balda.Library;
import ru.solriza.balda.Record;
import ru.solriza.balda.Settings;
import ru.solriza.balda.game.Player;

public class HttpConnection {
    private Context ctx;

    private static final String SERVER_URL = "https://games.example/balda/";
    private static final String SCRIPT = "request.php";
    private static final String ACCEPT_CHARSET = "utf-8";

    /**
     * Both are in milliseconds: 30 seconds to read, 20 seconds to connect.
     */
    public static final int READ_TIMEOUT    = 30000;
    public static final int CONNECT_TIMEOUT = 20000;

    /**
     * Null until the first HttpConnection is constructed; sendWord and sendRecord put it in the
     * request body.
     */
    private static String imei;
    private static String lang;


    public HttpConnection(Context context) {
        ctx = context;

        Settings settings = Settings.getInstance();
        imei = settings.getDeviceId(ctx);
        Library library = Library.getInstance();
        lang = library.getCurrLang();
    }

    /**
     * The server's address: the one given above, unless a setting points the app elsewhere.
     */
    public static String getServerUrl(Context context) {
        return Settings.getInstance().getServerUrl(context, SERVER_URL);
    }

    /**
     * Any method value other than 1 adds the word. A null or empty reply gives EMPTY_DATA, and an
     * unparseable reply or one without "code" gives PARSE_JSON_ERROR. Code 0 gives OK, and any
     * other code gives ERROR; for example, the reply {"code":3} ends at the final return.
     */
    public ERRCODE sendWord(String word, String player, int method)
    {
        String action = "add_word";
        // 1 means the word is to be removed
        if (method == 1)
        {
            action = "remove_word";
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.accumulate("action", action);
            jsonBody.accumulate("word", word);
            jsonBody.accumulate("lang", lang);
            jsonBody.accumulate("player",player);
            jsonBody.accumulate("imei",imei);
        } catch (JSONException e) {
            Log.e("rass", "sendWord JSONException: " + e.getMessage());
            return(ERRCODE.MAKE_JSON_ERROR);
        }
        String result = sendRequest(jsonBody.toString());
        if ((result != null) && (!result.isEmpty())) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                int errcode = jsonResult.getInt("code");
                if (errcode == 0) {
                    return(ERRCODE.OK);
                }
            } catch (JSONException e) {
                Log.e("rass", "sendWord JSONException: " + e.getMessage());
                return(ERRCODE.PARSE_JSON_ERROR);
            }
        } else {
            return(ERRCODE.EMPTY_DATA);
        }
        return(ERRCODE.ERROR);
    }

    public ERRCODE sendRecord(Record record)
    {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.accumulate("action", "add_record");
            jsonBody.accumulate("field_size",record.getFieldSize());
            jsonBody.accumulate("lang", record.getLang());
            jsonBody.accumulate("player",record.getPlayer());
            jsonBody.accumulate("player_id",record.getPlayerId());
            jsonBody.accumulate("score",record.getScore());
            jsonBody.accumulate("words",record.getWordList());
            jsonBody.accumulate("imei",imei);
        } catch (JSONException e) {
            Log.e("rass", "sendRecord JSONException: " + e.getMessage());
            return(ERRCODE.MAKE_JSON_ERROR);
        }
        String result = sendRequest(jsonBody.toString());
        if ((result != null) && (!result.isEmpty())) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                int errcode = jsonResult.getInt("code");
                if (errcode == 0) {
                    return(ERRCODE.OK);
                }
            } catch (JSONException e) {
                Log.e("rass", "sendRecord JSONException: " + e.getMessage());
                return(ERRCODE.PARSE_JSON_ERROR);
            }
        } else {
            return(ERRCODE.EMPTY_DATA);
        }
        return(ERRCODE.ERROR);
    }

    public ERRCODE sendPlayerScore(Player player)
    {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.accumulate("action", "add_player_score");
            jsonBody.accumulate("player",player.getName());
            jsonBody.accumulate("player_id",player.getId());
            jsonBody.accumulate("total_score",player.getTotalScore());
            jsonBody.accumulate("score",player.getScore());
        } catch (JSONException e) {
            Log.e("rass", "sendPlayerScore JSONException: " + e.getMessage());
            return(ERRCODE.MAKE_JSON_ERROR);
        }
        String result = sendRequest(jsonBody.toString());
        if ((result != null) && (!result.isEmpty())) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                int errcode = jsonResult.getInt("code");
                if (errcode == 0) {
                    // getJSONObject throws when "aaData" is absent, so a reply with code 0 but no
                    // aaData still ends as PARSE_JSON_ERROR.
                    JSONObject aaData = jsonResult.getJSONObject("aaData");
                    // optInt falls back to 0, which is never above a non-negative local total, so
                    // a missing field leaves the player unchanged. For example, a local total of
                    // 120 against a server total of 150 becomes 150, while 200 against 150 stays
                    // 200.
                    int oldTotalScore = aaData.optInt("old_total_score",0);
                    // keep the higher total score known to the server
                    if (player.getTotalScore() < oldTotalScore) {
                        player.setTotalScore(oldTotalScore);
                    }
                    return(ERRCODE.OK);
                }
            } catch (JSONException e) {
                Log.e("rass", "sendPlayerScore JSONException: " + e.getMessage());
                return(ERRCODE.PARSE_JSON_ERROR);
            }
        } else {
            return(ERRCODE.EMPTY_DATA);
        }
        return(ERRCODE.ERROR);
    }


    /**
     * Returns null on any exception, including connection failures and timeouts; the callers map
     * that null to EMPTY_DATA.
     */
    private String sendRequest(String request)
    {
        String result = null;
        try {
            // SCRIPT is appended with no separator, so the server address must end with a slash.
            URL url = new URL(getServerUrl(ctx) + SCRIPT);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

            urlConnection.setReadTimeout(READ_TIMEOUT );
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            urlConnection.setRequestProperty("Accept-Charset", ACCEPT_CHARSET);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=" + ACCEPT_CHARSET);

            // The body must be fully written and closed before getResponseCode, because asking for
            // the response sends the request.
            OutputStream out = urlConnection.getOutputStream();
            out.write(request.getBytes("UTF-8"));
            out.flush();
            out.close();

            int res = urlConnection.getResponseCode();
            // A non-200 status is only logged. For error statuses such as 404 or 500,
            // HttpURLConnection.getInputStream throws an IOException, which the catch below
            // handles, so the result stays null.
            if (res != 200) {
                String responseMessage = urlConnection.getResponseMessage();
                if (responseMessage == null) {
                    responseMessage = "";
                }
                String errMessage = "HTTPS POST request error: " + res + " (" + responseMessage + ")";
                Log.e("rass", "sendRequest errMessage: " + errMessage);
            }
            result = convertStreamToString(urlConnection.getInputStream());
            urlConnection.disconnect();
        } catch (Exception e) {
            Log.e("rass", "sendRequest Exception: " + e.getMessage());
        }
        return(result);
    }
    /**
     * readLine drops line terminators, so a multi-line reply is joined into one line; JSON parsing
     * is unaffected. The reader uses the platform default charset, which is UTF-8 on Android.
     * Closing the reader also closes the stream, and any failure while closing is ignored.
     */
    private String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }
}
