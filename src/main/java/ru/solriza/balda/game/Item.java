/*
 * Models one board cell: its id and position, its letter and filled flag, its selection state and
 * an optional TextView that shows it. setState stores a state and repaints the view through
 * setDecoration with ThemeManager resources, while setLetter and clear update both the data and
 * the view text. A cell can be written to JSON and rebuilt from it, and cells compare by id so
 * they sort by id.
 */
package ru.solriza.balda.game;

import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import ru.solriza.balda.activity.ThemeManager;

/**
 *   Класс инкапсулирует ячейку с буквой(TextView с параметрами), реализует интерфейс Comparable
 */
public class Item implements Comparable {

    public static final int STATE_IDLE = 0;             //ячейка не выбрана
    public static final int STATE_WAITING = 1;          //ячейка доступна для буквы
    public static final int STATE_SELECTED = 2;         //ячейка выбрана

    public static final int BGR_IDLE = 0;               //ячейка не выбрана
    public static final int BGR_WAITING = 1;            //ячейка доступна для буквы
    public static final int BGR_CURRENT = 2;            //ячейка для текущей позиции ввода
    public static final int BGR_SELECTED = 3;           //состояние выбранной комбинации

    private int id;                                 //уникальный номер ячейки
    private int state = STATE_IDLE;                 //0 - не выбрана
    private int col, row;
    /**
     * setLetter marks the cell filled whatever string it gets, and clear resets it; Comb.add reads
     * this flag, not the letter.
     */
    private boolean isFilled = false;
    /**
     * May stay null, as for cells built from JSON; every view update checks it, so the data still
     * changes when there is no view.
     */
    private TextView tv = null;
    private String letter = "";

    /**
     * Конструктор
     * @param id
     * @param row
     * @param col
     */
    public Item(int id, int row, int col){

        this.id = id;
        this.col = col;
        this.row = row;

    }

    public Item(String jsonString){

        initFromJsonString(jsonString);

    }

    public Item(JSONObject json){

        initFromJsonObject(json);

    }

    public int getRow(){
        return row;
    }
    public int getCol(){
        return col;
    }
    public int getId(){
        return id;
    }
    public String getLetter(){
        return  letter;
    }
    public TextView getTextView(){
        return  tv;
    }
    public void setTextView(TextView tv){
        this.tv = tv;
    }
    /**
     * A value outside the three states is stored but leaves the view unchanged; BGR_CURRENT is
     * reached only by calling setDecoration directly.
     */
    public void setState(int state){

        this.state = state;

        switch(state)
        {
            case STATE_IDLE :

                setDecoration(Item.BGR_IDLE);
                break;

            case STATE_WAITING :

                setDecoration(Item.BGR_WAITING);

                break;

            case STATE_SELECTED :

                setDecoration(Item.BGR_SELECTED);

                break;

        }

    }

    /**
     * Does nothing without a view; each case sets a background and a text colour from the current
     * theme.
     */
    public void setDecoration(int type){

        if(tv != null) {

            switch (type) {

                case BGR_IDLE:

                    tv.setBackgroundResource(ThemeManager.getItemEmptyBgrId());
                    tv.setTextColor(tv.getContext().getResources().getColor(ThemeManager.getSecondaryTextColorId()));
                    break;

                case BGR_WAITING:

                    tv.setBackgroundResource(ThemeManager.getItemWaitingBgrId());
                    tv.setTextColor(tv.getContext().getResources().getColor(ThemeManager.getSecondaryTextColorId()));
                    break;

                case BGR_CURRENT:

                    tv.setBackgroundResource(ThemeManager.getItemCurrentBgrId());
                    tv.setTextColor(tv.getContext().getResources().getColor(ThemeManager.getPrimaryTextColorId()));
                    break;

                case BGR_SELECTED:

                    // The selected background must be a TransitionDrawable, since the cast below
                    // fails otherwise; its 250 ms transition matches the step in
                    // Comb.startSelectAnimation.
                    tv.setBackgroundResource(ThemeManager.getItemSelectedBgrId());
                    tv.setTextColor(tv.getContext().getResources().getColor(ThemeManager.getTextIconColorId()));
                    ((TransitionDrawable) tv.getBackground()).startTransition(250);
                    break;


            }

        }

    }

    public int getState(){
        return state;
    }
    public boolean isFilled(){
        return isFilled;
    }
    public boolean isWaiting(){
        return ( STATE_WAITING == state);
    }
    public boolean isEmpty(){
        return !isFilled;
    }
    public void setLetter(String let){

        letter = let;
        isFilled = true;

        if(tv != null)
                tv.setText(let);

    }
    public void clear(){

        letter = "";
        isFilled = false;

        if(tv != null)
                tv.setText(letter);

    }

    public String toJsonString(){

        JSONObject json = this.toJsonObject();

        return json.toString();

    }

    /**
     * A put failure is logged and the object built so far is returned.
     */
    public JSONObject toJsonObject(){

        JSONObject json = new JSONObject();

        try {
            json.put("id",id);
            json.put("row",row);
            json.put("col",col);
            json.put("state",state);
            json.put("letter",letter);
            json.put("isFilled",isFilled);
        } catch (JSONException e){
            Log.e("balda", "Item toJsonString JSONException: " + e.getMessage());
        }

        return json;

    }

    public void initFromJsonString(String jsonString){

        try {
            JSONObject json = new JSONObject(jsonString);

            initFromJsonObject(json);

        } catch (JSONException e){
            Log.e("balda", "Item initFromJsonString JSONException: " + e.getMessage());
        }

    }

    /**
     * Fields are read in order, so a missing key leaves the earlier fields set and the later ones
     * at their old values. The TextView is not restored, and the state is set without repainting.
     */
    public void initFromJsonObject(JSONObject json){

        try {
            id = json.getInt("id");
            row = json.getInt("row");
            col = json.getInt("col");
            state = json.getInt("state");
            isFilled = json.getBoolean("isFilled");
            letter = json.getString("letter");
        } catch (JSONException e){
            Log.e("balda", "Item initFromJsonObject JSONException: " + e.getMessage());
        }

    }

    @Override
    public int compareTo(Object another) {

        // Orders by ascending id: ids 3 and 7 give -4. An argument that is not an Item throws
        // ClassCastException, and equal ids count as the same element in a sorted set.
        Item anotherItem = (Item)another;

        return (getId() - anotherItem.getId());

    }


}
