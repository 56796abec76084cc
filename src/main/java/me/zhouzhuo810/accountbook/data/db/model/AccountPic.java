/*
 * LitePal-persisted record linking one file path to another row through relativeId, with creation
 * and modification times; which table relativeId refers to is not fixed in this class.
 */
package me.zhouzhuo810.accountbook.data.db.model;

import org.litepal.crud.LitePalSupport;

public class AccountPic extends LitePalSupport {

    private long id;
    private String filePath;
    /**
     * A plain long rather than an object reference, so LitePal treats it as an ordinary column,
     * not an association.
     */
    private long relativeId;
    private long createTime;
    private long modifyTime;

    /**
     * Only widens the inherited accessor to public; it does not read the id field.
     */
    @Override
    public long getBaseObjId() {
        return super.getBaseObjId();
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getId() {
        return id;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public long getRelativeId() {
        return relativeId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setRelativeId(long relativeId) {
        this.relativeId = relativeId;
    }
}
