// Stand-in for LitePal (org.litepal, an ORM over SQLite): the base class of every model. It keeps the
// row id the model was saved or loaded with; save() inserts a new row or updates the saved one.
package org.litepal.crud;

/**
 * Offers only save here; LitePal's LitePalSupport also has delete, update, saveThrows and isSaved.
 */
public class LitePalSupport {

    long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    public boolean save() {
        try {
            DataHandler.save(this);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
