/*
 * Adapter for the data lists that maps each item's layout resource to a view type and sets the
 * per-row layout values for image and text rows. Event lists give their text rows side margins;
 * other lists give them none.
 */
package de.norlemex.lausitzer_seenland.fragments.data;

import android.requisites.Util;
import android.requisites.data_mng.BaseData;
import android.requisites.data_mng.BaseItem;
import android.requisites.data_mng.BaseListAdapter;
import android.requisites.data_mng.TextItem;
import android.support.v4.content.ContextCompat;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.R;

public class DataListAdapter extends BaseListAdapter {
    /**
     * Set once in the constructor; it only changes the margins of text rows.
     */
    private boolean	IsEventList;

    public DataListAdapter(AdapterView view, BaseData items, boolean bEvents) {
        super(view, items, MainActivity.get().getImageFileUrlManager());
        IsEventList = bEvents;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, 0 to 5.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Text 0, image 1, banner 2, event 3, top event 4, and every other layout, such as
        // data_item, shares 5. Rows are only reused for views of the same type.
        int iType = ItemData.getItem(position).getItemLayout();
        return iType == R.layout.data_item_text ? 0 :
                iType == R.layout.data_item_image ? 1 :
                        iType == R.layout.data_item_banner ? 2 :
                                iType == R.layout.event_item ? 3 :
                                        iType == R.layout.event_item_top ? 4 : 5;
    }

    @Override
    protected void loadView(ViewHolder viewHolder) {
        // Only image and text rows get Values set here; other layouts leave them as they are.
        BaseItem item = ItemData.getItem(viewHolder.Position);
        int iType = item.getItemLayout();
        if (iType == R.layout.data_item_image) {
            viewHolder.Values = new Object[] { Util.getH(0.05f) };
        }
        else if (iType == R.layout.data_item_text) {
            TextItem ti = (TextItem)item;
            // Thirteen values in a fixed order: width and height, four margins, four paddings,
            // text size and two colors. Margins are left, top, right and bottom; the side margins
            // are zero unless this is an event list. The first color is the subcategory text color
            // when UserId is 0, otherwise black.
            viewHolder.Values = new Object[] { RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
                    (IsEventList ? ContextInst.getResources().getDimensionPixelSize(R.dimen.list_margin_subtitle_leftright) : 0),
                    ContextInst.getResources().getDimensionPixelSize(R.dimen.list_margin_subtitle_top),
                    (IsEventList ? ContextInst.getResources().getDimensionPixelSize(R.dimen.list_margin_subtitle_leftright) : 0), 0,
                    ContextInst.getResources().getDimensionPixelSize(R.dimen.list_padding_subtitle_leftright),
                    ContextInst.getResources().getDimensionPixelSize(R.dimen.list_padding_subtitle_topbottom),
                    ContextInst.getResources().getDimensionPixelSize(R.dimen.list_padding_subtitle_leftright),
                    ContextInst.getResources().getDimensionPixelSize(R.dimen.list_padding_subtitle_topbottom),
                    ContextInst.getResources().getDimensionPixelSize(R.dimen.list_text_size),
                    (ti.UserId == 0 ? ContextCompat.getColor(ContextInst, R.color.list_item_color_subcategory_text) :
                            ContextCompat.getColor(ContextInst, R.color.black)),
                    ContextCompat.getColor(ContextInst, R.color.list_item_color_subcategory) };
        }
    }
}
