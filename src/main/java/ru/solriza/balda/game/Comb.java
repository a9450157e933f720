/*
 * Collects board cells in order into one word candidate of at most maxLen cells, with any number
 * of filled idle cells but only one empty waiting cell, remembered as the cell that takes the new
 * letter. toString yields the pattern that Ai.go looks up, and startSelectAnimation highlights the
 * cells and then notifies the listener.
 */
package ru.solriza.balda.game;

import android.os.Handler;

import java.util.ArrayList;

import ru.solriza.balda.OnSelectionListener;

public class Comb{

    private ArrayList<Item> list;
    private int maxLen = 3;
    private int rootItemId;
    private char foundedLetter;

    private boolean busy = false;
    private Item emptyItem = null;
    private OnSelectionListener onSelectionListener;

    public Comb(int maxLen){
        this.list = new ArrayList<>();
        this.maxLen = maxLen;
    }

    /**
     * True only if the cell was appended: the list must be below maxLen and not hold it already,
     * and the cell must be either the first empty waiting cell or a filled idle one. With maxLen
     * 3, filled A, empty B, then empty C keeps A and B; C fails because the comb is busy.
     */
    public boolean add(Item item){

        boolean res = false;

        if(list.size() < maxLen && !list.contains(item)) {

            if(!busy && item.isEmpty() && item.getState() == Item.STATE_WAITING){

                list.add(item);
                emptyItem = item;
                busy = true;
                res = true;

            }
            else if(item.isFilled() && item.getState() == Item.STATE_IDLE){

                list.add(item);
                res = true;

            }

        }

        return res;

    }

    public void setFoundedLetter(char letter){
        foundedLetter = letter;
    }

    public Item getEmptyItem(){
        return emptyItem;
    }

    public void addAll(ArrayList<Item> arr){

        for(Item item : arr)
            add(item);

    }

    public int size(){
        return list.size();
    }

    public boolean isBusy(){
        return busy;
    }

    public ArrayList<Item> getItems(){
        return list;
    }

    public boolean contains(Item i) {
        return list.contains(i);
    }

    public Item getLastItem() {

        return (list != null && list.size() > 0) ? list.get(list.size() - 1) : null;
    }

    /**
     * Возвращает буквы комбинации в виде строки
     * @return String
     */
    @Override
    public String toString(){

        String res = "";

        for(Item item : list){

            String letter = item.getLetter();

            // An empty letter becomes # and that cell is recorded again as emptyItem, so cells C,
            // empty, T give C#T.
            if(letter.isEmpty()) {
                letter = "#";
                emptyItem = item;
            }

            res += letter;

        }

        return res;
    }

    public void setItemState(Item i, int state) {
        i.setState(state);
    }

    /**
     * Запуск анимации выбора комбинации
     */
    public void startSelectAnimation() {

        // Each cell is highlighted 250 ms after the previous one, so three cells light at 250, 500
        // and 750 ms and the listener fires at 2750 ms.
        int delay = 0;
        for(final Item item : list)
        {

            delay += 250;
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {

                    item.setState(Item.STATE_SELECTED);

                }

            }
            ,delay);

        }

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {

                if(onSelectionListener != null)
                    onSelectionListener.onSelectionEnd();
            }

        }
        ,delay+2000);
    }

    public void setListener(OnSelectionListener l){

        onSelectionListener = l;

    }

}
