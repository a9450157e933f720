/*
 * Holds the candidate combs built for one start cell and length. filter keeps only combs with at
 * least two cells and a taken empty cell, so each remaining comb has exactly one slot for Ai.go to
 * fill.
 */
package ru.solriza.balda.game;

import java.util.ArrayList;
import java.util.Random;

public class CombList {

    private ArrayList<Comb> list = null;


    public CombList(){

        list = new ArrayList<>();

    }


    public void add(Comb comb) {
        list.add(comb);
    }

    public int size() {
        return list.size();
    }

    public Comb get(int i) {
        return (i >= 0 && i < list.size()) ? list.get(i) : null;
    }

    public CombList getAll() {
        return this;
    }

    public ArrayList<Comb> getAllItems(){
        return list;
    }

    public void filter() {

        ArrayList <Comb>rmList = new ArrayList<>();

        for ( Comb c : list){

            if(c.size() < 2){
                rmList.add(c);
                continue;
            }

            if(!c.isBusy())
                rmList.add(c);

        }

        // Removal waits until after the loop because removing inside the for-each would throw
        // ConcurrentModificationException.
        list.removeAll(rmList);

    }

    public Comb getRandomCombByLevel(int i) {

        Random r = new Random();
        Comb c;
        int counter =0;

        do{

            // Makes up to 100 random draws for a comb of size i and returns null if none matches;
            // an empty list makes nextInt throw.
            int index = r.nextInt(list.size());

            c = list.get(index);

            if (c.size() == i)
                return c;

            counter++;
        }
        while(counter < 100);

        return null;
    }

    public void addCombList(CombList combList) {

        list.addAll(combList.getAllItems());
    }

    public void clear(){
        list.clear();
    }
}
