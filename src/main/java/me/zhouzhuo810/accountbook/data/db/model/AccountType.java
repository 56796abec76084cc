/*
 * LitePal-persisted income or expense category with a name, a colour, an icon id held as text, an
 * enable flag, a sortIndex and timestamps. Five fields marked ignore are not stored: two float
 * totals, two int counts and a selected flag. They are zero or false on every freshly loaded
 * object and only hold what callers set.
 */
package me.zhouzhuo810.accountbook.data.db.model;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class AccountType extends LitePalSupport {

    private long id;
    private String typeName;
    private String typeColor;
    private String mipmapId;
    private boolean enable;
    /**
     * Read with isIn() and written with setIn(), the same naming AccountDetail uses.
     */
    private boolean isIn;
    /**
     * Float amount, unlike inNumber which is an int count; two entries of 10.5 would give inCount
     * 21.0 and inNumber 2 if a caller fills both that way.
     */
    @Column(ignore = true)
    private float inCount;
    @Column(ignore = true)
    private float outCount;
    @Column(ignore = true)
    private int inNumber;
    @Column(ignore = true)
    private int outNumber;
    private int sortIndex;
    private long modifyTime;
    private long createTime;
    @Column(ignore = true)
    private boolean selected;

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

    public float getInCount() {
        return inCount;
    }

    public int getInNumber() {
        return inNumber;
    }

    public String getMipmapId() {
        return mipmapId;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public float getOutCount() {
        return outCount;
    }

    public int getOutNumber() {
        return outNumber;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public String getTypeColor() {
        return typeColor;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isIn() {
        return isIn;
    }

    public boolean isSelected() {
        return selected;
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

    public void setIn(boolean in) {
        isIn = in;
    }

    public void setInCount(float inCount) {
        this.inCount = inCount;
    }

    public void setInNumber(int inNumber) {
        this.inNumber = inNumber;
    }

    public void setMipmapId(String mipmapId) {
        this.mipmapId = mipmapId;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setOutCount(float outCount) {
        this.outCount = outCount;
    }

    public void setOutNumber(int outNumber) {
        this.outNumber = outNumber;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setTypeColor(String typeColor) {
        this.typeColor = typeColor;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
