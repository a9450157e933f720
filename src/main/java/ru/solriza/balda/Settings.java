/*
 * Persists the game's settings, player roster, record tables and saved game state in one private
 * SharedPreferences file named by KEY_ROOT, through a single shared instance. Each accessor opens
 * that file with the Context it is given, and each setter writes its keys through an editor and
 * commits it. Players are stored twice: a list of names, each followed by a semicolon, under
 * KEY_PLAYER_LIST, and one JSON string per player whose key is the player's own name. Slots 1 to 3
 * hold only names, which getPlayer resolves back to stored JSON. Records are kept per field size
 * as a JSON array of strings and read back into a TreeSet in reverse natural order.
 */
package ru.solriza.balda;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;

import ru.solriza.balda.game.Player;

/**
 * Holds no state of its own: every value lives in SharedPreferences, so all callers of getInstance
 * see the same data and the instance only groups the accessors.
 */
public class Settings {

    public static String adMobBlockKey = "YOUR_ADMOB_BLOCK_UNIT_ID";
    public static String adMobPageKey = "YOUR_ADMOB_PAGE_UNIT_ID";


    /**
     * Name of the preferences file every accessor opens; it is public and not final, so changing
     * it points every later call at a different file.
     */
    public static String KEY_ROOT = "c712d456-b777-4fe1-90a0-7990895be14a";
    /**
     * Preference keys. KEY_RECORD_LIST and KEY_USED_WORD_LIST get a number appended, and the white
     * and black list keys get KEY_PREFIX_RU or KEY_PREFIX_EN in front, so each of those names a
     * family of entries.
     */
    private static String KEY_FIRST_START = "b8276460-40f8-43d7-8878-6e4ee06b1898";
    private static String KEY_FIELD_SIZE = "b8266460-40f8-43d7-8698-6e4ee06b1898";
    private static String KEY_PLAYER_LIST = "4b8b2e53-3f75-43b5-85be-b163c877eb65";
    private static String KEY_PLAYER_1 = "f33ffd0f-bf1c-4356-89e1-51fc5528df7c";
    private static String KEY_PLAYER_2 = "c9c58bea-9428-4007-ba70-3af5eca69a32";
    private static String KEY_PLAYER_3 = "a5c8e915-7ed8-4ff8-9df0-3b501382ec7c";
    private static String KEY_RECORD_LIST = "6ed0ed40-fbc2-4b98-8cdb-a0bbef32a228";
    private static String KEY_HARD_LEVEL = "8ed0ed40-fbc2-4b25-8cdb-a0bbef32a228";
    private static String KEY_STEP_TIME = "8ed7e040-ffc2-4j25-8cdb-a0beef32a228";
    private static String KEY_THEME = "4cfbbb16-657c-44de-9019-d9dcfd9a1732";
    private static String KEY_DICTIONARY_TYPE = "f65cdd3c-601f-415d-85a5-06d6dc588e62";
    private static String KEY_PREFIX_RU = "RU";
    private static String KEY_PREFIX_EN = "EN";
    private static String KEY_WHITE_LIST = "3fa8c9e9-2309-4fa6-868e-905557ad6ab6";
    private static String KEY_BLACK_LIST = "eab35b61-ea6b-45c7-9c84-191abe82a85e";
    private static String KEY_RESTORE_GAME_FLAG = "e3a42a6e-5f0d-4a6a-a3f3-b0f02830d5b3";
    private static String KEY_ITEM_LIST = "0da93cc3-5b5a-4f4f-ac1a-0a2c4d99e22b";
    private static String KEY_GAME_STATE = "e79d360c-0c79-46ed-b130-632dd8616231";
    private static String KEY_USED_WORD_LIST = "744efeb2-773c-4c68-8ede-491110cee607";
    private static String KEY_FIRST_WORD = "517f909e-c19f-4e9b-a548-b5f132029523";
    private static String KEY_BONUS_WORD_LEN = "617f909e-c19f-4e9b-a548-b5f132029522";
    private static String KEY_BONUS_MODE = "817f909e-c33f-4e9b-a548-b5f132029525";
    private static String KEY_BONUS_WORD = "1276909e-c33f-4e9b-a548-b5f132029576";
    private static String KEY_FIRST_RUN = "8666909e-c33f-4e9b-a548-b5f13202564";
    /**
     * Default names given to the seeded human players by init; as with any player, each name is
     * also the key of that player's stored JSON.
     */
    private static String PLAYER_1 = "Player 1";
    private static String PLAYER_2 = "Player 2";
    /**
     * PLAYER_AI is one of the two names isPlayerAi accepts; PLAYER_NONE is empty, and
     * savePlayerName turns an empty name into removing the slot.
     */
    public static String PLAYER_AI = "Android";
    public static String PLAYER_NONE = "";

    /**
     * Created eagerly when the class is initialised, so getInstance needs no locking.
     */
    private static Settings ourInstance = new Settings();

    public static Settings getInstance() {
        return ourInstance;
    }

    private Settings() {}

    /**
     * Seeds the roster only on the first start: KEY_FIRST_START defaults to true and is set false
     * after seeding. Player 1 goes into slot 1 and the AI into slot 2, while Player 2 joins the
     * roster with no slot. The flag is written last, so if seeding is cut short it runs again next
     * time, and addPlayer then returns ALREADY_EXISISTS for players already stored instead of
     * adding them twice.
     */
    public void init(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        boolean first = sp.getBoolean(KEY_FIRST_START, true);
        if (first) {
            Player player = new Player(PLAYER_1, "", Player.TYPE_HUMAN);
            savePlayerName(ctx,1, PLAYER_1);
            addPlayer(ctx, player);
            Player player2 = new Player(PLAYER_2, "", Player.TYPE_HUMAN);
            addPlayer(ctx, player2);
            Player aiPlayer = new Player(PLAYER_AI, "", Player.TYPE_AI);
            savePlayerName(ctx,2, PLAYER_AI);
            addPlayer(ctx, aiPlayer);

            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_FIRST_START, false);
            editor.commit();
        }
    }

    public void saveFieldSize(Context ctx, int size) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_FIELD_SIZE, size);
        editor.commit();
    }

    /**
     * Creates the device id lazily. An empty stored value counts as missing, so Utils.getDeviceId
     * is called and its result is saved under the literal key deviceId; after that, calls read
     * only the stored copy.
     */
    public String getDeviceId(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        String deviceId = sp.getString("deviceId", "");
        if (deviceId.isEmpty()) {
            deviceId = Utils.getDeviceId(ctx);
            saveDeviceId(ctx, deviceId);
        }
        return deviceId;
    }

    public void saveDeviceId(Context ctx, String deviceId) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("deviceId", deviceId);
        editor.commit();
    }

    /**
     * Returns the caller's default until setServerUrl stores a value; an empty string stored there
     * is returned as it is, not replaced by the default.
     */
    public String getServerUrl(Context ctx, String defaultUrl) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getString("serverUrl", defaultUrl);
    }

    public void setServerUrl(Context ctx, String url) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("serverUrl", url);
        editor.commit();
    }

    /**
     * Defaults to 5 when unset; clearPlayerRecords and clearAllRecords handle record tables for
     * sizes 4 to 9.
     */
    public int getFieldSize(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getInt(KEY_FIELD_SIZE, 5);
    }

    /**
     * Registers a player under its name. Whether it exists is judged by the JSON entry, not by the
     * list: if a non-empty JSON string is stored under the name, nothing is written and
     * ALREADY_EXISISTS is returned. Otherwise the name is added to the list unless it is already
     * there, and the JSON is stored. Example: list "Player 1;" plus "Android" becomes "Player
     * 1;Android;".
     */
    public ERRCODE addPlayer(Context ctx, Player player) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        ERRCODE errcode;
        String key = player.getName();
        String playerStr = sp.getString(key,"");
        if (!playerStr.isEmpty()) {
            errcode = ERRCODE.ALREADY_EXISISTS;
        } else {
            String playerListStr = sp.getString(KEY_PLAYER_LIST, "");
            if (!playerListStr.isEmpty()) {
                boolean found = false;
                // split drops the empty field after the final semicolon, so fields holds only the
                // names.
                String[] fields = playerListStr.split(";");
                for (int i = 0; i < fields.length; i++) {
                    if (key.equals(fields[i])) {
                        found = true;
                    }
                }
                if (!found) {
                    playerListStr += key + ";";
                }
            } else {
                playerListStr = key + ";";
            }
            editor.putString(KEY_PLAYER_LIST, playerListStr);
            editor.putString(key, player.toJsonString());
            editor.commit();
            errcode = ERRCODE.OK;
        }
        return errcode;
    }

    /**
     * Rebuilds the list without the name, deletes its JSON entry, clears any slot that holds it
     * and purges its records for field sizes 4 to 9. Slot 2 is kept when it holds an AI name.
     * NOT_EXISTS means only that the name was absent from the list; the removals are still
     * committed, so a JSON entry with no list entry is deleted too.
     */
    public ERRCODE deletePlayer(Context ctx, String name) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String playerListStr = sp.getString(KEY_PLAYER_LIST, "");
        boolean found = false;
        if (!playerListStr.isEmpty()) {
            ArrayList<String> playerNames = new ArrayList<>();
            String[] fields = playerListStr.split(";");
            for (int i = 0; i < fields.length; i++) {
                if (!name.equals(fields[i])) {
                    playerNames.add(fields[i]);
                } else {
                    found = true;
                }
            }
            // Rebuilt in the original order, each name again followed by a semicolon; deleting the
            // only name leaves an empty string, which getPlayers treats as no list and answers
            // with null.
            playerListStr = "";
            for (String s : playerNames) {
                playerListStr += s + ";";
            }
        }
        editor.putString(KEY_PLAYER_LIST, playerListStr);
        editor.remove(name);

        // Slots are read from the stored state, which this editor has not yet changed, so they
        // show the assignments as they were before this deletion.
        String pName = sp.getString(KEY_PLAYER_1, "");
        if (pName.equals(name)) {
            editor.putString(KEY_PLAYER_1, "");
        }
        pName = sp.getString(KEY_PLAYER_2, "");
        if (pName.equals(name)) {
            if (!isPlayerAi(ctx, pName)) {
                editor.putString(KEY_PLAYER_2, "");
            }
        }
        pName = sp.getString(KEY_PLAYER_3, "");
        if (pName.equals(name)) {
            editor.putString(KEY_PLAYER_3, "");
        }
        // Record tables are written through separate editors inside clearPlayerRecords, not
        // through this editor, so they are updated whether or not the commit below happens.
        clearPlayerRecords(ctx, name);

        editor.commit();
        return (!found)? ERRCODE.NOT_EXISTS : ERRCODE.OK;
    }

    /**
     * Accepts both the fixed PLAYER_AI name that init stores and the localized R.string.Android
     * text that getPlayer gives AI players.
     */
    public boolean isPlayerAi(Context ctx, String name) {
        return (name.equals(Settings.PLAYER_AI) || name.equals(ctx.getString(R.string.Android)));
    }

    /**
     * Number 2 or 3 selects that slot and any other number selects slot 1; for example 0 or 4 both
     * write slot 1. An empty name removes the slot entry, and getPlayerName reads a removed slot
     * as an empty string.
     */
    public void savePlayerName(Context ctx, int number, String name) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String key = KEY_PLAYER_1;
        if (number == 2) {
            key = KEY_PLAYER_2;
        }
        if (number == 3) {
            key = KEY_PLAYER_3;
        }
        if (name.equals("")) {
            editor.remove(key);
        } else {
            editor.putString(key, name);
        }
        editor.commit();
    }

    /**
     * Uses the same mapping from number to slot as savePlayerName; an unset slot gives an empty
     * string.
     */
    public String getPlayerName(Context ctx, int number) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        String key = KEY_PLAYER_1;
        if (number == 2) {
            key = KEY_PLAYER_2;
        }
        if (number == 3) {
            key = KEY_PLAYER_3;
        }
        return sp.getString(key, "");
    }

    /**
     * Turns a slot into a Player, or null when the slot is empty or its name has no stored JSON.
     * An AI slot never reads stored JSON; a fresh AI player with the localized name is built
     * instead. A human with a null or empty keyword gets one from Library.getRandomWord(6); it is
     * set only on the returned object and not saved here, so it is not kept unless the caller
     * saves the player.
     */
    public Player getPlayer(Context ctx, int number) {
        Player player = null;
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        String playerName = getPlayerName(ctx, number);
        if (!playerName.isEmpty()) {
            if (isPlayerAi(ctx, playerName)) {
                player = new Player(ctx.getString(R.string.Android), "", Player.TYPE_AI);
            } else {
                String playerStr = sp.getString(playerName, "");
                if (!playerStr.isEmpty()) {
                    player = new Player(playerStr);
                    if (player.getKeyword() == null || player.getKeyword().equals("")) {
                        Library library = Library.getInstance();
                        String keyword = library.getRandomWord(6);
                        player.setKeyword(keyword);
                    }
                }
            }
        }
        return player;
    }

    /**
     * Returns the human players in list order, skipping names with no JSON entry and players whose
     * stored type is AI. When the list string is empty, as before init or after every player is
     * deleted, it returns null rather than an empty list; a list that holds only the AI gives an
     * empty list instead.
     */
    public ArrayList<Player> getPlayers(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        ArrayList<Player> pList = new ArrayList<>();
        String playerListStr = sp.getString(KEY_PLAYER_LIST, "");
        if (!playerListStr.isEmpty()) {
            String[] fields = playerListStr.split(";");
            for (int i = 0; i < fields.length; i++) {
                String playerStr = sp.getString(fields[i], "");
                if (!playerStr.isEmpty()) {
                    Player player = new Player(playerStr);
                    if (player != null && player.getType() != Player.TYPE_AI) {
                        pList.add(player);
                    }
                }
            }
        }else {
            pList = null;
        }
        return pList;
    }

    /**
     * Merges one record into the table for that record's field size, then saves the player. The
     * table is rewritten only when Utils.tryAppendRecord returns true, and then it is written in
     * full in the set's order. The player's JSON is written in either case.
     */
    public void savePlayerResults(Context ctx, Player player, Record record) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        int fieldSize = record.getFieldSize();
        Log.e("balda","savePlayerResults for player: " + player.getName() + ", score: " + player.getScore());
        Log.e("balda","savePlayerResults for player: " + player.getName() + ", total score: " + player.getTotalScore());
        TreeSet<Record> rList = getPlayerResults(ctx, fieldSize);
        if (Utils.tryAppendRecord(rList, record)) {
            Log.e("balda","savePlayerResults NOTHING TO ADD, return");
            JSONArray list = new JSONArray();
            for (Record rec : rList) {
                // Each record goes in as a string element, not a nested object, which matches the
                // getString call that getPlayerResults uses to read it.
                list.put(rec.toJsonString());
            }
            String recordListStr = list.toString();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_RECORD_LIST + fieldSize, recordListStr);
            Log.e("balda","savePlayerResults recordListStr: " + recordListStr);
            editor.commit();
        }
        savePlayer(ctx, player);
    }

    /**
     * Reads any stored entry by name, AI included, and unlike getPlayer never fills in a keyword;
     * returns null when nothing is stored.
     */
    public Player getPlayerByName(Context ctx, String name) {
        String playerStr = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE).getString(name, "");
        Player player = null;
        if (!playerStr.equals("")) {
            player = new Player(playerStr);
        }
        return player;
    }

    /**
     * Overwrites the JSON stored under the player's name without touching the name list, so a
     * player saved here but never added through addPlayer does not appear in getPlayers.
     */
    public void savePlayer(Context ctx, Player player) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(player.getName(), player.toJsonString());
        editor.commit();
    }

    /**
     * Loads one field size's table into a TreeSet with Collections.reverseOrder, so iteration runs
     * in descending Record order and records that compare as equal collapse into one entry. A
     * missing or empty table gives an empty set, never null; on a JSON error the records parsed so
     * far are kept and returned.
     */
    public TreeSet<Record> getPlayerResults(Context ctx, int fieldSize) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        TreeSet<Record> rList = new TreeSet<>(Collections.reverseOrder());
        String recordListStr = sp.getString(KEY_RECORD_LIST+fieldSize, "");
        if (!recordListStr.isEmpty()) {
            try {
                JSONArray list = new JSONArray(recordListStr);
                for (int i = 0; i < list.length(); i++) {
                    String recStr = list.getString(i);
                    Log.e("balda","getPlayerResults recStr: " + recStr);
                    Record rec = new Record(recStr);
                    rList.add(rec);
                }
            } catch (JSONException e) {
                Log.e("balda","getPlayerResults JSONException: " + e.getMessage());
            }
        }
        return rList;
    }

    public void clearPlayerRecords(Context ctx, String name) {
        // Visits the fixed field sizes 4 to 9 one at a time and rewrites a table only when
        // Utils.deleteRecordByName returns true.
        TreeSet<Record> rList = getPlayerResults(ctx, 4);
        if (Utils.deleteRecordByName(rList, name)) {
            writeRecordList(ctx, rList, 4);
        }
        rList = getPlayerResults(ctx, 5);
        if (Utils.deleteRecordByName(rList, name)) {
            writeRecordList(ctx, rList, 5);
        }
        rList = getPlayerResults(ctx, 6);
        if (Utils.deleteRecordByName(rList, name)) {
            writeRecordList(ctx, rList, 6);
        }
        rList = getPlayerResults(ctx, 7);
        if (Utils.deleteRecordByName(rList, name)) {
            writeRecordList(ctx, rList, 7);
        }
        rList = getPlayerResults(ctx, 8);
        if (Utils.deleteRecordByName(rList, name)) {
            writeRecordList(ctx, rList, 8);
        }
        rList = getPlayerResults(ctx, 9);
        if (Utils.deleteRecordByName(rList, name)) {
            writeRecordList(ctx, rList, 9);
        }
    }

    /**
     * Writes the set in its iteration order, in the same format getPlayerResults reads. apply
     * updates the in-memory preferences at once, so a following read sees the new table, while the
     * write to disk happens in the background.
     */
    private void writeRecordList(Context ctx, TreeSet<Record> rList, int fieldSize) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        JSONArray list = new JSONArray();
        for (Record rec : rList) {
            Log.e("balda",">>>>>>>>>>>>>>> writeRecordList LOOP rec: " + rec.getScore());
            list.put(rec.toJsonString());
        }
        String recordListStr = list.toString();
        editor.putString(KEY_RECORD_LIST + fieldSize, recordListStr);
        editor.apply();
    }

    /**
     * Stores empty strings instead of removing the keys; getPlayerResults reads an empty string as
     * an empty table, so readers see the same result. Only sizes 4 to 9 are cleared.
     */
    public void clearAllRecords(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_RECORD_LIST + "4", "");
        editor.putString(KEY_RECORD_LIST + "5", "");
        editor.putString(KEY_RECORD_LIST + "6", "");
        editor.putString(KEY_RECORD_LIST + "7", "");
        editor.putString(KEY_RECORD_LIST + "8", "");
        editor.putString(KEY_RECORD_LIST + "9", "");
        editor.commit();
    }

    /**
     * Returns 0 for any context and reads nothing from preferences.
     */
    public int getType(Context ctx) {
        return 0;
    }

    /**
     * Defaults to level 1 when unset.
     */
    public int getHardLevel(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getInt(KEY_HARD_LEVEL, 1);
    }

    public void setHardLevel(Context ctx, int level) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_HARD_LEVEL, level);
        editor.commit();
    }

    /**
     * Defaults to 1 when unset; the white and black list accessors compare a type like this one
     * against Library.TYPE_EN.
     */
    public int getDictionaryType(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getInt(KEY_DICTIONARY_TYPE, 1);
    }

    public void setDictionaryType(Context ctx, int type) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_DICTIONARY_TYPE, type);
        editor.commit();
    }

    /**
     * Returns -1 until setStepTime has stored a number of seconds.
     */
    public int getStepTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getInt(KEY_STEP_TIME, -1);
    }

    public void setStepTime(Context ctx, int timeSec) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_STEP_TIME, timeSec);
        editor.commit();
    }

    public void setTheme(Context ctx, int index) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_THEME, index);
        editor.commit();
    }

    /**
     * Defaults to theme index 1.
     */
    public int getTheme(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getInt(KEY_THEME, 1);
    }

    /**
     * Any type other than Library.TYPE_EN uses the RU prefix, so English has its own entry and
     * every other type value shares the RU entry.
     */
    public void setWhiteListStr(Context ctx, int type, String listStr) {
        String prefix = KEY_PREFIX_RU;
        if (type == Library.TYPE_EN) {
            prefix = KEY_PREFIX_EN;
        }
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(prefix + KEY_WHITE_LIST, listStr);
        editor.commit();
    }

    /**
     * Uses the same prefix choice as the setter; returns an empty string when nothing is stored.
     */
    public String getWhiteListStr(Context ctx, int type) {
        String prefix = KEY_PREFIX_RU;
        if (type == Library.TYPE_EN) {
            prefix = KEY_PREFIX_EN;
        }
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getString(prefix + KEY_WHITE_LIST, "");
    }

    /**
     * Uses the same prefix rule as the white list, with a separate key, so the two lists never
     * overwrite each other.
     */
    public void setBlackListStr(Context ctx, int type, String listStr) {
        String prefix = KEY_PREFIX_RU;
        if (type == Library.TYPE_EN) {
            prefix = KEY_PREFIX_EN;
        }
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(prefix + KEY_BLACK_LIST, listStr);
        editor.commit();
    }

    public String getBlackListStr(Context ctx, int type) {
        String prefix = KEY_PREFIX_RU;
        if (type == Library.TYPE_EN) {
            prefix = KEY_PREFIX_EN;
        }
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getString(prefix + KEY_BLACK_LIST, "");
    }

    /**
     * Read back by isNeedGameRestore, which returns false until this has stored true.
     */
    public void setRestoreGameFlag(Context ctx, boolean flag) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_RESTORE_GAME_FLAG, flag);
        editor.commit();
    }

    public boolean isNeedGameRestore(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_RESTORE_GAME_FLAG, false);
    }

    /**
     * Stores the caller's string unchanged; no format is checked here.
     */
    public void saveItemList(Context ctx, String itemListStr) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_ITEM_LIST, itemListStr);
        editor.commit();
    }

    public String getItemList(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getString(KEY_ITEM_LIST, "");
    }

    /**
     * The game state is kept as an unparsed string; getGameState returns an empty string when none
     * was saved.
     */
    public void saveGameState(Context ctx, String jsonString) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_GAME_STATE, jsonString);
        editor.commit();
    }

    public String getGameState(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getString(KEY_GAME_STATE, "");
    }

    /**
     * One entry per number, keyed by KEY_USED_WORD_LIST with the number appended in decimal; for
     * example, number 2 gives that key followed by "2".
     */
    public void saveUsedWordList(Context ctx, int number, String wlStr) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_USED_WORD_LIST + String.valueOf(number), wlStr);
        editor.commit();
    }

    public String getUsedWordList(Context ctx, int number) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getString(KEY_USED_WORD_LIST + String.valueOf(number), "");
    }

    public void saveStartWord(Context ctx, String startWord) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_FIRST_WORD, startWord);
        editor.commit();
    }

    public String getStartWord(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getString(KEY_FIRST_WORD, "");
    }

    public void saveBonusWordLen(Context ctx, int len) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_BONUS_WORD_LEN, len);
        editor.commit();
    }

    /**
     * Defaults to 5 when unset.
     */
    public int getBonusWordLen(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getInt(KEY_BONUS_WORD_LEN, 5);
    }

    public void saveBonusMode(Context ctx, boolean checked) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_BONUS_MODE, checked);
        editor.commit();
    }

    /**
     * Defaults to true, so bonus mode counts as on until saveBonusMode stores false.
     */
    public boolean getBonusMode(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_BONUS_MODE, true);
    }

    public void saveFirstRunFlag(Context ctx, boolean flag) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_RUN, flag);
        editor.commit();
    }

    /**
     * Defaults to true until saveFirstRunFlag stores false; it is separate from KEY_FIRST_START,
     * which only init reads and writes.
     */
    public boolean isFirstRun(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_FIRST_RUN, true);
    }

    public void saveBonusWord(Context ctx, String bonusWord) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_BONUS_WORD, bonusWord);
        editor.commit();
    }

    /**
     * Returns an empty string when no bonus word has been saved.
     */
    public String getBonusWord(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ROOT, Context.MODE_PRIVATE);
        return sp.getString(KEY_BONUS_WORD, "");
    }
}
