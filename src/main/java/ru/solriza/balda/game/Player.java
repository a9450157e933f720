/*
 * Keeps one participant's name, keyword, derived id, round and total scores, skip count and
 * result-sending flag, and round-trips them through JSON using the same keys in toJsonString and
 * initFromJson. The id is recomputed from name and keyword by the name-and-keyword constructor and
 * by setKeyword. saveResult folds the round score into totalScore and passes a Record to the
 * settings store.
 */
package ru.solriza.balda.game;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ru.solriza.balda.Library;
import ru.solriza.balda.Record;
import ru.solriza.balda.Settings;
import ru.solriza.balda.Utils;

public class Player {

    public static int TYPE_HUMAN = 1;
    public static int TYPE_AI = 0;

    private String name = null;
    private String keyword = "";
    private String id = "";
    private int number = 1;
    private int score = 0;
    private int totalScore = 0;
    private int type = Player.TYPE_HUMAN;
    private boolean active = false;
    private int skipCounter = 0;
    private boolean sendRecordFlag = true;   // флаг отправки результата

    /**
     * A string that is not valid JSON is logged, and every field keeps its declared default.
     */
    public Player(String initStr)    // получаем данные пользователя в строке
    {
        try {
            JSONObject json = new JSONObject(initStr);
            initFromJson(json);
        } catch (JSONException e) {
            Log.e("balda", "Player JSONException: " + e.getMessage());
        }
    }

    public Player(String name, String keyword, int type)
    {
        this.type = type;
        this.number = 1;
        this.name = name;
        this.keyword = keyword;
        this.id = Utils.getPlayerMd5Id(name, keyword);
        this.score = 0;
        this.active = false;
        // A player built from a name and keyword starts with sendRecordFlag false, even though the
        // field's declared default is true.
        this.sendRecordFlag = false;
    }

    public Player(JSONObject json)
    {
        initFromJson(json);
    }

    /**
     * The keys "name", "score", "type" and "number" are read with getters that throw when the key
     * is absent. A missing one stops reading at that point, so fields read before it are already
     * set and later ones keep their prior values. The other keys fall back to the given opt
     * defaults.
     */
    private void initFromJson(JSONObject json)
    {
        try {
            this.name = json.getString("name");
            this.keyword = json.optString("keyword", "");
            this.id = json.optString("id", "");
            this.score = json.getInt("score");
            this.type = json.getInt("type");
            this.number = json.getInt("number");
            this.active = json.optBoolean("active", false);
            this.totalScore = json.optInt("totalScore", 0);
            this.skipCounter = json.optInt("skipCounter", 0);
            this.sendRecordFlag = json.optBoolean("sendRecordFlag", false);
        } catch (JSONException e) {
            Log.e("balda", "initFromJson JSONException: " + e.getMessage());
        }
    }

    public int getType()
    {
        return this.type;
    }

    public String getName()
    {
        return this.name;
    }

    public String getId()
    {
        return this.id;
    }

    public String getKeyword()
    {
        return this.keyword;
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
        // Only this setter and the name-and-keyword constructor recompute the id; setName leaves
        // it unchanged.
        this.id = Utils.getPlayerMd5Id(name, keyword);
    }

    public void setName(String name) { this.name = name; }

    public int getNumber() {
        return this.number;
    }

    public void setTotalScore(int score)
    {
        this.totalScore = score;
    }

    public int getTotalScore() {
        return this.totalScore;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getScore() {
        return this.score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * This adds only to the round score; totalScore changes through setTotalScore or saveResult.
     */
    public void addScore(int score) {
        this.score += score;
    }

    public String toJsonString()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("name", this.name);
            json.put("keyword", this.keyword);
            json.put("id", this.id);
            json.put("score", this.score);
            json.put("type", this.type);
            json.put("active", active);
            json.put("skipCounter", skipCounter);
            json.put("totalScore", totalScore);
            json.put("number", number);
            json.put("sendRecordFlag", sendRecordFlag);
        }
        catch (JSONException e) {
            Log.e("balda", "Player toJson: " + e.getMessage());
        }
        return json.toString();
    }

    public void increaseSkipCounter()
    {
        // For example, three calls starting from 0 reach 3, and isUserFinished then returns true;
        // the counter goes down only through setSkipCounter.
        skipCounter++;
    }

    public void setSkipCounter(int val)
    {
        skipCounter = val;
    }

    // возвращает true, если пользователь пропустил 3 и более ходов
    public boolean isUserFinished()
    {
        return skipCounter >= 3;
    }

    public void saveResult(Context ctx, int fieldSize, int playersCount)
    {
        // A zero round score saves nothing and leaves totalScore unchanged.
        if (score == 0)
            return;

        String wordList = Library.getInstance().getPlayerWordsListStr(name);
        Record rec = new Record(name, id, score, playersCount, fieldSize, wordList, Library.getInstance().getCurrLang(), sendRecordFlag);

        // The Record is built before this line, so it carries only this round's score, while the
        // player handed to savePlayerResults already holds the raised total.
        totalScore += score;

        Settings.getInstance().savePlayerResults(ctx, this, rec);
    }

    public void setSendRecordFlag(boolean flag)
    {
        sendRecordFlag = flag;
    }

    public boolean getSendRecordFlag()
    {
        return sendRecordFlag;
    }

}
