/*
 * LitePal-persisted movement of money from one wallet to another, with the amount, a separate fee,
 * a note, the time it applies to, and creation and modification times. Each wallet's name is
 * copied next to its id, and nothing here keeps the copies in step. Two fields, firstOfMonth and
 * month, carry ignore annotations, so they are never written to the table and exist only on
 * objects in memory.
 */
package me.zhouzhuo810.accountbook.data.db.model;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class AccountTransfer extends LitePalSupport {
    private long id;
    /**
     * Nothing here checks that fromWalletId differs from toWalletId.
     */
    private long fromWalletId; // 转出钱包
    private String fromWalletName; // 转出钱包
    private long toWalletId; // 转入钱包
    private String toWalletName; // 转入钱包
    private float money; // 金额
    /**
     * Held apart from money, so this class does not decide whether the fee adds to or comes out of
     * the amount.
     */
    private float fee; // 手续费
    private String note; // 说明
    private long createTime; // 创建时间
    private long modifyTime; // 修改时间
    private long targetTime; // 时间
    /**
     * Not a column; false on every object loaded from the database until a caller sets it.
     */
    @Column(ignore = true)
    private boolean firstOfMonth;
    /**
     * Not a column; null after loading until setMonth is called.
     */
    @Column(ignore = true)
    private String month;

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

    public float getFee() {
        return fee;
    }

    public long getFromWalletId() {
        return fromWalletId;
    }

    public String getFromWalletName() {
        return fromWalletName;
    }

    public long getId() {
        return id;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public float getMoney() {
        return money;
    }

    public String getMonth() {
        return month;
    }

    public String getNote() {
        return note;
    }

    public long getTargetTime() {
        return targetTime;
    }

    public long getToWalletId() {
        return toWalletId;
    }

    public String getToWalletName() {
        return toWalletName;
    }

    public boolean isFirstOfMonth() {
        return firstOfMonth;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public void setFirstOfMonth(boolean firstOfMonth) {
        this.firstOfMonth = firstOfMonth;
    }

    public void setFromWalletId(long fromWalletId) {
        this.fromWalletId = fromWalletId;
    }

    public void setFromWalletName(String fromWalletName) {
        this.fromWalletName = fromWalletName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTargetTime(long targetTime) {
        this.targetTime = targetTime;
    }

    public void setToWalletId(long toWalletId) {
        this.toWalletId = toWalletId;
    }

    public void setToWalletName(String toWalletName) {
        this.toWalletName = toWalletName;
    }
}
