/*
 * LitePal-persisted wallet with its category referenced by typeId and a copied typeName, a
 * separate int type code, icon name and colour, a note, a sortIndex, an enable flag and
 * timestamps. Money is spread over baseMoney, leftMoney and three transfer totals, all stored as
 * float columns. This class only holds them and never recomputes one from the others, so code that
 * changes one has to update the related ones itself.
 */
package me.zhouzhuo810.accountbook.data.db.model;

import org.litepal.crud.LitePalSupport;

public class AccountWallet extends LitePalSupport {
    private long id;
    private long typeId;
    private String typeName; // 类型名称
    /**
     * Stored alongside typeId; nothing here keeps the two consistent.
     */
    private int type; // 钱包类型
    /**
     * Float, so only about seven significant digits survive; 12345678.9 is stored as 12345679.0.
     */
    private float baseMoney; // 基础金额或是账户余额
    private float leftMoney; // 账户累计余额
    private String iconName; // icon名称
    private String iconColor; // icon颜色
    private String note; // 说明
    private int sortIndex; // 排序
    private long createTime; // 创建时间
    private long modifyTime; // 修改时间
    private boolean enable; // 是否可用
    /**
     * No ignore annotation, unlike the totals in AccountDetail and AccountType, so this and the
     * next two fields are columns that keep their values between loads.
     */
    private float transferOut;
    private float transferIn;
    private float transferFee;

    public float getBaseMoney() {
        return baseMoney;
    }

    /**
     * Only widens the inherited accessor to public; it does not read the id field.
     */
    @Override
    public long getBaseObjId() {
        return super.getBaseObjId();
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getIconColor() {
        return iconColor;
    }

    public String getIconName() {
        return iconName;
    }

    public long getId() {
        return id;
    }

    public float getLeftMoney() {
        return leftMoney;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getNote() {
        return note;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public float getTransferFee() {
        return transferFee;
    }

    public float getTransferIn() {
        return transferIn;
    }

    public float getTransferOut() {
        return transferOut;
    }

    public int getType() {
        return type;
    }

    public long getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setBaseMoney(float baseMoney) {
        this.baseMoney = baseMoney;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLeftMoney(float leftMoney) {
        this.leftMoney = leftMoney;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setTransferFee(float transferFee) {
        this.transferFee = transferFee;
    }

    public void setTransferIn(float transferIn) {
        this.transferIn = transferIn;
    }

    public void setTransferOut(float transferOut) {
        this.transferOut = transferOut;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
