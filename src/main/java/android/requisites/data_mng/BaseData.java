/*
 * Abstract holder for a data set's list items and optional raw values, with an in-place pass that
 * groups items under sub-category title items.
 */
package android.requisites.data_mng;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class BaseData {
    public final int ID;
    protected Context ContextInst = null;

    /**
     * Created on the first addItemValue, so it stays null for sets that never add values.
     */
    protected List<Object> Values = null;
    protected List<BaseItem> Items = null;

    public BaseData(int id, Context contextInst) {
        ID = id;
        ContextInst = contextInst;
        Items = new ArrayList<BaseItem>();
    }

    public boolean needsConnection() { return false; }

    public int getCount() { return Items.size(); }

    public int itemsFound() { return getCount(); }

    public void addItem(BaseItem item) { Items.add(item); }

    public void addItem(BaseItem item, int index) { Items.add(index, item); }

    public BaseItem getItem(int index) { return Items.get(index); }

    public void removeItem(int index) { Items.remove(index);}

    public void addItemValue(Object item) {
        if (Values == null)
            Values = new ArrayList<Object>();
        Values.add(item);
    }

    /**
     * groups items by sub category and inserts a title item before each group
     * @param defSubTitle: sub category title to add to items without sub category ; if NULL, these items go unmodified
     */
    public void orderAndCreate_SubTitles(String defSubTitle) {
        // Needed because the loop below has no bound of its own and would fail on Items.get(0) for
        // an empty list.
        if (this.getCount() == 0)
            return;

        if (defSubTitle != null) {
            for (int i=0; i<Items.size(); i++) {
                BaseItem item = Items.get(i);

                if (item.getSubCategory() == null)
                    item.setSubCategory(defSubTitle);
            }
        }

        HashSet<String> catList = new HashSet<String>();
        String  currentCat = null;
        boolean doAdd = true;
        int     currentCatIndex = 0;

        // Each pass takes the first item whose sub category has no group yet, inserts a title item
        // at its index and moves the later items of that category right after it. The pass
        // restarts while it finds a group and stops after a pass that finds none. Items with a
        // null or empty sub category stay where they are. E.g. [A(x), B(y), C(x)] becomes [title
        // x, A, C, title y, B] after three passes.
        for (int i=0; true; i++) {
            BaseItem item = Items.get(i);

            if (item.getSubCategory() != null && !item.getSubCategory().isEmpty()) {
                doAdd = true;

                if (currentCat == null) {
                    if (catList.contains(item.getSubCategory()) == false) {
                        currentCat = item.getSubCategory();
                        currentCatIndex = i;
                    }
                    else
                        doAdd = false;
                }
                else if (currentCat.equals(item.getSubCategory()) == false)
                    doAdd = false;

                if (doAdd) {
                    // add item group
                    if (catList.add(currentCat)) {
                        // The title goes at the item's own index and pushes the item to i+1, where
                        // the next step sees it again and counts it as a member.
                        Items.add(currentCatIndex, new TextItem(item.getSubCategory(), 0));
                        currentCatIndex++;
                    } else {
                        if (i != currentCatIndex) {
                            // Later members move up to sit right after the group so far. Removing
                            // at i before inserting at a smaller index keeps the list length
                            // unchanged.
                            Items.remove(i);
                            Items.add(currentCatIndex, item);
                        }
                        currentCatIndex++;
                    }
                }
            }

            // The end of the list ends a pass: restart from 0 if a group was handled, otherwise
            // every sub category is grouped.
            if (i+1 == Items.size()) {
                if (currentCat != null) {
                    i = -1;
                    currentCat = null;
                } else
                    break; // exit
            }
        }
    }
}
