/*
 * Runs one match of up to three players, kept in a SparseArray under numbers 1 to 3, with one
 * current player. The constructor reads field size, level, type, step time and players from
 * Settings. start then posts a self-rescheduling timer task that counts seconds for the current
 * move and reports ticks, or the end of the limit, to the OnGameListener, while nextPlayer passes
 * the move on and resets the count. The class also saves and restores players as JSON, decides
 * when to end the match, picks winners and computes the score gap that Ai.go uses to choose word
 * length.
 */
package ru.solriza.balda.game;

import android.app.Activity;
import android.os.Handler;
import android.util.SparseArray;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.solriza.balda.OnGameListener;
import ru.solriza.balda.R;
import ru.solriza.balda.Settings;

public class Game {

    public static final int LEVEL_EASY = 0;
    public static final int LEVEL_NORMAL = 1;
    public static final int LEVEL_HARD = 2;

    public static final int MAX_SKIP_COUNTER = 3;

    private SparseArray<Player> mPlayerList = null;
    private Player mCurrentPlayer = null;
    private int mLevel = 1;
    private int mFieldSize = 5;
    private int mType = 0;

    private int mTimerValue = 0;
    private OnGameListener mListener = null;
    /**
     * Move time limit in timer ticks of about one second; -1 disables the timer, so start posts
     * nothing and nextPlayer resets nothing.
     */
    private int mStepTime = -1;



    private boolean mGameStarted = false;
    private boolean mGamePaused = false;
    private long mStartTime = 0L;
    private Handler mHandler = new Handler();
    private Activity mContext;
    private ArrayList<Player> mWinners = null;

    /**
     * Once the game is stopped, the next run zeroes the count and does not reschedule, which ends
     * the loop. While paused it keeps rescheduling and reporting the same value. After the limit
     * is reached it calls onTimerFinish on every run until restartTimer lowers the count or the
     * game stops.
     */
    private Runnable mUpdateTimeTask = new Runnable() {

        public void run() {

            if(!mGameStarted) {

                mTimerValue = 0;

                return;
            }

            final long start = mStartTime;
            long elapseTime = System.currentTimeMillis() - start;

            if(!mGamePaused)
            mTimerValue++;

            if(mTimerValue >= mStepTime)
                mListener.onTimerFinish();
            else
                mListener.onTimerTick(mTimerValue,"");

            // Aligns runs to whole seconds since mStartTime: after 2350 ms the delay is 650, so
            // the next run falls near 3000 ms.
            long delay = 1000 - elapseTime % 1000;
            mHandler.postDelayed(this, delay);

        }
    };

    public Game(Activity context, OnGameListener listener) {

        mContext = context;
        mPlayerList = new SparseArray<>();
        mFieldSize = Settings.getInstance().getFieldSize(mContext);
        mLevel = Settings.getInstance().getHardLevel(mContext);
        mType = Settings.getInstance().getType(mContext);
        mStepTime = Settings.getInstance().getStepTime(mContext);
        mListener = listener;

        init();

    }

    public void init(){

        loadPlayers();

    }

    /**
     * Each of the keys player1, player2 and player3 holds a player string, empty for an unused
     * slot, and currPlayerNum picks the current player. The list is cleared first, so a
     * JSONException on a later key leaves only the players read before it. mCurrentPlayer keeps
     * its old value if no loaded number matches.
     */
    public void initFromJsonString(String jsonGameStateStr){

        try {
            JSONObject jsonGame = new JSONObject(jsonGameStateStr);

            mPlayerList.clear();

            String playerStr = jsonGame.getString("player1");
            int currPlayerNum = jsonGame.getInt("currPlayerNum");

            if(!playerStr.equals("")){

                Player p = new Player(playerStr);
                mPlayerList.append(1, p);

                if(currPlayerNum == 1)
                    mCurrentPlayer = p;

            }

            playerStr = jsonGame.getString("player2");

            if(!playerStr.equals("")){

                Player p = new Player(playerStr);
                mPlayerList.append(2, p);

                if(currPlayerNum == 2)
                    mCurrentPlayer = p;

            }

            playerStr = jsonGame.getString("player3");

            if(!playerStr.equals("")){

                Player p = new Player(playerStr);
                mPlayerList.append(3, p);

                if(currPlayerNum == 3)
                    mCurrentPlayer = p;

            }


        }
        catch(JSONException e){

            e.printStackTrace();

        }

    }

    /**
     * Writes only the players present plus the current player's number; mCurrentPlayer must be
     * set, since its number is read without a null check.
     */
    public String getJsonString(){

        JSONObject jsonGame = new JSONObject();

        try {

            Player p = mPlayerList.get(1);

            if(p != null)
                jsonGame.accumulate("player1", p.toJsonString());

            p = mPlayerList.get(2);

            if(p != null)
                jsonGame.accumulate("player2", p.toJsonString());

            p = mPlayerList.get(3);

            if(p != null)
                jsonGame.accumulate("player3", p.toJsonString());

            jsonGame.accumulate("currPlayerNum", mCurrentPlayer.getNumber());

        } catch (JSONException e) {

            e.printStackTrace();

        }

        return jsonGame.toString();

    }

    public void start(){

        mGameStarted = true;
        mWinners = null;

        // Any pending task is removed first so two timer loops never run at once; the first tick
        // comes after 100 ms.
        if(mStepTime != -1) {

            mStartTime = System.currentTimeMillis();
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 100);

        }

    }

    /**
     * Reads players 1 to 3 from Settings, resets score and skip counter, and sets the record flag.
     * Only player 1 becomes current, so if player 1 is missing, mCurrentPlayer keeps its old
     * value.
     */
    private void loadPlayers(){

        mPlayerList.clear();

        Player player = Settings.getInstance().getPlayer(mContext,1);

        if(player != null) {

            player.setNumber(1);
            player.setScore(0);
            player.setSkipCounter(0);
            player.setSendRecordFlag(true);

            mCurrentPlayer = player;
            mPlayerList.append(1, player);

        }

        player = Settings.getInstance().getPlayer(mContext,2);

        if(player != null) {

            player.setNumber(2);
            player.setScore(0);
            player.setSkipCounter(0);
            player.setSendRecordFlag(true);
            mPlayerList.append(2, player);

        }

        player = Settings.getInstance().getPlayer(mContext,3);

        if(player != null) {

            player.setNumber(3);
            player.setScore(0);
            player.setSkipCounter(0);
            player.setSendRecordFlag(true);
            mPlayerList.append(3, player);

        }

    }

    public int getLevel(){
        return mLevel;
    }

    public int getType(){
        return mType;
    }

    /**
     * Only resets the count and the alignment base; the task that is already running picks them up
     * on its next run.
     */
    public void restartTimer(){

        mStartTime = System.currentTimeMillis();
        mTimerValue = 0;

    }

    /**
     * The timer task sees the cleared flag on its next run and stops rescheduling.
     */
    public void stop() {

        mGameStarted = false;

    }

    public void pause(){

        mGamePaused = true;

    }

    public void resume(){

        mGamePaused = false;

    }

    /**
     * Wraps after the last number: with three players, 3 goes to 1. Numbers are assumed to run
     * from 1 without gaps, since get returns null for a missing one.
     */
    public Player nextPlayer() {

        int num = mCurrentPlayer.getNumber();

        num++;

        if(num == mPlayerList.size() + 1)
            num = 1;

        mCurrentPlayer = mPlayerList.get(num);

        if(mStepTime != -1)
            restartTimer();

        return mCurrentPlayer;

    }

    public ArrayList<Player> getPlayers(){

        ArrayList<Player> list = new ArrayList<>();
        Player p = mPlayerList.get(1);

        if(p != null)
            list.add(p);

        p = mPlayerList.get(2);

        // Player 2 is left out when it is the AI, so callers see only human players in that slot.
        if(p != null)
            if (p.getType() != Player.TYPE_AI)
                list.add(p);

        p = mPlayerList.get(3);

        if(p != null)
            list.add(p);

        return list;

    }

    public boolean isSendRecordsNeed(){

        boolean res = false;

        ArrayList<Player> list = getPlayers();

        // True if any listed non-AI player still has the send-record flag, which loadPlayers sets
        // for every player.
        for( Player p : list){

            if(p.getType() != Player.TYPE_AI && p.getSendRecordFlag() ){
                res = true;
                break;
            }

        }

        return res;

    }


    public int playerCount() {
        return mPlayerList.size();
    }

    public Player getPlayer(int num){

        Player res = null;

        if(mPlayerList != null) {

            res = mPlayerList.get(num);

            if(res != null)
                return res;

        }

        return null;
    }

    public Player getCurrentPlayer(){
        return mCurrentPlayer;
    }

    /**
     * Проверяем, не пора ли закончить игру, т.к. два последних пользователя не смогли опубликовать слово
     * @return true - делаем еще ход, false - пора заканчивать игру
     */
    public boolean checkSkipedSteps(){

        // A flag is set for each present player whose isUserFinished is false. The method returns
        // false when both players of a two-player game, or all three of a three-player game, have
        // that flag. For two players only numbers 1 and 2 are checked, and any other count returns
        // true.
        boolean b1Res = false;
        boolean b2Res = false;
        boolean b3Res = false;

        Player p = mPlayerList.get(1);

        if(p != null)
            if(!p.isUserFinished())
                b1Res = true;


        p = mPlayerList.get(2);

        if(p != null)
            if(!p.isUserFinished())
                b2Res = true;

        p = mPlayerList.get(3);

        if(p != null)
            if(!p.isUserFinished())
                b3Res = true;

        if(
            mPlayerList.size() == 2 && b1Res && b2Res ||
            mPlayerList.size() == 3 && ( b1Res && b2Res && b3Res )
        )
            return false;

            return true;


    }

    /**
     * A strictly highest score wins. Equal non-zero scores that no other player's score exceeds
     * make a dead heat: scores 5, 5, 3 give a dead heat between players 1 and 2, while 3, 10, 3
     * give player 2 the win. If all scores are 0, the result is "" and the winner list is empty.
     */
    public String getWinner(){

        Player p1 = mPlayerList.get(1);

        int player1Score = 0;
        int player2Score = 0;
        int player3Score = 0;

        String player1name = "";
        String player2name = "";
        String player3name = "";

        if(p1 != null) {

            player1Score = p1.getScore();
            player1name = p1.getName();

        }

        Player p2 = mPlayerList.get(2);

        if(p2 != null) {

            player2Score = p2.getScore();
            player2name = p2.getName();

        }

        Player p3 = mPlayerList.get(3);

        if(p3 != null) {

            player3Score = p3.getScore();
            player3name = p3.getName();

        }

        // Absent players count as score 0 with an empty name. Each later check overwrites the text
        // and list set by earlier ones, and the final three-way tie case, which also satisfies
        // every pairwise tie, takes precedence: scores 4, 4, 4 name all three. mWinners keeps the
        // resulting list.
        String winner = "";
        ArrayList<Player> arrWinners = new ArrayList<>();

        if(player1Score > player2Score && player1Score > player3Score) {

            winner = mContext.getString(R.string.Winner) + ": " + player1name;
            arrWinners.add(p1);

        }

        if(player2Score > player1Score && player2Score > player3Score) {

            winner = mContext.getString(R.string.Winner) + ": " + player2name;
            arrWinners.clear();
            arrWinners.add(p2);

        }

        if(player3Score > player1Score && player3Score > player2Score) {

            winner = mContext.getString(R.string.Winner) + ": " + player3name;
            arrWinners.clear();
            arrWinners.add(p3);

        }

        // A tie needs non-zero scores that are not below the third player's, so with 0, 0, 5 no
        // tie applies and player 3 wins outright.
        if(player1Score != 0 && player2Score != 0 &&  player1Score == player2Score && player1Score >= player3Score){

            winner = mContext.getString(R.string.dead_heat) + " " + mContext.getString(R.string.Winners) + ": " + player1name + ", " + player2name;
            arrWinners.clear();
            arrWinners.add(p1);
            arrWinners.add(p2);

        }

        if(player1Score != 0 && player3Score != 0 &&  player1Score == player3Score && player1Score >= player2Score) {

            winner = mContext.getString(R.string.dead_heat) + " " + mContext.getString(R.string.Winners) + ": " + player1name + ", " + player3name;
            arrWinners.clear();
            arrWinners.add(p1);
            arrWinners.add(p3);

        }

        if(player2Score != 0 && player3Score != 0 &&  player2Score == player3Score && player2Score >= player1Score) {

            winner = mContext.getString(R.string.dead_heat) + " " + mContext.getString(R.string.Winners) + ": " + player2name + ", " + player3name;
            arrWinners.clear();
            arrWinners.add(p2);
            arrWinners.add(p3);

        }

        if(player1Score != 0 && player2Score != 0 && player3Score != 0 && player1Score == player2Score && player2Score == player3Score) {

            winner = mContext.getString(R.string.dead_heat) + " " + mContext.getString(R.string.Winners) + ": " + player1name + ", " + player2name  + ", " + player3name;
            arrWinners.clear();
            arrWinners.add(p1);
            arrWinners.add(p2);
            arrWinners.add(p3);

        }

        mWinners = arrWinners;

        return winner;

    }

    /**
     * Подсчитывает разницу между лучшим человеком и лучшим соперником
     * @return разница между лучшим человеком и самым сильным соперником
     */
    public int getBestPlayerScoreDelta(){

        // Player 2 counts only when it is the AI; the result is its score minus the better of
        // players 1 and 3. An AI score of 12 against 8 and 10 gives 2, and Ai.go shortens its word
        // once the gap exceeds 3.
        Player p1 = mPlayerList.get(1);

        int player1Score = 0;
        int player2Score = 0;
        int player3Score = 0;

        if(p1 != null)
            player1Score = p1.getScore();

        Player p2 = mPlayerList.get(2);

        if(p2 != null)
            if(p2.getType() == Player.TYPE_AI)
                player2Score = p2.getScore();

        Player p3 = mPlayerList.get(3);

        if(p3 != null)
            player3Score = p3.getScore();

        int bestPlayerScore = (player1Score > player3Score) ? player1Score : player3Score;

        return (player2Score - bestPlayerScore);

    }



    public int getStepTime() {
        return mStepTime;
    }

    public boolean isStarted(){
        return mGameStarted;
    }
}
