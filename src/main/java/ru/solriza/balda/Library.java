/*
 * Keeps a word dictionary for one language at a time, indexed by each word's first two characters,
 * and judges whether a played word counts. load() picks the alphabet and starts a background task
 * that runs createIndexMap. That method clears all players, reloads the white and black lists from
 * Settings, indexes the raw resource file, and then indexes the whitelist. When the task ends on
 * the main thread it sets isLoaded and calls the listener. findExt and findWithParams reject words
 * already used by a registered player or blacklisted before looking them up. Players, their used
 * words and both lists are saved to Settings as ';'-separated strings.
 */
package ru.solriza.balda;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Singleton class for work with russian or english words
 */

public class Library {

    public static int TYPE_EN = 0;
    public static int TYPE_RU = 1;
    /**
     * Language of the index and the key under which Settings stores the lists; starts as TYPE_RU
     * and changes only inside load().
     */
    private int mType;

    public static char lettersRu[] = {'А', 'Б', 'В', 'Г', 'Д', 'Е', 'Ж', 'З', 'И', 'Й', 'К', 'Л', 'М', 'Н', 'О',
            'П', 'Р', 'С', 'Т', 'У', 'Ф', 'Х', 'Ц', 'Ч', 'Ш', 'Щ', 'Ъ', 'Ы', 'Ь', 'Э', 'Ю', 'Я'};
    public static char lettersEn[] = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    /**
     * Alphabet that findWithParams tries; null until load() first runs, then the same array object
     * as lettersRu or lettersEn.
     */
    public static char letters[];

    /**
     * Whitelisted words are added to the index, so find() accepts them like words from the
     * resource file.
     */
    private HashSet<String> mWhiteList = null;
    /**
     * Blacklisted words stay in the index; only findExt and findWithParams reject them.
     */
    private HashSet<String> mBlackList = null;

    /**
     * Player names keyed by position; restoreUsedWordList walks positions upward from 0 and stops
     * at the first empty one.
     */
    private SparseArray<String> mUserList = null;
    /**
     * Used words per player name, so two positions holding the same name share one list.
     */
    private HashMap<String, ArrayList<String>> mUsedWordList;

    public static final String SYSTEM = "System";

    /**
     * Called from onPostExecute once a load finishes; it is not called for a cancelled task.
     */
    OnLibraryListener mLibraryListener;

    private static Library ourInstance = new Library();

    /**
     * False from the start of a load task until its onPostExecute; getRandomWord returns "" while
     * it is false.
     */
    private boolean isLoaded = false;
    private loadDictionaryTask loadDictTask = null;
    /**
     * Prefix to words map; duplicates are not filtered, so a word in both the resource file and
     * the whitelist is listed twice.
     */
    private Map<String, ArrayList<String>> mapDictionary = null;

    public static Library getInstance() {
        return ourInstance;
    }

    private Library() {
        mType = TYPE_RU;
        mWhiteList = new HashSet<String>();
        mBlackList = new HashSet<String>();
        mUserList = new SparseArray<String>();
        mUsedWordList = new HashMap<String, ArrayList<String>>();
        mapDictionary = new HashMap<String, ArrayList<String>>();
    }

    public void setListener(OnLibraryListener libraryListener) {
        mLibraryListener = libraryListener;
    }

    public void load(int type, Context ctx) {
        // The alphabet switches at once, even while the previous language's index is still in use
        // or being rebuilt.
        if (type == TYPE_RU) letters = lettersRu;
        else
            letters = lettersEn;
        // The letters are switched every time, but the dictionary is reloaded only when it is not
        // loaded or the language changes. A load still running is cancelled, so only the last
        // one marks the dictionary loaded.
        if (!isLoaded || mType != type) {
            mType = type;
            // cancel(false) does not interrupt a createIndexMap call already running; because that
            // method is synchronized, the new task waits for it before rebuilding.
            if (loadDictTask != null) loadDictTask.cancel(false);
            loadDictTask = new loadDictionaryTask(ctx);
            // The thread pool executor lets the new task start without queuing behind others; the
            // synchronized rebuild still keeps the two loads from interleaving.
            loadDictTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public String getCurrLang() {
        // Any type other than TYPE_EN is reported as "ru".
        return mType == TYPE_EN ? "en" : "ru";
    }

    private class loadDictionaryTask extends AsyncTask<Void, Void, Void> {
        private Context ctx;

        public loadDictionaryTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the thread that called load() before the background work, so isLoaded()
            // reads false for the whole rebuild.
            isLoaded = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            createIndexMap(ctx);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            isLoaded = true;
            if (mLibraryListener != null) {
                mLibraryListener.onLibraryLoad();
            }
        }
    }

    /**
     * Clears the index and all players, reloads both lists, then indexes the resource file
     * followed by the whitelist. Runs on a background thread, one load at a time.
     */
    public synchronized void createIndexMap(Context ctx) {
        if(mapDictionary != null) {
            mapDictionary.clear();
            // Every reload drops all players and used words, so players must be added after the
            // load rather than before it.
            resetUsed();
            // The whitelist is read before the resource file so that its words can be indexed
            // after it.
            loadWhiteList(ctx);
            loadBlackList(ctx);

            // mType was set in load() before this task started, so the resource matches the
            // requested language.
            int id = R.raw.dict_ru;
            if (mType == TYPE_EN) id = R.raw.dict_en;
            try {
                InputStream is = ctx.getResources().openRawResource(id);
                if (is != null) {
                    InputStreamReader input = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(input);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // A line may hold several words separated by ';'. Pieces shorter than two
                        // characters are skipped because addWordToMap needs a two-character key.
                        // Example: "КОТ;Я;ДОМ" indexes КОТ and ДОМ only.
                        String[] arr = line.split(";");
                        for (int i = 0; i < arr.length; i++) {
                            if (arr[i].length() > 1) {
                                addWordToMap(arr[i]);
                            }
                        }
                    }
                    is.close();
                } else {
                    Log.e("rass", "loadDictionaryTask InputStream NULL");
                }
            } catch (IOException e) {
                Log.e("rass", "loadDictionaryTask IOException: " + e.getMessage());
            }

            // Whitelist words go in after the resource words, so any word found in both is indexed
            // twice.
            if (mWhiteList != null) {
                Iterator<String> itr = mWhiteList.iterator();
                while (itr.hasNext()) {
                    addWordToMap(itr.next());
                }
            }
        }
    }

    /**
     * Files w under its first two characters, so "КОТ" goes into the list for "КО". w must have at
     * least two characters or substring throws.
     */
    private void addWordToMap(String w) {
        if (mapDictionary != null) {
            String k = w.substring(0, 2);
            ArrayList<String> list = mapDictionary.get(k);
            if (list == null) {
                list = new ArrayList<String>();
                mapDictionary.put(k, list);
            }
            list.add(w);
        }
    }

    private void removeWordFromMap(String w) {
        if (mapDictionary != null) {
            String k = w.substring(0, 2);
            ArrayList<String> list = mapDictionary.get(k);
            if (list != null) {
                // ArrayList.remove drops only the first equal entry, so a word that was indexed
                // twice can still be found after one removal.
                list.remove(w);
            }
        }
    }

    /**
     * Fills the first '#' in maskedWord with each letter of the current alphabet in order and
     * returns the first letter that findExt accepts. It returns char 0 when the length is not len,
     * when there is no '#' or when no letter fits. Example: "К#Т" with len 3 tries "КАТ", then
     * "КБТ", and so on. A second '#' stays in every candidate. letters must have been set by
     * load().
     */
    public char findWithParams(String maskedWord, int len) {
        char ch = 0;
        if (maskedWord.length() != len) return ch;
        int ind = maskedWord.indexOf("#", 0);
        if (ind == -1) return ch;

        char ar[] = maskedWord.toCharArray();
        int lettersLen = letters.length;
        for (int i = 0; i < lettersLen; i++) {
            ar[ind] = letters[i];
            String w = new String(ar);
            if (findExt(w)) {
                ch = letters[i];
                break;
            }
        }
        return ch;
    }

    public boolean findExt(String word) {
        // Used and blacklisted words are rejected before the dictionary lookup.
        if (!isWordUsed(word) && !isWordInBlackList(word)) {
            return find(word);
        }
        return false;
    }

    /**
     * Searches only the list under the word's two-character prefix, matching with equals, so case
     * must match the stored words. Words shorter than two characters are never found.
     */
    public boolean find(String word) {
        boolean found = false;
        if (word.length() < 2) return found;
        String key = word.substring(0, 2);

        if (key != null && mapDictionary != null) {
            ArrayList<String> list = mapDictionary.get(key);
            if (list != null) {
                found = list.contains(word);
            }
        }
        return found;
    }

    private void loadWhiteList(Context ctx) {
        if(mWhiteList == null) return;
        mWhiteList.clear();
        // Lists are stored per language, so each language keeps its own whitelist.
        String wlStr = Settings.getInstance().getWhiteListStr(ctx, mType);
        // An empty string means no words. split drops trailing empty pieces, so "КОТ;ДОМ;" as
        // written by saveWhiteList gives exactly two words.
        if (!wlStr.equals("")) {
            String items[] = wlStr.split(";");
            if (items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    mWhiteList.add(items[i]);
                }
            }
        }
    }

    public ArrayList<String> getWhiteList() {
        // A new list is returned; its order follows the HashSet and is unspecified.
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(mWhiteList);
        return list;
    }

    private void loadBlackList(Context ctx) {
        if(mBlackList == null) return;
        mBlackList.clear();
        String blStr = Settings.getInstance().getBlackListStr(ctx, mType);
        if (!blStr.equals("")) {
            String items[] = blStr.split(";");
            if (items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    mBlackList.add(items[i]);
                }
            }
        }
    }

    public ArrayList<String> getBlackList() {
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(mBlackList);
        return list;
    }

    /**
     * The word is saved and indexed at once, so find() accepts it without a reload. It must have
     * at least two characters, because addWordToMap needs a two-character key.
     */
    public void addToWhiteList(String word, Context ctx) {
        if (!isWordInWhiteList(word)) {
            mWhiteList.add(word);
            saveWhiteList(ctx);
            addWordToMap(word);
        }
    }

    public void removeFromWhiteList(String word, Context ctx) {
        if (isWordInWhiteList(word)) {
            mWhiteList.remove(word);
            saveWhiteList(ctx);
            removeWordFromMap(word);
        }
    }

    /**
     * The index is left as is; isWordInDictionary still returns true for a blacklisted word.
     */
    public void addToBlackList(String word, Context ctx) {
        if (!isWordInBlackList(word)) {
            mBlackList.add(word);
            saveBlackList(ctx);
        }
    }

    public void removeFromBlackList(String word, Context ctx) {
        if (isWordInBlackList(word)) {
            mBlackList.remove(word);
            saveBlackList(ctx);
        }
    }

    /**
     * Always starts an empty used-word list for name, replacing any list already stored under it.
     */
    public void addPlayer(int pos, String name) {
        ArrayList<String> list = new ArrayList<String>();
        mUserList.put(pos, name);
        mUsedWordList.put(name, list);
    }

    public void addToUsedList(String player, String word) {
        // Words for a player that was never added are dropped silently.
        ArrayList<String> userList = mUsedWordList.get(player);
        if (userList != null) {
            userList.add(word);
        }
    }

    /**
     * Saves the start and bonus words, then the used words of positions 1, 2 and 3, each as a
     * string in which every word ends with ';'.
     */
    public void saveGameWordList(Context ctx, String startWord, String bonusWord) {
        Settings.getInstance().saveStartWord(ctx, startWord);
        Settings.getInstance().saveBonusWord(ctx, bonusWord);

        String player = mUserList.get(1);
        if (player != null) {
            ArrayList<String> wordList = mUsedWordList.get(player);
            if (wordList != null) {
                Iterator<String> itr = wordList.iterator();
                String wlStr = "";
                while (itr.hasNext()) {
                    wlStr += itr.next() + ";";
                }
                Settings.getInstance().saveUsedWordList(ctx, 1, wlStr);
            }
        }

        player = mUserList.get(2);
        if (player != null) {
            ArrayList<String> wordList = mUsedWordList.get(player);
            if (wordList != null) {
                Iterator<String> itr = wordList.iterator();
                String wlStr = "";
                while (itr.hasNext()) {
                    wlStr += itr.next() + ";";
                }
                Settings.getInstance().saveUsedWordList(ctx, 2, wlStr);
            }
        }

        player = mUserList.get(3);
        if (player != null) {
            ArrayList<String> wordList = mUsedWordList.get(player);
            if (wordList != null) {
                Iterator<String> itr = wordList.iterator();
                String wlStr = "";
                while (itr.hasNext()) {
                    wlStr += itr.next() + ";";
                }
                Settings.getInstance().saveUsedWordList(ctx, 3, wlStr);
            }
        }
    }

    /**
     * Reads saved lists for positions 0, 1, 2 and so on while a player exists there, so players
     * must already be added. With players at 0, 1 and 2 it reads three lists and stops at 3. Words
     * are appended, so a second call adds them again.
     */
    public void restoreUsedWordList(Context ctx) {
        int i = 0;
        while (true) {
            String player = mUserList.get(i);
            if (player == null) break;
            String wordListStr = Settings.getInstance().getUsedWordList(ctx, i);
            if (!wordListStr.equals("")) {
                String items[] = wordListStr.split(";");
                if (items.length > 0) {
                    for (int j = 0; j < items.length; j++) {
                        addToUsedList(player, items[j]);
                    }
                }

            }
            i++;
        }
    }

    /**
     * Returns the live array, so changes made through it change the registered players.
     */
    public SparseArray<String> getPlayerList() {
        return mUserList;
    }


    public ArrayList<String> getPlayerWordsList(String name) {
        // Returns the live list, or null for an unknown name.
        return mUsedWordList.get(name);
    }

    /**
     * Words separated by spaces, with a trailing space after the last one; "" for an unknown name
     * or no words.
     */
    public String getPlayerWordsListStr(String name) {
        String str = "";
        ArrayList<String> words = mUsedWordList.get(name);
        if (words != null) {
            Iterator<String> itr = words.iterator();
            while (itr.hasNext()) {
                str += itr.next() + " ";
            }
        }
        return str;
    }

    /**
     * Writes the same format that loadWhiteList reads, under the current language.
     */
    public void saveWhiteList(Context ctx) {
        Iterator<String> iter = mWhiteList.iterator();
        String wlStr = "";
        while (iter.hasNext()) {
            wlStr += iter.next() + ";";
        }
        Settings.getInstance().setWhiteListStr(ctx, mType, wlStr);
    }

    public void saveBlackList(Context ctx) {
        Iterator<String> iter = mBlackList.iterator();
        String blStr = "";
        while (iter.hasNext()) {
            blStr += iter.next() + ";";
        }
        Settings.getInstance().setBlackListStr(ctx, mType, blStr);
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Counts every entry, duplicates included.
     */
    public int getDictionarySize() {
        int size = 0;
        if(mapDictionary != null) {
            Set<String> keys = mapDictionary.keySet();
            for (String key : keys) {
                size = size + mapDictionary.get(key).size();
            }
        }
        return size;
    }

    public int getKeysSize() {
        // Number of distinct two-character prefixes, not words.
        return mapDictionary.size();
    }

    public String getRandomWord(int length) {

        // Returns "" before the first load completes or while a reload runs.
        if (mapDictionary.size() == 0 || isLoaded == false) return "";

        Random r = new Random();
        String word = "";
        int cnt = 0;
        int rnd = 0;

        // All words are gathered into one list so that each entry has the same chance, whatever
        // its prefix.
        ArrayList<String> allWords = new ArrayList<String>();
        Set<String> keys = mapDictionary.keySet();
        for (String key : keys) {
            allWords.addAll(mapDictionary.get(key));
        }

        // Draws until a word of exactly the given length comes up. After 1000 draws with no match
        // it returns null. A length of 0 returns "" at once, because the loop condition already
        // holds.
        while (word.length() != length) {
            // random word not found
            if (cnt == 1000) {
                return null;
            }
            rnd = r.nextInt(allWords.size());
            word = allWords.get(rnd);
            cnt++;
        }

        return word;
    }

    public boolean isWordInDictionary(String word) {
        return find(word);
    }

    public boolean isWordInBlackList(String word) {
        return mBlackList.contains(word);
    }

    public boolean isWordInWhiteList(String word) {
        return mWhiteList.contains(word);
    }

    /**
     * Checks positions 0 to 3 only; players at higher positions are not consulted.
     */
    public boolean isWordUsed(String word) {
        boolean used = true;
        String player;

        player = mUserList.get(0);
        if (isWordUsed(player, word)) return used;

        player = mUserList.get(1);
        if (isWordUsed(player, word)) return used;

        player = mUserList.get(2);
        if (isWordUsed(player, word)) return used;

        player = mUserList.get(3);
        if (isWordUsed(player, word)) return used;

        used = false;
        return used;
    }

    private boolean isWordUsed(String player, String word) {
        if (player != null) {
            ArrayList<String> list = mUsedWordList.get(player);
            if (list != null && list.contains(word)) return true;
        }
        return false;
    }

    /**
     * Clears both the players and the used words.
     */
    public void resetUsed() {
        mUserList.clear();
        mUsedWordList.clear();
    }
}
