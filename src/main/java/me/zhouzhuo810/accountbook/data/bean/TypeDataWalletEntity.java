/*
 * Wraps a list of wallet-type entries, each a plain mutable record of a type name, a colour
 * string, an icon string and an int id; the outer object only stores and returns the list it was
 * given.
 */
package me.zhouzhuo810.accountbook.data.bean;

import java.util.List;

public class TypeDataWalletEntity {

    /**
     * Null until setWalletType is called; the getter returns the same list reference, so changes
     * made through it show up here.
     */
    private List<WalletTypeEntity> walletType;

    public List<WalletTypeEntity> getWalletType() {
        return walletType;
    }

    public void setWalletType(List<WalletTypeEntity> walletType) {
        this.walletType = walletType;
    }

    /**
     * Static nested, so entries can be created without an outer instance.
     */
    public static class WalletTypeEntity {
        private String type;
        private String typeColor;
        private String typeIcon;
        private int typeId;

        public String getType() {
            return type;
        }

        public String getTypeColor() {
            return typeColor;
        }

        public String getTypeIcon() {
            return typeIcon;
        }

        public int getTypeId() {
            return typeId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTypeColor(String typeColor) {
            this.typeColor = typeColor;
        }

        public void setTypeIcon(String typeIcon) {
            this.typeIcon = typeIcon;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }
    }
}
