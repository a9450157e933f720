/*
 * Runs one game on a square grid of letter cells, with an on-screen keyboard and a score panel for
 * up to three players. Setup waits for the dictionary singleton Library to load, then initGame
 * either restores the board and game from JSON held by Settings or starts fresh, and lays out one
 * TextView per cell. A human turn runs from onTouch and the keyboard into the selected word, then
 * processWord checks it, allowWord scores it and processNextMove passes the turn, starting
 * aiGoTask when the next player is an AI. The shared flags mAiWorking and mLastWordFromAi gate
 * every input handler. When the game ends, gameComplete runs SendAndSaveRecordsTask, which uploads
 * and stores results and then leaves the page.
 */
package ru.solriza.balda.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.solriza.balda.ExpandCollapseAnimation;
import ru.solriza.balda.Library;
import ru.solriza.balda.OnChangeListListener;
import ru.solriza.balda.OnGameListener;
import ru.solriza.balda.OnLibraryListener;
import ru.solriza.balda.OnSelectionListener;
import ru.solriza.balda.R;
import ru.solriza.balda.Record;
import ru.solriza.balda.Settings;
import ru.solriza.balda.Utils;
import ru.solriza.balda.game.Ai;
import ru.solriza.balda.game.Comb;
import ru.solriza.balda.game.Game;
import ru.solriza.balda.game.Item;
import ru.solriza.balda.game.ItemList;
import ru.solriza.balda.game.Player;
import ru.solriza.balda.network.HttpConnection;

/**
 * Registered as the touch listener of every cell view, so all finger input on the grid arrives in
 * onTouch.
 */
public class GamePage extends Activity implements View.OnTouchListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Устанавливаем тему
        ThemeManager.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_game_page);

        // Keeps the display awake for as long as this activity's window is showing, so the screen
        // does not sleep during a timed turn.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // слушатель на сообщения от библиотеки: она загрузится и оповестит об этом
        mLibraryListener = new OnLibraryListener() {
            @Override
            public void onLibraryLoad() {
                // Runs when the dictionary finishes loading in the branch below, so the board is
                // never built before Library can answer word lookups.
                initGame();
            }
        };

        progressDialog = new ProgressDialog(this);
        // Non-cancelable, so the saving dialog shown by SendAndSaveRecordsTask stays up until that
        // task dismisses it.
        progressDialog.setCancelable(false);

        SharedPreferences prefs = getSharedPreferences("balda", MODE_PRIVATE);
        mSoundsFlag = prefs.getBoolean("sounds", true);

        // Размер поля из настроек
        mFieldSize = Settings.getInstance().getFieldSize(this);

        // читаем стартовое и бонусное слово из интента
        if (savedInstanceState == null) {

            Intent intent = getIntent();
            // Start and bonus words come from the intent only on a first launch. After recreation
            // they stay null until initGame's restore branch reads them from Settings.
            if (intent != null) {

                mStartWord = intent.getStringExtra("START_WORD");
                // equals() is case-sensitive, so both words are upper-cased here to match the
                // words that processWord and allowWord compare them with.
                if (mStartWord != null)
                    mStartWord = mStartWord.toUpperCase();
                mBonusWord = intent.getStringExtra("BONUS_WORD");
                if (mBonusWord != null)
                    mBonusWord = mBonusWord.toUpperCase();
            }
        }

        // Инициализируем компоненты
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mGameField = (RelativeLayout) findViewById(R.id.game_field);
        mKeyboardPanel = (RelativeLayout) findViewById(R.id.keyboardPanel);
        mTvWord = (TextView) findViewById(R.id.tvWord);
        mTvUser1 = (TextView) findViewById(R.id.tvUser1Name);
        mTvScore1 = (TextView) findViewById(R.id.tvUser1Score);
        mIvUserActive1 = (ImageView) findViewById(R.id.ivUser1Active);
        mTvUser2 = (TextView) findViewById(R.id.tvUser2Name);
        mTvScore2 = (TextView) findViewById(R.id.tvUser2Score);
        mIvUser2 = (ImageView) findViewById(R.id.ivUser2Type);
        mIvUserActive2 = (ImageView) findViewById(R.id.ivUser2Active);

        mUser3Layout = (TableLayout) findViewById(R.id.user3Layout);
        mTvUser3 = (TextView) findViewById(R.id.tvUser3Name);
        mTvScore3 = (TextView) findViewById(R.id.tvUser3Score);
        mIvUserActive3 = (ImageView) findViewById(R.id.ivUser3Active);

        // Нажатие на составленное слово - проверяем его.
        mTvWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AI's displayed word must not be resubmitted as the human's move, so a tap
                // only submits when no AI move runs and mLastWordFromAi is false.
                if (!mAiWorking && !mLastWordFromAi) {
                    String word = mTvWord.getText().toString();
                    if (!word.isEmpty())
                        processWord(word);
                }
            }
        });

        // Кнопка отмены слова.
        ImageView buttonCancelWord = (ImageView) findViewById(R.id.ivCancelWord);
        buttonCancelWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mAiWorking) {

                    // When the shown word was played by the AI, the player is first offered to
                    // black-list it. The cell reset below still runs right away, whatever the
                    // dialog's answer.
                    if (mLastWordFromAi) {
                        new AlertDialog.Builder(GamePage.this)
                                .setTitle(R.string.remove_)
                                .setMessage(getString(R.string.remove_to_black_list_))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        String word = mTvWord.getText().toString();
                                        if (!word.isEmpty())
                                            Library.getInstance().addToBlackList(word, GamePage.this);
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // здесь ничего не нажимаем
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }

                    // The reset argument depends on the current cell's state, and only the waiting
                    // branch also hides the keyboard.
                    Item i = mItemList.getCurrentItem();
                    // Null when no cell has been made current yet, in which case nothing is reset.
                    if (i != null) {
                        if (i.getState() == Item.STATE_SELECTED) {
                            mItemList.resetAllSelectedItems(false);

                        } else {
                            if (i.getState() == Item.STATE_WAITING) {
                                mItemList.resetAllSelectedItems(true);

                                toggleKeyboard(false);
                            }
                        }
                    }
                }
            }
        });

        // Кнопка подтверждения слова.
        ImageView buttonApplyWord = (ImageView) findViewById(R.id.ivApplyWord);
        buttonApplyWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guards as tapping the word itself: no submission during an AI move or while
                // the AI's word is displayed.
                if (!mAiWorking) {
                    if (!mLastWordFromAi) {
                        String word = mTvWord.getText().toString();
                        if (!word.isEmpty())
                            processWord(word);
                    }
                }
            }
        });

        // Кнопка "передать ход"
        ImageView ivSkipStep = (ImageView) findViewById(R.id.ivSkipStep);
        ivSkipStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mAiWorking) {
                    new AlertDialog.Builder(GamePage.this)
                            .setTitle(R.string.skip_)
                            .setMessage(getString(R.string.skip_step_))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirmed skips go through processNextMove with wasSkipped
                                    // true, which counts the skip against the current player
                                    // before the turn passes.
                                    int scoreDelta = mGame.getBestPlayerScoreDelta();
                                    processNextMove(scoreDelta, true);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // здесь ничего не нажимаем
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });

        // Кнопка возврата в главное меню.
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow is ignored during an AI move, while the hardware back
                // key in onBackPressed calls exitFromPage without this check.
                if (!mAiWorking) {
                    exitFromPage();
                }
            }
        });

        // Кнопка списка использованных слов.
        ImageView ivUsedWordList = (ImageView) findViewById(R.id.ivUsedWordList);
        ivUsedWordList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mAiWorking) {

                    // The step timer is paused while the child page is open. Request code 99 makes
                    // onActivityResult resume it on return.
                    mGame.pause();
                    Intent intent = new Intent(GamePage.this, UsedWordPage.class);
                    startActivityForResult(intent, 99);
                }
            }
        });


        ImageView ivBonusInfo = (ImageView) findViewById(R.id.ivBonusInfo);
        // Without bonus mode the info button is removed from layout entirely and gets no click
        // handler.
        if (!Settings.getInstance().getBonusMode(this)) {
            ivBonusInfo.setVisibility(View.GONE);
        } else {
            // Кнопка информации о бонусном слове.
            ivBonusInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast toast = Toast.makeText(GamePage.this, getString(R.string.BonusWord) + " " + mBonusWord, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }

        // Кнопка информации о слове
        ImageView ivWordInfo = (ImageView) findViewById(R.id.ivWordInfo);
        ivWordInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mAiWorking) {
                    String word = mTvWord.getText().toString();
                    // An empty word opens nothing, so the game is paused only when a browser page
                    // is actually started.
                    if (!word.equals("")) {
                        mGame.pause();
                        Intent intent = new Intent(GamePage.this, BrowserPage.class);
                        intent.putExtra("WORD", word);
                        startActivityForResult(intent, 99);
                    }
                }
            }
        });

        // The keyboard starts hidden (GONE), which is the state toggleKeyboard's expand branch
        // needs the first time a letter is requested.
        mKeyboard = new Keyboard(this, Settings.getInstance().getDictionaryType(GamePage.this));
        mKeyboardPanel.addView(mKeyboard.getKeyboard());
        mKeyboardPanel.setVisibility(View.GONE);

        // Cell size is derived from the screen and grid size, then capped at MAX_ITEM_SIZE pixels.
        // The letter size is half the cell, e.g. a 120 px cell gets 60 px text, applied in pixels
        // in initGame.
        mItemSize = Utils.calcItemSize(this, mFieldSize, 0);
        if (mItemSize > MAX_ITEM_SIZE) mItemSize = MAX_ITEM_SIZE;
        mTextSize = mItemSize / 2;

        mKeyboard.setKeySize();

        mItemList = new ItemList(mFieldSize);
        // Selection changes are mirrored into the word label. The one exception is an empty word
        // while the AI's word is shown, so clearing the selection does not erase the AI's word
        // before the player can see or black-list it.
        mItemList.setListener(new OnChangeListListener() {
                                  @Override
                                  public void onWordChanged(String word) {

                                      if (!(word.isEmpty() && mLastWordFromAi)) {
                                          mTvWord.setText(word);
                                      }
                                  }
                              }
        );

        mGame = new Game(this, new OnGameListener() {
            @Override
            public void onTimerTick(int seconds, String timeStr) {

                int stepTime = mGame.getStepTime();
                // Integer percentage of the turn elapsed, e.g. 45 s of a 120 s step gives 4500 /
                // 120 = 37.
                int progress = seconds * 100 / stepTime;

                progressBar.setProgress(progress);
            }

            @Override
            public void onTimerFinish() {

                progressBar.setProgress(100);

                Toast toast = Toast.makeText(GamePage.this, getString(R.string.step_timeout), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // A timed-out turn is handled exactly like a confirmed skip.
                int scoreDelta = mGame.getBestPlayerScoreDelta();
                processNextMove(scoreDelta, true);
            }
        });

        // инициализируем AI
        ai = new Ai(mGame.getLevel());

        // Загрузка словаря.
        // Если не загружено, то загружаем и устанавливаем слушатель
        // Потом дальше будет инициализация игры.
        if (!Library.getInstance().isLoaded()) {
            int theme = Settings.getInstance().getTheme(this);
            ThemeManager.getInstance().init(theme);
            // The listener is registered before load() starts, so the completion callback has
            // somewhere to go and leads to initGame.
            Library.getInstance().setListener(mLibraryListener);
            Library.getInstance().load(Settings.getInstance().getDictionaryType(GamePage.this), this);
        }
        // Если уже загрузили, то инициализируем игру.
        else {
            initGame();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child pages use request code 99. Returning from either resumes the timer, whatever
        // the result code.
        if (requestCode == 99) {
            mGame.resume();
        }
    }


    // Завершена ли игра - когда исчерпаны пропуски ходов или когда нет свободных ячеек.
    private boolean isGameFinished() {

        // Checked before the current move's skip is counted, because processNextMove calls this
        // before increaseSkipCounter.
        return mGame.checkSkipedSteps() || !mItemList.checkFreeItems();
    }

    /**
     * Upper bound in pixels for a cell's side, applied after Utils.calcItemSize.
     */
    private static final int MAX_ITEM_SIZE = 256;
    private boolean mSoundsFlag = true;
    private int mItemSize = 64;
    private int mTextSize = 24;
    private int mFieldSize = 4;
    /**
     * True from aiGoTask.onPreExecute until the AI's selection animation ends or the AI passes.
     * Every click, key and touch handler except bonus info and hardware back ignores input while
     * it is set.
     */
    private boolean mAiWorking = false;
    /**
     * Set when the AI's word is put in the label. It is cleared on ACTION_UP or ACTION_CANCEL of
     * any touch on a cell.
     */
    private boolean mLastWordFromAi = false;

    private RelativeLayout mGameField = null;
    private RelativeLayout mKeyboardPanel = null;
    private TextView mTvWord = null;
    private TextView mTvUser1 = null;
    private TextView mTvScore1 = null;
    private ImageView mIvUserActive1 = null;
    private TextView mTvUser2 = null;
    private TextView mTvScore2 = null;
    private ImageView mIvUser2 = null;
    private ImageView mIvUserActive2 = null;
    private TableLayout mUser3Layout = null;
    private TextView mTvUser3 = null;
    private TextView mTvScore3 = null;
    private ImageView mIvUserActive3 = null;

    OnLibraryListener mLibraryListener = null;
    ProgressBar progressBar = null;

    private ItemList mItemList = null;
    /**
     * Upper-cased start word placed on the board, or the one restored from Settings. Registered as
     * used by Library.SYSTEM.
     */
    private String mStartWord = null;
    private String mBonusWord = null;
    private Keyboard mKeyboard = null;

    ProgressDialog progressDialog = null;


    private Game mGame = null;
    private Ai ai = null;


    /**
     * Words shorter than two letters are dropped silently. Otherwise the checks run in order: new
     * letter on the path, then not the start word and not already used, then present in the
     * dictionary. Any failure resets the selection and keeps the turn.
     */
    private void processWord(String word) {

        if (word.length() >= 2) {

            // проверяем, что новая буква входит в слово
            if (!mItemList.checkWord()) {
                Toast toast = Toast.makeText(this, getString(R.string.letter_not_inside), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                mItemList.resetAllSelectedItems(false);

            } else if (!word.equals(mStartWord) && !Library.getInstance().isWordUsed(word)) {
                // Captured by the "just add" listener below. This works because the variable is
                // effectively final and is never reassigned.
                Player p = mGame.getCurrentPlayer();

                boolean inDict = Library.getInstance().isWordInDictionary(word);
                if (!inDict) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.word_not_found))
                            .setMessage(getString(R.string.word_not_found_in_dict))
                            .setPositiveButton(getString(R.string.just_add), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // A word added by the player to the white list clears that
                                    // player's send-record flag, so SendAndSaveRecordsTask will
                                    // not upload a record for them.
                                    Library.getInstance().addToWhiteList(word, GamePage.this);
                                    if (p != null)
                                        p.setSendRecordFlag(false);
                                    allowWord(word);
                                }
                            })
                            .setNeutralButton(getString(R.string.add_send), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Library.getInstance().addToWhiteList(word, GamePage.this);
                                    Player p = mGame.getCurrentPlayer();
                                    if (p != null)
                                        p.setSendRecordFlag(false);
                                    allowWord(word);
                                    // Besides accepting the word, it is uploaded in the background
                                    // under player 1's name, whichever player made the move.
                                    new sendWordTask(mGame.getPlayer(1).getName(), word).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining only clears the selection. The turn stays with the
                                    // same player.
                                    mItemList.resetAllSelectedItems(false);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else
                    allowWord(word);

            } else {
                Toast toast = Toast.makeText(this, getString(R.string.word_already_used), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                mItemList.resetAllSelectedItems(false);
            }
        }
    }

    /**
     * Fire-and-forget upload of one word with action code 0. Nothing happens on completion, and
     * the result is not checked.
     */
    private class sendWordTask extends AsyncTask<Void, Void, Void> {
        private String word = "";
        private String player = "Unknown";

        public sendWordTask(String player, String word) {
            this.word = word.toUpperCase();
            this.player = player;
        }

        @Override
        protected Void doInBackground(Void... params) {
            int action = 0;
            HttpConnection conn = new HttpConnection(GamePage.this);
            conn.sendWord(word, player, action);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    // Слово подходит и прошло всю проверку, нужно добавить и применить в дальнейшей логике
    // игры очки.
    private void allowWord(String word) {

        // The board is committed before scoring. If there is no current player, the word stays on
        // the board but no score is added and the turn does not pass.
        mItemList.finalizeWord();
        int scoreDelta;
        Player p = mGame.getCurrentPlayer();


        if (p != null) {

            Library.getInstance().addToUsedList(p.getName(), word);

            // добавляем бонусные очки, если нужно
            int bonusScore = 0;
            if (Settings.getInstance().getBonusMode(this) && word.equals(mBonusWord)) {
                Toast toast;
                // The bonus equals the bonus word's length, so a five-letter bonus word scores 5 +
                // 5 = 10 in total.
                bonusScore = mBonusWord.length();
                toast = Toast.makeText(this, getString(R.string.BonusWordFounded), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            // prepare for next steps and ai
            scoreDelta = mGame.getBestPlayerScoreDelta() + bonusScore;

            // add and show score
            updatePlayerScore(p, word.length() + bonusScore);

            // continue
            processNextMove(scoreDelta, false);
        }
    }

    /**
     * The score is added to the model first, then shown. Only player numbers 1 to 3 have a label,
     * so any other number changes the score without updating the screen.
     */
    private void updatePlayerScore(Player p, int score) {
        p.addScore(score);

        switch (p.getNumber()) {
            case 1:
                mTvScore1.setText(String.valueOf(p.getScore()));
                break;
            case 2:
                mTvScore2.setText(String.valueOf(p.getScore()));
                break;
            case 3:
                mTvScore3.setText(String.valueOf(p.getScore()));
                break;
        }
    }

    /**
     * doInBackground only publishes progress, so ai.go runs in onProgressUpdate on the main
     * thread. Because progress and result are posted to the same main-thread handler, comb is set
     * before onPostExecute reads it.
     */
    class aiGoTask extends AsyncTask<Void, Integer, Void> {
        private int scoreDelta = 0;
        private Comb comb = null;
        private Player aiPlayer;

        public aiGoTask(Player player, int scoreDelta) {
            aiPlayer = player;
            this.scoreDelta = scoreDelta;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mAiWorking = true;
        }

        @Override
        protected Void doInBackground(Void... params) {

            publishProgress(1);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... item) {
            comb = ai.go(scoreDelta);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The AI's word is shown and animated first. The turn advances only in onSelectionEnd,
            // which clears mAiWorking and scores the word through allowWord for the current
            // player.
            if (comb != null) {
                comb.setListener(new OnSelectionListener() {
                    @Override
                    public void onSelectionEnd() {
                        mAiWorking = false;
                        allowWord(comb.toString());
                    }
                });

                mLastWordFromAi = true;
                mTvWord.setText(comb.toString());

                //assume final word is ok
                comb.startSelectAnimation();

            } else {
                // A null combination means the AI found no move. It is handled as a skip, with the
                // selection cleared and the skip counter increased in processNextMove.
                Toast toast = Toast.makeText(GamePage.this, getString(R.string.ai_skip_step), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                mAiWorking = false;
                mItemList.resetAllSelectedItems(true);

                int scoreDelta = mGame.getBestPlayerScoreDelta();
                processNextMove(scoreDelta, true);
            }
        }
    }

    /**
     * Passes the turn unless isGameFinished reports the end. A skip is charged to the current
     * player before nextPlayer() moves on. When the next player is an AI, its task gets the
     * scoreDelta passed in here.
     */
    private void processNextMove(int scoreDelta, boolean wasSkipped) {

        // check for finish
        if (isGameFinished()) {
            // Game complete!
            gameComplete();
        } else {
            if (wasSkipped) {
                mItemList.resetAllSelectedItems(true);
                Player p = mGame.getCurrentPlayer();
                p.increaseSkipCounter();
            }

            // A step time of -1 means no turn timer, and the progress bar is left untouched.
            if (mGame.getStepTime() != -1)
                progressBar.setProgress(0);

            Player pNext = mGame.nextPlayer();
            setPlayerSelected(pNext);

            // Human players need nothing more here. Their input arrives through onTouch and the
            // keyboard.
            if (pNext.getType() == Player.TYPE_AI) {
                new aiGoTask(pNext, scoreDelta).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void clearPlayersSelection() {
        mIvUserActive1.setVisibility(View.INVISIBLE);
        mIvUserActive2.setVisibility(View.INVISIBLE);
        mIvUserActive3.setVisibility(View.INVISIBLE);
    }

    /**
     * Exactly one active marker is shown, for players numbered 1 to 3. Any other number leaves all
     * markers hidden.
     */
    private void setPlayerSelected(Player p) {
        clearPlayersSelection();

        switch (p.getNumber()) {
            case 1:
                mIvUserActive1.setVisibility(View.VISIBLE);
                break;
            case 2:
                mIvUserActive2.setVisibility(View.VISIBLE);
                break;
            case 3:
                mIvUserActive3.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Puts the tapped key's text into the current cell through ItemList.setLetter and folds the
     * keyboard. While the AI moves, the key is ignored.
     */
    public void onKeyClicked(View v) {

        if (!mAiWorking) {
            TextView tv = (TextView) v;
            String letter = tv.getText().toString();

            mItemList.setLetter(letter);
            toggleKeyboard(false);
        }
    }

    @Override
    public void onBackPressed() {
        exitFromPage();
    }

    // Показывает или скрывает панель клавиатуры с анимацией.
    private void toggleKeyboard(boolean toogle) {

        // Measures the panel's wrap-content height before animating, so the expand and collapse
        // animations know the size to use.
        ExpandCollapseAnimation.setHeightForWrapContent(this, mKeyboardPanel);

        ExpandCollapseAnimation animation;

        // Animates only when the panel's visibility differs from the request, so repeated calls
        // are no-ops. Mode 0 is used to open and mode 1 to close, over 300 ms.
        if (toogle && mKeyboardPanel.getVisibility() == View.GONE) {
            animation = new ExpandCollapseAnimation(mKeyboardPanel, 300, 0);
            mKeyboardPanel.startAnimation(animation);
        } else if (!toogle && mKeyboardPanel.getVisibility() == View.VISIBLE) {
            animation = new ExpandCollapseAnimation(mKeyboardPanel, 300, 1);
            mKeyboardPanel.startAnimation(animation);
        }
    }

    /**
     * A running game asks to abort, cancel or save. Saving sets the restore flag and writes state
     * before stopping. Each exit path returns ACTION_CODE 1 with RESULT_OK and finishes, and the
     * non-running path skips the dialog.
     */
    private void exitFromPage() {
        if (mGame.isStarted()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.abort_))
                    .setMessage(getString(R.string.abort_curr_game_))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Settings.getInstance().setRestoreGameFlag(GamePage.this, false);

                            mGame.stop();

                            Intent intent = new Intent();
                            intent.putExtra("ACTION_CODE", 1);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // здесь ничего не нажимаем
                        }
                    })
                    .setNeutralButton(getString(R.string.save_game), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Settings.getInstance().setRestoreGameFlag(GamePage.this, true);
                            saveState();
                            mGame.stop();

                            Intent intent = new Intent();
                            intent.putExtra("ACTION_CODE", 1);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            Settings.getInstance().setRestoreGameFlag(this, false);
            mGame.stop();

            Intent intent = new Intent();
            intent.putExtra("ACTION_CODE", 1);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The step timer follows the activity lifecycle, paused in onPause and resumed here.
        mGame.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGame.pause();

    }

    /**
     * onPreExecute shows the saving dialog and takes the player list on the main thread. The
     * background loop then handles each non-AI player, and onPostExecute dismisses the dialog and
     * calls exitFromPage.
     */
    class SendAndSaveRecordsTask extends AsyncTask<Void, Void, Void> {
        private boolean sendRecords = true;

        public SendAndSaveRecordsTask(boolean sendRecords) {
            this.sendRecords = sendRecords;
        }

        private ArrayList<Player> players;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.show();
            progressDialog.setMessage(getString(R.string.saving));
            players = mGame.getPlayers();
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (Player p : players) {
                if (p.getType() != Player.TYPE_AI) {

                    // отправляем рекорд
                    if (sendRecords && p.getSendRecordFlag()) {
                        HttpConnection conn = new HttpConnection(GamePage.this);
                        String words = Library.getInstance().getPlayerWordsListStr(p.getName());

                        Record rec = new Record(p.getName(), p.getId(), p.getScore(), mGame.getType(), mFieldSize, words, Library.getInstance().getCurrLang(), p.getSendRecordFlag());
                        conn.sendRecord(rec);
                    }

                    // отправляем только общее количество очков
                    HttpConnection conn = new HttpConnection(GamePage.this);
                    conn.sendPlayerScore(p);

                    // сохраняем результат
                    p.saveResult(GamePage.this, mFieldSize, mGame.getType());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            exitFromPage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Game state is written to Settings, not to the Bundle, which is why onCreate ignores
        // savedInstanceState apart from the intent check and initGame restores through Settings.
        super.onSaveInstanceState(savedInstanceState);

        // save data to settings
        saveState();
    }

    private void saveState() {
        // Only a started game is persisted. It saves the restore flag, the board JSON, the game
        // JSON, and the start and bonus words through Library.
        if (mGame.isStarted()) {
            // save data to settings
            Settings.getInstance().setRestoreGameFlag(this, true);
            Settings.getInstance().saveItemList(this, mItemList.getJsonString());
            Settings.getInstance().saveGameState(this, mGame.getJsonString());
            Library.getInstance().saveGameWordList(this, mStartWord, mBonusWord);
        }
    }

    private void initGame() {

        // The restore flag in Settings decides whether the board and game are rebuilt from saved
        // JSON or initialised fresh.
        boolean isGameRestored = Settings.getInstance().isNeedGameRestore(this);

        mTvWord.setText("");

        if (isGameRestored) {

            //restore settings from json string
            mItemList.initFromJsonString(Settings.getInstance().getItemList(this));
            mGame.initFromJsonString(Settings.getInstance().getGameState(this));

        } else {

            mItemList.init();
            mGame.init();
        }

        // The timer bar is shown only for timed games, where step time is not -1.
        if (mGame.getStepTime() != -1) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

        ViewGroup.LayoutParams params = mGameField.getLayoutParams();
        // The field is square, cell size times grid size, e.g. 100 px cells on a 5 grid give 500 x
        // 500.
        params.width = mItemSize * mFieldSize;
        params.height = params.width;
        mGameField.setLayoutParams(params);
        // Old cell views are removed, so calling initGame again does not stack a second grid.
        mGameField.removeAllViews();

        // Used-word lists are cleared and players 0 to 3 registered again. Saved lists are then
        // reloaded only on restore, after registration.
        Library.getInstance().resetUsed();

        if (mGame.playerCount() == 3) {
            mUser3Layout.setVisibility(View.VISIBLE);
        }

        // Player 0, Library.SYSTEM, owns the start word in the used-word lists.
        Library.getInstance().addPlayer(0, Library.SYSTEM);
        Player pl1 = mGame.getPlayer(1);
        if (pl1 != null) {
            mTvUser1.setText(pl1.getName());
            mTvScore1.setText(String.valueOf(pl1.getScore()));
            Library.getInstance().addPlayer(1, pl1.getName());
        }
        Player pl2 = mGame.getPlayer(2);
        if (pl2 != null) {
            if (pl2.getType() == Player.TYPE_AI)
                mIvUser2.setImageResource(ThemeManager.getAndroidLightId());
            mTvUser2.setText(pl2.getName());
            mTvScore2.setText(String.valueOf(pl2.getScore()));
            Library.getInstance().addPlayer(2, pl2.getName());
        }
        Player pl3 = mGame.getPlayer(3);
        if (pl3 != null) {
            mTvUser3.setText(pl3.getName());
            mTvScore3.setText(String.valueOf(pl3.getScore()));
            Library.getInstance().addPlayer(3, pl3.getName());
        }

        if (isGameRestored)
            Library.getInstance().restoreUsedWordList(this);

        // Позиционирование ячеек
        int fieldSide = mItemSize * mFieldSize;
        // x starts one cell left of the origin so the first step lands on 0. Cells are placed row
        // by row, e.g. with 100 px cells on a 3 grid, x goes 0, 100, 200, then wraps to x 0, y
        // 100.
        int x = 0 - mItemSize;
        int y = 0;

        for (Item item : mItemList.getItems()) {

            if (x == fieldSide - mItemSize) {
                y += mItemSize;
                x = 0;
            } else {
                x += mItemSize;
            }

            TextView tv = new TextView(this);
            // The view id equals the item id, which is how onTouch maps a touched view back to its
            // Item.
            tv.setId(item.getId());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tv.setClickable(true);
            tv.setEnabled(true);

            // The constructor's arguments are width and height, replaced with the cell size on the
            // next lines. The margins set the cell's position.
            RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(x, y);
            tvParams.width = mItemSize;
            tvParams.height = mItemSize;
            tvParams.leftMargin = x;
            tvParams.topMargin = y;

            tv.setLayoutParams(tvParams);

            tv.setOnTouchListener(this);

            mGameField.addView(tv);
            mGameField.updateViewLayout(tv, tvParams);

            item.setTextView(tv);

            if (!isGameRestored) {
                item.setState(Item.STATE_IDLE);
            } else {
                // On restore, the saved state is set again now that the item has its TextView, and
                // the letter is written back into the view.
                item.setState(item.getState());
                tv.setText(item.getLetter());
            }

        }

        // A new game places the start word. A restored one keeps its saved board.
        if (!isGameRestored) {
            setStartWord();
        } else {
            // On restore, the start and bonus words come from Settings and replace any read from
            // the intent. The start word is credited to Library.SYSTEM again because resetUsed
            // cleared the lists.
            mStartWord = Settings.getInstance().getStartWord(this);
            mBonusWord = Settings.getInstance().getBonusWord(this);
            // The restored start word is credited to Library.SYSTEM again, because resetUsed above
            // cleared the lists.
            Library.getInstance().addToUsedList(Library.SYSTEM, mStartWord);
        }

        setPlayerSelected(mGame.getCurrentPlayer());

        // The AI needs the board built here before any aiGoTask can run ai.go.
        ai.setItemList(mItemList);

        mGame.start();
    }

    private void setStartWord() {
        // The start word goes into the middle row, e.g. a 5 grid gives 5 / 2 + 1 = 3 and a 4 grid
        // gives 4 / 2 + 0 = 2.
        int o = mFieldSize % 2;
        int row = mFieldSize / 2 + o;

        mItemList.setStartWord(row, mStartWord);
        // Registering it as used makes processWord reject the start word as a player's word.
        Library.getInstance().addToUsedList(Library.SYSTEM, mStartWord);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Every path returns false. The cell is clickable, so its own onTouchEvent still consumes
        // ACTION_DOWN, which keeps the following MOVE and UP events arriving here for the same
        // view.
        if (!mAiWorking) {

            Item underFingerItem = null;
            int itemId = v.getId();
            Item item = mItemList.getItemById(itemId);

            if (item != null) {

                // Event coordinates are relative to the touched cell. Adding its left and top
                // moves them into the field's coordinates, so a drag that started on one cell can
                // be matched against every cell.
                int x = Math.round(event.getX()) + v.getLeft();
                int y = Math.round(event.getY()) + v.getTop();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Нажатие на текущую ячейку
                        if (item.getState() == Item.STATE_WAITING) {

                            // Tapping an empty waiting cell makes it the cell that gets the next
                            // letter and opens the keyboard. Tapping the current cell after it is
                            // filled starts a word selection from it.
                            if (item.isEmpty()) {
                                // выделяем новую
                                mItemList.resetAllSelectedItems(true);
                                mItemList.setItemCurrent(item);
                                toggleKeyboard(true);
                                return false;
                            } else if (mItemList.isItemCurrent(item) && item.isFilled()) {
                                // начинаем многобуквенную комбинацию и выделяем данный элемент
                                mItemList.resetAllSelectedItems(false);
                                mItemList.setItemSelected(item, false);
                                return false;
                            }
                        }

                        // A filled idle cell starts a new selection; an empty one clears the
                        // current cell and hides the keyboard.
                        if (item.getState() == Item.STATE_IDLE && item.isFilled()) {
                            // начинаем многобуквенную комбинацию и выделяем данный элемент
                            mItemList.resetAllSelectedItems(false);
                            mItemList.setItemSelected(item, false);
                            toggleKeyboard(false);
                            return false;
                        } else if (item.getState() == Item.STATE_IDLE && item.isEmpty()) {
                            mItemList.resetCurrentItem();
                            toggleKeyboard(false);
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        int chCount = mGameField.getChildCount();

                        for (int i = 0; i < chCount; i++) {
                            TextView child = (TextView) mGameField.getChildAt(i);

                            // Strict comparisons mean a point exactly on a cell border matches no
                            // cell. The move is then ignored.
                            if (x > child.getLeft() && x < child.getRight() && y > child.getTop() && y < child.getBottom()) {
                                int id = child.getId();
                                underFingerItem = mItemList.getItemById(id);
                            }
                        }

                        if (underFingerItem != null) {
                            // The cell under the finger is added to the selection through
                            // setItemSelected with true, the form used during drags.
                            mItemList.setItemSelected(underFingerItem, true);
                        } else {
                            // do nothing
                            return false;
                        }
                        break;

                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:
                        // ACTION_UP falls through to here, so lifting or cancelling any cell touch
                        // ends the AI word's protected display.
                        mLastWordFromAi = false;
                    default:
                        break;

                }
                // Redraws the field so selection changes show at once.
                mGameField.invalidate();
            }
        }
        return false;
    }


    /* *************************************************************************************** *
     *                                          FINISH GAME
     * *************************************************************************************** */


    private void gameComplete() {
        clearPlayersSelection();

        // The winner text is read before the game is stopped.
        String winMsg = mGame.getWinner();

        mGame.stop();

        // Yes sends records and saves. No, or the single-button dialog used when records are not
        // needed, only saves. In each case the task ends by calling exitFromPage.
        if (mGame.isSendRecordsNeed()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.game_complete))
                    .setMessage(winMsg + "\n" + getString(R.string.Send_record_))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Settings.getInstance().setRestoreGameFlag(GamePage.this, false);
                            new GamePage.SendAndSaveRecordsTask(true).execute();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new GamePage.SendAndSaveRecordsTask(false).execute();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.game_complete))
                    .setMessage(winMsg)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Settings.getInstance().setRestoreGameFlag(GamePage.this, false);
                            new GamePage.SendAndSaveRecordsTask(false).execute();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
    }
}
