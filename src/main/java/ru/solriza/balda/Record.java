/*
 * Holds one game result and converts it to and from JSON. The fields are player, id, score, game
 * type, field size, words, language, date and a validity flag. A record built from values gets
 * today's date in dd.MM.yyyy form; one read from JSON keeps the stored date. compareTo orders
 * records by score and then by player name.
 */
package ru.solriza.balda;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Record implements Comparable {
    /**
     * Cleared when parsing fails, and also when JSON lacks the recordValid key.
     */
    private boolean recordValid = true;
    private String player = "";
    private String playerId = "";
    private String wordList = "";
    private int score = 0;
    private int gameType = 0;
    private int fieldSize = 5;
    private String lang = "ru";


    /**
     * Null when the JSON could not be parsed or lacked "player".
     */
    private String date;


    /**
     * Malformed JSON is logged and the record marked invalid; fields keep their defaults and date
     * stays null.
     */
    public Record(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            initFromJson(json);
        } catch(JSONException e) {
            Log.e("balda", "Record JSONException: " + e.getMessage());
            recordValid = false;
        }
    }

    public Record(String player, String playerId, int score, int gameType, int fieldSize, String wordList, String lang, boolean recordValid) {
        // Locale.US keeps the date digits ASCII whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        date = sdf.format(new Date());
        this.player = player;
        this.playerId = playerId;
        this.score = score;
        this.gameType = gameType;
        this.fieldSize = fieldSize;
        this.wordList = wordList;
        this.lang = lang;
        this.recordValid = recordValid;
    }

    public Record(JSONObject json) {
        // JSON errors are caught inside initFromJson, so this constructor does not throw
        // JSONException.
        initFromJson(json);
    }

    /**
     * A missing required key aborts at that key and marks the record invalid. Earlier fields keep
     * the parsed values and later ones keep their defaults.
     */
    private void initFromJson(JSONObject json) {
        try {
            player = json.getString("player");
            date = json.getString("date");
            // playerId and recordValid are optional; the others are required, and their order
            // decides which fields stay at their defaults.
            playerId = json.optString("playerId", "");
            score = json.getInt("score");
            gameType = json.getInt("gameType");
            fieldSize = json.getInt("fieldSize");
            wordList = json.getString("wordList");
            lang = json.getString("lang");
            recordValid = json.optBoolean("recordValid", false);
        } catch(JSONException e) {
            Log.e("balda", "Record JSONException: " + e.getMessage());
            recordValid = false;
        }
    }

    public boolean isValid() {
        return recordValid;
    }

    public String getPlayer() {
        return player;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public int getScore() {
        return score;
    }

    public String getDate() {
        return date;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getWordList() {
        return wordList;
    }

    /**
     * Orders by ascending score, for example 10 against 7 gives 3. Equal scores give 0 only for
     * the same player name; otherwise the name that sorts first ranks higher.
     */
    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException when given anything but a Record, because Comparable is used
        // without a type parameter.
        Record rec = (Record)another;
        int diff = score - rec.score;
        if(diff == 0) {
            if(rec.getPlayer().equals(player)) diff = 0;
            else diff = rec.getPlayer().compareTo(player);
        }
        return diff;
    }

    public String toJsonString() {
        // Writes the keys that initFromJson reads, including recordValid, so a saved record reads
        // back with the same fields and validity.
        JSONObject json = new JSONObject();
        try {
            json.put("date", date);
            json.put("player", player);
            json.put("playerId", playerId);
            json.put("gameType", gameType);
            json.put("score", score);
            json.put("fieldSize", fieldSize);
            json.put("wordList", wordList);
            json.put("lang", lang);
            json.put("recordValid", recordValid);
        }  catch(JSONException e) {
            // On an exception the string still holds the keys written before the failing one.
            Log.e("balda", "Record toJsonString JSONException: " + e.getMessage());
        }
        return json.toString();
    }

    public int getFieldSize() {
        return fieldSize;
    }
}
