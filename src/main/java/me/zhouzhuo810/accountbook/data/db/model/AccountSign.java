/*
 * LitePal-persisted short text tied to a category through typeId, with an enable flag, a sortIndex
 * and creation and modification times, all plain columns.
 */
package me.zhouzhuo810.accountbook.data.db.model;

import org.litepal.crud.LitePalSupport;

public class AccountSign extends LitePalSupport {

    private long id;
    private String words;
    private boolean enable;
    /**
     * Plain long column; no association or foreign key is declared for it.
     */
    private long typeId;
    /**
     * Stored as given; this class neither assigns it nor checks it for duplicates.
     */
    private int sortIndex;
    private long modifyTime;
    private long createTime;

    /**
     * Only widens the inherited accessor to public; the value comes from LitePalSupport, not from
     * the id field.
     */
    @Override
    public long getBaseObjId() {
        return super.getBaseObjId();
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public long getTypeId() {
        return typeId;
    }

    public String getWords() {
        return words;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public void setWords(String words) {
        this.words = words;
    }
}
