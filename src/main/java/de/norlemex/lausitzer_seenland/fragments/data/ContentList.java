/*
 * Loads ContentItem rows from the main database, either by a text search over several item columns
 * or by category membership, both sorted by title. The query goes to SQLData, and fillEntry turns
 * each cursor row into a ContentItem and adds it to Items.
 */
package de.norlemex.lausitzer_seenland.fragments.data;

import android.content.Context;
import android.database.Cursor;
import android.requisites.Log;
import android.requisites.data_mng.BaseAppData;
import android.requisites.data_mng.BaseItem;
import android.requisites.data_mng.SQLData;

import de.norlemex.lausitzer_seenland.MainActivity;

public class ContentList extends SQLData {
    /**
     * Matches the term as a substring of title, company, website, email, street, city or tags,
     * e.g. 'see' finds any item with 'see' anywhere in them. '%' and '_' in the term still act as
     * LIKE wildcards.
     */
    public ContentList(Context cont, String searchTerm) {
        super(BaseAppData.AppValueI("CONTENT_ID"), cont, BaseAppData.getMainDB(),
                "SELECT " + ContentItem.DB_ColumnItems + " FROM item i " +
                        "WHERE i.title LIKE \"%" + escapeQuotes(searchTerm) + "%\" " +
                        "OR i.company LIKE \"%" + escapeQuotes(searchTerm) + "%\" " +
                        "OR i.website LIKE \"%" + escapeQuotes(searchTerm) + "%\" " +
                        "OR i.email LIKE \"%" + escapeQuotes(searchTerm) + "%\" " +
                        "OR i.street LIKE \"%" + escapeQuotes(searchTerm) + "%\" " +
                        "OR i.city LIKE \"%" + escapeQuotes(searchTerm) + "%\" " +
                        "OR i.tags LIKE \"%" + escapeQuotes(searchTerm) + "%\" " +
                        "ORDER BY i.title");
        MainActivity.get().sendRequestInfo(searchTerm);
    }

    /**
     * Items are linked to categories through item_category; catId is an int, so it goes into the
     * SQL directly.
     */
    public ContentList(Context context, int catId) {
        super(BaseAppData.AppValueI("CONTENT_ID"), context, BaseAppData.getMainDB(),
                "SELECT " + ContentItem.DB_ColumnItems + " FROM item i " +
                        "JOIN item_category ic ON (ic.item_id==i._id) " +
                        "WHERE ic.category_id==" + catId + " ORDER BY i.title");
    }

    //Doubles quotes so the term stays inside its quoted SQL literal
    private static String escapeQuotes(String term) {
        // Example: say "hi" becomes say ""hi"".
        return term == null ? null : term.replace("\"", "\"\"");
    }

    @Override
    protected BaseItem fillEntry(Cursor c) {
        ContentItem ci;
        try {
            ci = new ContentItem(c);
            Items.add(ci);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "fillEntry", e);
            ci = null;
        }
        return ci;
    }
}
