/*
 * Persistent LitePal record of one income or expense entry, holding the amount, note, booked time
 * and its date text, and creation and modification times. Next to walletId and typeId it stores
 * copies of the wallet's name, icon and colour and the category's name, colour and icon id, and
 * nothing here keeps those copies in step with the ids. Five fields marked ignore are not columns:
 * selected, showDate and three totals hold state that lives only in memory. toString renders every
 * field, stored or not, as a JSON-shaped string.
 */
package me.zhouzhuo810.accountbook.data.db.model;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class AccountDetail extends LitePalSupport {
    /**
     * Distinct from the id LitePalSupport tracks for the row; getBaseObjId returns that one, not
     * this field.
     */
    private long id;
    private long typeId;
    private long walletId;
    private String walletName;
    private String walletIconName;
    private String walletIconColor;
    private String typeMipmapId;
    private String typeName;
    private String typeColor;
    private float money; // 金额
    private String note; // 说明
    private long createTime; // 创建时间
    private long modifyTime; // 修改时间
    /**
     * Stored independently of createTime and modifyTime; nothing in this class derives one from
     * another.
     */
    private long targetTime; // 时间
    /**
     * Kept beside targetTime but not recomputed by setTargetTime, so the two have to be set
     * together or they drift apart.
     */
    private String targetTimeDateStr; // 日期
    private boolean isIn; // 1表示为收入，0表示为支出
    /**
     * The ignore flag keeps this out of the table, so it is false on every object freshly loaded
     * from the database.
     */
    @Column(ignore = true)
    private boolean selected;
    @Column(ignore = true)
    private boolean showDate;
    /**
     * Not a column; like outCount and sum it starts at 0 on every loaded object and only holds
     * what a caller sets.
     */
    @Column(ignore = true)
    private float inCount;
    @Column(ignore = true)
    private float outCount;
    @Column(ignore = true)
    private float sum;

    /**
     * Only widens the inherited accessor to public; the value comes from LitePalSupport, not from
     * the id field above.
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

    public long getModifyTime() {
        return modifyTime;
    }

    public float getMoney() {
        return money;
    }

    public String getNote() {
        return note;
    }

    public float getOutCount() {
        return outCount;
    }

    public float getSum() {
        return sum;
    }

    public long getTargetTime() {
        return targetTime;
    }

    public String getTargetTimeDateStr() {
        return targetTimeDateStr;
    }

    public String getTypeColor() {
        return typeColor;
    }

    public long getTypeId() {
        return typeId;
    }

    public String getTypeMipmapId() {
        return typeMipmapId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getWalletIconColor() {
        return walletIconColor;
    }

    public String getWalletIconName() {
        return walletIconName;
    }

    public long getWalletId() {
        return walletId;
    }

    public String getWalletName() {
        return walletName;
    }

    public boolean isIn() {
        return isIn;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Bean-style setter for the isIn flag, read back through isIn().
     */
    public void setIn(boolean in) {
        isIn = in;
    }

    public void setInCount(float inCount) {
        this.inCount = inCount;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOutCount(float outCount) {
        this.outCount = outCount;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public void setSum(float sum) {
        this.sum = sum;
    }

    public void setTargetTime(long targetTime) {
        this.targetTime = targetTime;
    }

    public void setTargetTimeDateStr(String targetTimeDateStr) {
        this.targetTimeDateStr = targetTimeDateStr;
    }

    public void setTypeColor(String typeColor) {
        this.typeColor = typeColor;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public void setTypeMipmapId(String typeMipmapId) {
        this.typeMipmapId = typeMipmapId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setWalletIconColor(String walletIconColor) {
        this.walletIconColor = walletIconColor;
    }

    public void setWalletIconName(String walletIconName) {
        this.walletIconName = walletIconName;
    }

    public void setWalletId(long walletId) {
        this.walletId = walletId;
    }

    public void setWalletName(String walletName) {
        this.walletName = walletName;
    }

    @Override
    public String toString() {
        // String fields are inserted as they are, with null shown as an empty string; numbers and
        // booleans use Java's default text, so money 12.5f prints as 12.5 and isIn prints as true
        // or false. The result starts with a newline.
        return "\n{" +
                "\"id\":" + id +
                ", \"typeId\":" + typeId +
                ", \"walletId\":" + walletId +
                ", \"walletName\":\"" + (walletName != null ? walletName : "") + '\"' +
                ", \"walletIconName\":\"" + (walletIconName != null ? walletIconName : "") + '\"' +
                ", \"walletIconColor\":\"" + (walletIconColor != null ? walletIconColor : "") + '\"' +
                ", \"typeMipmapId\":\"" + (typeMipmapId != null ? typeMipmapId : "") + '\"' +
                ", \"typeName\":\"" + (typeName != null ? typeName : "") + '\"' +
                ", \"typeColor\":\"" + (typeColor != null ? typeColor : "") + '\"' +
                ", \"money\":" + money +
                ", \"note\":\"" + (note != null ? note : "") + '\"' +
                ", \"createTime\":" + createTime +
                ", \"modifyTime\":" + modifyTime +
                ", \"targetTime\":" + targetTime +
                ", \"targetTimeDateStr\":\"" + (targetTimeDateStr != null ? targetTimeDateStr : "") + '\"' +
                ", \"isIn\":" + isIn +
                ", \"selected\":" + selected +
                ", \"showDate\":" + showDate +
                ", \"inCount\":" + inCount +
                ", \"outCount\":" + outCount +
                ", \"sum\":" + sum +
                '}';
    }
}
