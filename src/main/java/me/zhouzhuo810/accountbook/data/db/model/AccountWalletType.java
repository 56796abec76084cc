/*
 * LitePal-persisted wallet category with a name, an int type code, an icon name and colour, an
 * enable flag and creation and modification times.
 */
package me.zhouzhuo810.accountbook.data.db.model;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class AccountWalletType extends LitePalSupport {

    private long id;
    private String typeName;
    private int type;
    private String iconName; // icon名称
    private String iconColor; // icon颜色
    /**
     * defaultValue sets the column default to 1 in the table schema, but an object created with
     * new still starts with enable false until setEnable is called.
     */
    @Column(defaultValue = "1")
    private boolean enable;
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

    public String getIconColor() {
        return iconColor;
    }

    public String getIconName() {
        return iconName;
    }

    public long getId() {
        return id;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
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

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
