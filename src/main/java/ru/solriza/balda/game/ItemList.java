package ru.solriza.balda.game;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.solriza.balda.OnChangeListListener;

/**
 * Square board of mFieldSize × mFieldSize cells kept in row-major order, with ids 1..mSize and
 * 1-based row and column. States used here: STATE_SELECTED marks a cell in the current selection,
 * STATE_WAITING is set by setNearestStateReady and resetCurrentItem, and STATE_IDLE otherwise.
 */
public class ItemList
{
    private int mFieldSize;
    private int mSize;
    private boolean mStopAdd;
    private Item mCurrenItem;
    private LinkedList<Item> mList;
    private LinkedList<Item> mSelectedList;
    private OnChangeListListener mListener;

    public ItemList(int field_size)
    {
        // clear() falls back to a size of 5, so a cleared list is 5×5 (25 cells) whatever size it
        // was built with.
        mFieldSize = field_size;
        mSize = mFieldSize * mFieldSize;
        mList = new LinkedList<Item>();
        mSelectedList = new LinkedList<Item>();
    }

    @Override
    public String toString()
    {
        Item item;
        String result = "Items.\n";

        for (Iterator<Item> iterator = mList.iterator(); iterator.hasNext(); )
        {
            item = iterator.next();
            result += item.getId() + ". row: " + item.getRow() + ", col: " + item.getCol()  + ", state: " + item.getState() + ", empty: " + item.isEmpty() +", letter: " + item.getLetter() + ";\n";
        }
        return result;
    }

    public String getJsonString()
    {
        // Serializing also drops the selection and the current cell (resetCurrentItem clears it),
        // so calling this mid-move discards the pending letter.
        resetAllSelectedItems(true);                                                    // сбрасываем, если есть выделенные элементы

        JSONArray itemsArray = new JSONArray();

        for (Iterator<Item> iterator = mList.iterator(); iterator.hasNext(); )
        {
            JSONObject jsonItem = iterator.next().toJsonObject();                       // преобразуем в JSON
            itemsArray.put(jsonItem);                                                   // добавляем в массив
        }
        return itemsArray.toString();
    }

    public LinkedList<Item> getItems()
    {
        return mList;
    }

    public void clear()
    {
        mList.clear();
        mSelectedList.clear();

        mFieldSize = 5;
        mSize = mFieldSize * mFieldSize;
        mStopAdd = false;
        mCurrenItem = null;
    }

    public void initFromJson(JSONArray items)
    {
        mList.clear();

        int row = 1;
        int col = 0;

        JSONObject item_obj;
        Item item;

        // col runs 1..mFieldSize, then wraps to 1 and row advances. With size 5, i=5 gives row 1,
        // col 5 and i=6 gives row 2, col 1. init() walks the same way.
        for (int i = 1; i <= mSize; i++)
        {
            if (col == mFieldSize)
            {
                col = 1;
                row += 1;
            }
            else
            {
                col += 1;
            }

            try
            {
                // Cell i is read from array position i - 1. A position that fails to parse is
                // logged and that cell is left out, so the list can end up shorter than mSize.
                item_obj = items.getJSONObject(i - 1);
                item = new Item(i, row, col);
                item.initFromJsonObject(item_obj);

                mList.add(item);
            }
            catch (JSONException e) {e.printStackTrace();}
        }
    }

    public void init()
    {
        mList.clear();

        int row = 1;
        int col = 0;

        Item item;

        for (int i = 1; i <= mSize; i++)
        {
            if (col == mFieldSize)
            {
                col = 1;
                row += 1;
            }
            else
            {
                col += 1;
            }
            item = new Item(i, row, col);           // создаем элемент
            mList.add(item);                        // добавляем в массив
        }
    }

    /**
     * Linear scan. Coordinates outside 1..mFieldSize give null, which the neighbour getters rely
     * on at the board edges.
     */
    public Item get(int row, int col)
    {
        if (row < 1 || row > mFieldSize || col < 1 || col > mFieldSize)        // выходим, если координаты за пределами
            return null;

        for (Iterator<Item> iterator = mList.iterator(); iterator.hasNext(); )  // перебираем список
        {
            Item item = iterator.next();
            if (item.getRow() == row && item.getCol() == col)
                return item;                                                            // возвращаем найденный по координатам
        }
        return null;                                                                    // иначе возвращаем null, если не найден
    }

    public Item getById(int id)
    {
        Item item = null;
        for (Iterator<Item> iterator = mList.iterator(); iterator.hasNext(); )
        {
            item = iterator.next();
            if (item.getId() == id)
                return item;
        }
        return null;
    }

    /**
     * Same lookup as getById.
     */
    public Item getItemById(int id)
    {
        Item item = null;
        for (Iterator<Item> iterator = mList.iterator(); iterator.hasNext(); )
        {
            item = iterator.next();
            if (item.getId() == id)
                return item;
        }
        return null;
    }

    // возвращает JSON строку с массивом ItemData
    public String toJsonString()
    {
        // Same side effect as getJsonString. Each item goes in as a JSON string, the form
        // initFromJsonString reads back with getString.
        resetAllSelectedItems(true);                                                                // сбрасывем все выбранные элементы
        JSONArray jsonList = new JSONArray();                                                       // создаем пустой JSON массив
        for (Iterator<Item> iterator = mList.iterator(); iterator.hasNext(); )                      // проходим по списку
        {
            String strItem = iterator.next().toJsonString();                                        // получаем строку JSON из элемента
            jsonList.put(strItem);                                                                  // записываем его в JSON массив
        }
        return jsonList.toString();                                                                 // возвращаем результат в виде строки
    }

    /**
     * Appends to mList without clearing it first. On a parse error the items read before it stay
     * in the list.
     */
    public void initFromJsonString(String jsonStr)
    {
        try                                                                                     // ловим исключения
        {
            String itemStr;
            JSONArray list = new JSONArray(jsonStr);                                            // получаем JSON массив из строки
            for (int i = 0; i < list.length(); i++)                                             // проходимся по каждому элементу
            {
                itemStr = list.getString(i);                                                    // получаем строку с состоянием элемента
                Item item = new Item(itemStr);                                              // создаем элемент из строки
                mList.add(item);                                                                // добавляем в список
            }
        }
        catch (JSONException e) { Log.e("balda", "ItemList initFromJsonString JSONException: " + e.getMessage()); }
    }

    public void setStartWord(int row, String startWord)
    {
        Item item;
        // Letter i goes to column i. Letters past the last column are dropped, since get returns
        // null there.
        for (int i = 1; i <= startWord.length(); i++)
        {
            item = get(row, i);
            if (item != null)
            {
                item.setLetter(startWord.substring(i - 1, i));
                // Setting STATE_IDLE here also undoes the STATE_WAITING that the previous letter's
                // neighbour pass put on this cell, so only cells around the word end up waiting,
                // not the word's own cells.
                setItemState(item, Item.STATE_IDLE);
                setNearestStateReady(item);
            }
        }
    }

    private void setNearestStateReady(Item item)
    {
        Item near_item;
        near_item = getTop(item);
        if (near_item != null && near_item.getState() == Item.STATE_IDLE && near_item.isEmpty())
        {
            setItemState(near_item, Item.STATE_WAITING);
        }
        near_item = getLeft(item);
        if (near_item != null && near_item.getState() == Item.STATE_IDLE && near_item.isEmpty())
        {
            setItemState(near_item, Item.STATE_WAITING);
        }
        near_item = getRight(item);
        if (near_item != null && near_item.getState() == Item.STATE_IDLE && near_item.isEmpty())
        {
            setItemState(near_item, Item.STATE_WAITING);
        }
        near_item = getBottom(item);
        if (near_item != null && near_item.getState() == Item.STATE_IDLE && near_item.isEmpty())
        {
            setItemState(near_item, Item.STATE_WAITING);
        }
    }

    public Item getLeft(Item item)
    {
        return get(item.getRow(),item.getCol() - 1);				                             // соседний  слева от item
    }

    public Item getRight(Item item)
    {
        return get(item.getRow(),item.getCol() + 1);				                             // соседний  справа от item
    }

    public Item getTop(Item item)
    {
        return get(item.getRow() - 1, item.getCol());				                             // соседний сверху от item
    }

    public Item getBottom(Item item)
    {
        return get(item.getRow() + 1, item.getCol());				                             // соседний снизу от item
    }

    public void resetAllSelectedItems(boolean resetCurrent)
    {
        Item item;
        mStopAdd = false;
        for (Iterator<Item> iterator = mList.iterator(); iterator.hasNext(); )
        {
            item = iterator.next();
            if (item.getState() == Item.STATE_SELECTED)        // ищем отмеченные
            {
                // The current cell goes back to STATE_WAITING with BGR_CURRENT instead of
                // STATE_IDLE, so it stays marked.
                if(mCurrenItem != null && item.equals(mCurrenItem))
                {
                    setItemState(mCurrenItem, Item.STATE_WAITING);
                    mCurrenItem.setDecoration(Item.BGR_CURRENT);
                }
                else
                {
                    item.setState(Item.STATE_IDLE);
                }
            }
            // This runs on every iteration, but the first call nulls mCurrenItem and later calls
            // do nothing. With resetCurrent false the current cell and its letter are kept.
            if (resetCurrent)
            {
                resetCurrentItem();
            }
        }

        mSelectedList.clear();
        if (mListener != null)
            mListener.onWordChanged("");
    }

    public void setItemCurrent(Item item)
    {
        mCurrenItem = item;
        mCurrenItem.setDecoration(Item.BGR_CURRENT);
    }

    public void resetCurrentItem()
    {
        if (mCurrenItem != null)
        {
            mCurrenItem.setState(Item.STATE_WAITING);
            mCurrenItem.clear();
            mCurrenItem = null;
        }
    }

    public Item getCurrentItem()
    {
        return mCurrenItem;
    }

    public void setLetter(String letter)
    {
        if (mCurrenItem != null)
        {
            mCurrenItem.setLetter(letter);
        }
    }

    public void setItemSelected(Item item, boolean checkNearest)
    {
        // Nothing is added without a current cell that holds a letter, or once mStopAdd is set.
        // mStopAdd stays set until resetAllSelectedItems.
        if (mStopAdd || mCurrenItem == null || mCurrenItem.isEmpty())
            return;

        // Touching an empty cell or one already in the word ends the selection for this gesture.
        if (item.isEmpty())
        {
            mStopAdd = true;
            return;
        }
        if (checkAlreadySelected(item))
        {
            mStopAdd = true;
            return;
        }

        // With checkNearest the cell must share an edge with a selected cell, so the first cell of
        // a word has to come in with checkNearest false.
        if (checkNearest)                                                                       // если включена проверка на соседство
        {
            if (!checkNearestSelected(item))                                                    // и если элемент не рядом с выделенным
                return;
            // The state guard keeps a cell from being added to mSelectedList twice.
            if (item.getState() != Item.STATE_SELECTED)
            {
                item.setState(Item.STATE_SELECTED);
                addItemToSelectedList(item);
            }
        }
        else
        {
            if (item.getState() != Item.STATE_SELECTED)
            {
                item.setState(Item.STATE_SELECTED);
                addItemToSelectedList(item);
            }
        }
    }

    public void setItemIdle(Item item)
    {
        // resetCurrentItem leaves STATE_WAITING, and the next line overwrites it with STATE_IDLE.
        if (isItemCurrent(item))
            resetCurrentItem();
        item.setState(Item.STATE_IDLE);
    }

    public void setItemState(Item item, int state)
    {
        item.setState(state);
    }

    private void addItemToSelectedList(Item item)
    {
        mSelectedList.add(item);
        // There is no null check here, so a listener must be set before any cell is selected.
        mListener.onWordChanged(getWord());
    }

    public boolean checkAlreadySelected(Item checkedItem)
    {
        int size = mSelectedList.size();

        // The last selected cell is skipped, so moving back onto it does not set mStopAdd. With
        // fewer than two selected, nothing counts as repeated.
        if (size < 2) return false;

        Item item;
        for (int i = 0; i < size - 1; i++)
        {
            item = mSelectedList.get(i);
            if (checkedItem.getId() == item.getId())
            {
                return true;
            }
        }
        return false;
    }

    public boolean checkNearestSelected(Item checkedItem)
    {
        Item near_item;
        near_item = getTop(checkedItem);								                             // проверяем соседний сверху
        if (near_item != null && near_item.getState() == Item.STATE_SELECTED)									         // если выбран
            return true;								                                             // выходим

        near_item = getLeft(checkedItem);							                                 // проверяем соседний слева
        if (near_item != null && near_item.getState() == Item.STATE_SELECTED)									         // если выбран
            return true;								                                             // выходим

        near_item = getRight(checkedItem);							                                 // проверяем соседний справа
        if (near_item != null && near_item.getState() == Item.STATE_SELECTED)									         // если выбран
            return true;								                                             // выходим

        near_item = getBottom(checkedItem);							                                 // проверяем соседний снизу
        return near_item != null && near_item.getState() == Item.STATE_SELECTED;
    }

    public String getWord()
    {
        String word = "";
        for (Iterator<Item> iterator = mSelectedList.iterator(); iterator.hasNext(); )
        {
            word += iterator.next().getLetter();
        }
        return word;
    }

    public void setListener(OnChangeListListener listener)
    {
        mListener = listener;
    }

    /**
     * resetAllSelectedItems(false) keeps the current cell, then it becomes idle and its empty idle
     * neighbours become waiting. Its letter stays because mCurrenItem is only nulled, not cleared.
     */
    public void finalizeWord()
    {
        if (mCurrenItem != null)
        {
            resetAllSelectedItems(false);                                   // сбрасываем выделение
            setItemState(mCurrenItem, Item.STATE_IDLE);                              // меняем состояние текущего элемента
            setNearestStateReady(mCurrenItem);                                               // меняем состояние соседних (если есть)
            mCurrenItem = null;
        }
    }

    public boolean isItemCurrent(Item item)
    {
        return mCurrenItem != null && mCurrenItem.equals(item);
    }

    /**
     * True only when the selected word includes the current cell, the newly placed letter.
     */
    public boolean checkWord()
    {
        if (mCurrenItem == null || mSelectedList == null)
            return false;

        Item item;
        for (Iterator<Item> iterator = mSelectedList.iterator(); iterator.hasNext(); )
        {
            item = iterator.next();
            if (mCurrenItem.equals(item))                                                                   // текущий элемент входит в выделенное слово
            {
                return true;
            }
        }
        return false;
    }

    public boolean checkFreeItems()
    {
        for (Iterator<Item> iterator = mList.iterator(); iterator.hasNext(); )
        {
            Item item = iterator.next();
            if (item.isEmpty())
            {
                return true;
            }
        }
        return false;
    }

    public TreeSet<Item> getReadyItems()
    {
        // The TreeSet orders by Item's own comparison and drops duplicates. It collects waiting
        // cells that are adjacent to any cell on the board.
        TreeSet<Item> items = new TreeSet<Item>();
        for (Iterator<Item> iterator = mList.iterator(); iterator.hasNext(); )
        {
            Item item = iterator.next();
            Item near;
            near = getTop(item);
            if (near != null && near.getState() == Item.STATE_WAITING && !items.contains(near))
                items.add(near);

            near = getLeft(item);
            if (near != null && near.getState() == Item.STATE_WAITING && !items.contains(near))
                items.add(near);

            near = getRight(item);
            if (near != null && near.getState() == Item.STATE_WAITING && !items.contains(near))
                items.add(near);

            near = getBottom(item);
            if (near != null && near.getState() == Item.STATE_WAITING && !items.contains(near))
                items.add(near);
        }

        return items;
    }

    public ArrayList<Item> getCombItems()
    {
        ArrayList<Item> items = new ArrayList<Item> ();
        for (Iterator<Item> iterator = mList.iterator(); iterator.hasNext(); )
        {
            Item item = iterator.next();
            // Waiting cells, or filled idle cells.
            if (item.getState() == Item.STATE_WAITING || (item.getState() == Item.STATE_IDLE && item.isFilled()))
            {
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Neighbours in top, right, bottom, left order, skipping only parentItem. A filled neighbour
     * always qualifies. An empty one qualifies only when currentItem is filled, so a path never
     * steps from an empty cell to another empty cell.
     */
    public ArrayList<Item> getNearestItemList(Item parentItem, Item currentItem)
    {
        ArrayList<Item> items = new ArrayList<Item> ();
        Item item;
        item = getTop(currentItem);
        if (item != null && !item.equals(parentItem))
        {
            if (item.isFilled())
            {
                items.add(item);
            }
            else if (currentItem.isFilled() && item.isEmpty())
            {
                items.add(item);
            }
        }
        item = getRight(currentItem);
        if (item != null && !item.equals(parentItem))
        {
            if (item.isFilled())
            {
                items.add(item);
            }
            else if (currentItem.isFilled() && item.isEmpty())
            {
                items.add(item);
            }
        }

        item = getBottom(currentItem);
        if (item != null && !item.equals(parentItem))
        {
            if (item.isFilled())
            {
                items.add(item);
            }
            else if (currentItem.isFilled() && item.isEmpty())
            {
                items.add(item);
            }
        }

        item = getLeft(currentItem);
        if (item != null && !item.equals(parentItem))
        {
            if (item.isFilled())
            {
                items.add(item);
            }
            else if (currentItem.isFilled() && item.isEmpty())
            {
                items.add(item);
            }
        }

        return items;
    }

    public CombList getCombinatonList(Item firstItem, int maxCombinationLen)
    {
        CombList combList = new CombList();

        Comb comb = new Comb(maxCombinationLen);
        comb.add(firstItem);
        int counter = 0;
        fillNearestItemList(combList, counter, maxCombinationLen, null, firstItem, comb);

        return combList;
    }

    private void fillNearestItemList(CombList combList, int counter, int maxCombinationLen, Item parentItem, Item currentItem, Comb comb)
    {
        // Each call records comb before expanding, so every prefix is kept. With maxCombinationLen
        // 3, combinations of 1, 2 and 3 cells are recorded; with 0 the list is empty.
        if (counter == maxCombinationLen)
        {
            return;
        }
        combList.add(comb);
        ArrayList<Item> nearestList = getNearestItemList(parentItem, currentItem);
        for (Iterator<Item> iterator = nearestList.iterator(); iterator.hasNext(); )
        {
            Item item = iterator.next();
            // Each branch gets its own copy, so siblings do not share items. The walk goes deeper
            // only when comb1.add accepts the cell.
            Comb comb1 = new Comb(maxCombinationLen);
            ArrayList<Item> prevList = comb.getItems();
            comb1.addAll(prevList);
            if (comb1.add(item))
            {
                fillNearestItemList(combList, counter + 1, maxCombinationLen, currentItem, item, comb1);
            }
        }
    }
}
