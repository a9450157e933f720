package ru.solriza.balda.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

import ru.solriza.balda.Library;

public class Ai {

    private ItemList mItemList = null;
    private TreeSet<Item> mReadyItems = null;
    private int mMaxCombinationLen = 5;
    private int mMinCombinationLen = 2;
    private int mLevel = Game.LEVEL_NORMAL;

    public Ai(int level){

        mLevel = level;

        switch(level){

            case Game.LEVEL_EASY :

                mMaxCombinationLen = 4;
                break;

            case Game.LEVEL_NORMAL :

                mMaxCombinationLen = 5;
                break;

            case Game.LEVEL_HARD :

                mMaxCombinationLen = 6;
                break;


        }



    }

    /**
     * Находит слово
     * @return Comb
     */
    public Comb go(int scoreDelta) {

        int combLen = mMaxCombinationLen;

        if(scoreDelta > 6)
            combLen = combLen - 2;
        else if(scoreDelta > 3)
            combLen--;
        else if(scoreDelta > 0 && mLevel == Game.LEVEL_EASY )
            combLen--;
        else if(scoreDelta < -3 && mLevel == Game.LEVEL_HARD )
            combLen++;
        else if(scoreDelta < -4)
            combLen++;


        ArrayList<Item> items = mItemList.getCombItems();

        //перемешиваем массив букв
        long seed = System.nanoTime();

        Collections.shuffle(items, new Random(seed));
        Library library = Library.getInstance();

        for(int curCombLen = combLen; curCombLen >= mMinCombinationLen; curCombLen --) {

            for (Item item : items) {

                CombList  combList = mItemList.getCombinatonList(item, curCombLen);

                combList.filter();

                for(Comb comb : combList.getAllItems()) {

                    char let = library.findWithParams(comb.toString(), curCombLen);

                    if(let != '\u0000'){

                        mItemList.setItemCurrent(comb.getEmptyItem());
                        mItemList.setLetter(String.valueOf(let));
                        comb.setFoundedLetter(let);

                        return comb;

                    }

                }


            }

        }

        return null;
    }



    public void setItemList(ItemList list) {

        mItemList = list;

    }



}
