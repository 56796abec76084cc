/*
 * Holds one backup snapshot as plain mutable objects: a zipOk flag, a fileName, and four lists of
 * nested records (types with their signs, details with their pics, wallets, and transfers). Each
 * member is a field with a getter and a setter that read or assign it directly. Nothing validates,
 * copies or derives values, and the objects share no state beyond the references callers hand in.
 * The toString overrides are the only logic: the outer class and the transfer class print
 * Java-style text, while details and wallets print JSON-like text.
 */
package me.zhouzhuo810.accountbook.data.api.entity;

import java.util.List;

/**
 * A new instance has zipOk false and fileName and every list null, so code that reads an instance
 * that has not been filled in must expect nulls.
 */
public class BackupEntity {

    /**
     * Set only by callers. Nothing here ties it to fileName or to the lists, so a true value does
     * not by itself mean any list holds data.
     */
    private boolean zipOk;
    private String fileName;
    private List<BackupAccountType> types;
    private List<BackupAccountDetail> details;
    private List<BackupAccountWallet> wallets;
    /**
     * When this object is printed, each element renders through BackAccountTransfer.toString.
     */
    private List<BackAccountTransfer> transfers;

    public List<BackupAccountDetail> getDetails() {
        return details;
    }

    public String getFileName() {
        return fileName;
    }

    public List<BackAccountTransfer> getTransfers() {
        return transfers;
    }

    public List<BackupAccountType> getTypes() {
        return types;
    }

    public List<BackupAccountWallet> getWallets() {
        return wallets;
    }

    public boolean isZipOk() {
        return zipOk;
    }

    /**
     * Stores the caller's list reference itself rather than a copy. Later changes to that list
     * therefore show through getDetails and toString, and the same holds for every list setter in
     * this file.
     */
    public void setDetails(List<BackupAccountDetail> details) {
        this.details = details;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTransfers(List<BackAccountTransfer> transfers) {
        this.transfers = transfers;
    }

    public void setTypes(List<BackupAccountType> types) {
        this.types = types;
    }

    public void setWallets(List<BackupAccountWallet> wallets) {
        this.wallets = wallets;
    }

    public void setZipOk(boolean zipOk) {
        this.zipOk = zipOk;
    }

    /**
     * Relies on each list's own toString, which joins elements with ", " inside square brackets.
     * Elements of types print in Object's default class-and-hash form because BackupAccountType
     * defines no toString, while details, wallets and transfers use their overrides. A null list
     * prints as null, and a null fileName prints as fileName='null'.
     */
    @Override
    public String toString() {
        return "BackupEntity{" +
                "zipOk=" + zipOk +
                ", fileName='" + fileName + '\'' +
                ", types=" + types +
                ", details=" + details +
                ", wallets=" + wallets +
                ", transfers=" + transfers +
                '}';
    }

    /**
     * Static nested class, so it can be built without an enclosing BackupEntity. It owns a list of
     * signs, and each sign carries its own typeId; nothing in this class checks that those ids
     * match this id.
     */
    public static class BackupAccountType {
        private long id;
        /**
         * Under JavaBeans naming, the isIn/setIn pair describes a property called in, while the
         * field itself is named isIn. Tools that map fields and tools that map accessors therefore
         * see different names, so keep both in mind before renaming anything here.
         */
        private boolean isIn;
        private String typeName;
        private String typeColor;
        private int sortIndex;
        private long baseObjId;
        private boolean enable;
        private long createTime;
        private long modifyTime;
        private String mipmapId;
        /**
         * Stays null until setSigns is called, and an empty list and null are kept distinct.
         */
        private List<BackupAccountSign> signs;

        public long getBaseObjId() {
            return baseObjId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getId() {
            return id;
        }

        public String getMipmapId() {
            return mipmapId;
        }

        public long getModifyTime() {
            return modifyTime;
        }

        public List<BackupAccountSign> getSigns() {
            return signs;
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

        public void setBaseObjId(long baseObjId) {
            this.baseObjId = baseObjId;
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

        /**
         * The parameter is named in but it writes the isIn field. Any rename must keep the
         * assignment pointing at the field and not at the parameter.
         */
        public void setIn(boolean in) {
            isIn = in;
        }

        public void setMipmapId(String mipmapId) {
            this.mipmapId = mipmapId;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setSigns(List<BackupAccountSign> signs) {
            this.signs = signs;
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

        /**
         * Holds only primitives plus the words string, so a fresh instance reads as zeros, false
         * and null. It has no toString override and prints in Object's default form wherever it
         * appears.
         */
        public static class BackupAccountSign {
            private long id;
            private long typeId;
            private String words;
            private int sortIndex;
            private long baseObjId;
            private boolean enable;
            private long createTime;
            private long modifyTime;

            public long getBaseObjId() {
                return baseObjId;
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

            public void setBaseObjId(long baseObjId) {
                this.baseObjId = baseObjId;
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
    }

    /**
     * Carries walletId and typeId alongside separate copies of wallet and type display values
     * (name, icon, color, mipmap id). Nothing in this class keeps those copies in step with the
     * ids, so whoever fills a detail must set both.
     */
    public static class BackupAccountDetail {
        private long id;
        private long typeId;
        private long walletId;
        private String walletName;
        private String walletIconName;
        private String walletIconColor;
        private String typeMipmapId;
        private String typeName;
        private String typeColor;
        /**
         * Stored as float, so precision is limited to about seven significant digits. In toString
         * it goes through Float.toString: 12.5f prints as 12.5, and 12345678f prints as
         * 1.2345678E7.
         */
        private float money;
        private String note;
        /**
         * Stored independently of targetTimeDateStr. Neither setter updates the other, so the two
         * can disagree if only one is set.
         */
        private long targetTime;
        private String targetTimeDateStr;
        private boolean isIn;
        private long baseObjId;
        private long createTime;
        private long modifyTime;
        private List<BackupAccountPic> pics;

        public long getBaseObjId() {
            return baseObjId;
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

        public float getMoney() {
            return money;
        }

        public String getNote() {
            return note;
        }

        public List<BackupAccountPic> getPics() {
            return pics;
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

        public void setBaseObjId(long baseObjId) {
            this.baseObjId = baseObjId;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setIn(boolean in) {
            isIn = in;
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

        public void setPics(List<BackupAccountPic> pics) {
            this.pics = pics;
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

        /**
         * Builds JSON-like text. Numbers and booleans are written bare, and strings are wrapped in
         * double quotes with null replaced by an empty string. For example, id 5 with a null note
         * yields "id":5 and "note":"". The leading newline makes each detail start on its own line
         * when the outer list joins them with ", ". baseObjId is not written.
         */
        @Override
        public String toString() {
            return "\n{" +
                    "\"id\":" + id +
                    ", \"typeId\":" + typeId +
                    ", \"walletId\":" + walletId +
                    ", \"walletName\":\"" + (walletName == null ? "" : walletName) + '\"' +
                    ", \"walletIconName\":\"" + (walletIconName == null ? "" : walletIconName) + '\"' +
                    ", \"walletIconColor\":\"" + (walletIconColor == null ? "" : walletIconColor) + '\"' +
                    ", \"typeMipmapId\":\"" + (typeMipmapId == null ? "" : typeMipmapId) + '\"' +
                    ", \"typeName\":\"" + (typeName == null ? "" : typeName) + '\"' +
                    ", \"typeColor\":\"" + (typeColor == null ? "" : typeColor) + '\"' +
                    ", \"money\":" + money +
                    ", \"note\":\"" + (note == null ? "" : note) + '\"' +
                    ", \"createTime\":" + createTime +
                    ", \"modifyTime\":" + modifyTime +
                    ", \"targetTime\":" + targetTime +
                    ", \"targetTimeDateStr\":\"" + (targetTimeDateStr == null ? "" : targetTimeDateStr) + '\"' +
                    ", \"isIn\":" + isIn +
                    ", \"pics\":" + pics +
                    '}';
        }

        /**
         * Holds a relativeId and a filePath together with the same id and timestamp fields as the
         * other records. Nothing here checks relativeId against any detail's id, and a detail's
         * pics list is the only place in this file that groups pictures.
         */
        public static class BackupAccountPic {
            private long id;
            private long relativeId;
            private String filePath;
            private long baseObjId;
            private long createTime;
            private long modifyTime;

            public long getBaseObjId() {
                return baseObjId;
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

            public void setBaseObjId(long baseObjId) {
                this.baseObjId = baseObjId;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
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
    }

    /**
     * Static nested record for one wallet. It holds identity, display fields and several money
     * amounts, each set independently.
     */
    public static class BackupAccountWallet {

        private long id;
        private long typeId;
        /**
         * An int type is kept alongside the long typeId and the typeName string. The three are
         * separate fields with no link enforced here, so changing one leaves the others as they
         * were.
         */
        private int type;
        private String typeName;
        private int sortIndex;
        private String iconName;
        private String iconColor;
        private boolean enable;
        /**
         * Like every other field, leftMoney is only stored. No method here derives it from
         * baseMoney, transferIn, transferOut or transferFee, so callers must set each amount
         * themselves and keep them consistent if they need to be.
         */
        private float leftMoney;
        private float baseMoney;
        private float transferOut;
        private float transferIn;
        private float transferFee;
        private String note;
        private long baseObjId;
        private long createTime;
        private long modifyTime;

        public float getBaseMoney() {
            return baseMoney;
        }

        public long getBaseObjId() {
            return baseObjId;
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

        public void setBaseObjId(long baseObjId) {
            this.baseObjId = baseObjId;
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

        /**
         * Uses the same JSON-like format as the detail toString: strings are quoted with null
         * written as "", and numbers and booleans are bare. For example, enable true with a null
         * note gives "enable":true and "note":"". There is no leading newline, so wallets stay on
         * one line inside the outer list, and baseObjId is left out.
         */
        @Override
        public String toString() {
            return "{" +
                    "\"id\":" + id +
                    ", \"typeId\":" + typeId +
                    ", \"type\":" + type +
                    ", \"typeName\":\"" + (typeName == null ? "" : typeName) + '\"' +
                    ", \"sortIndex\":" + sortIndex +
                    ", \"iconName\":\"" + (iconName == null ? "" : iconName) + '\"' +
                    ", \"iconColor\":\"" + (iconColor == null ? "" : iconColor) + '\"' +
                    ", \"enable\":" + enable +
                    ", \"leftMoney\":" + leftMoney +
                    ", \"baseMoney\":" + baseMoney +
                    ", \"transferOut\":" + transferOut +
                    ", \"transferIn\":" + transferIn +
                    ", \"transferFee\":" + transferFee +
                    ", \"note\":\"" + (note == null ? "" : note) + '\"' +
                    ", \"createTime\":" + createTime +
                    ", \"modifyTime\":" + modifyTime +
                    '}';
        }
    }

    /**
     * Static nested record for one transfer. It holds both wallet ids together with copies of both
     * wallet names, plus money, fee and note. Nothing here checks that the ids and names match any
     * wallet in the wallets list.
     */
    public static class BackAccountTransfer {


        private long id;
        private long fromWalletId;
        private String fromWalletName;
        private long toWalletId;
        private String toWalletName;
        private float money;
        /**
         * Kept apart from money as its own float. Nothing here adds the two or checks their signs.
         */
        private float fee;
        private String note;
        private long baseObjId;
        private long createTime;
        private long modifyTime;
        /**
         * Stored and exposed by its accessors, but this class's toString does not print it.
         */
        private long targetTime;

        public long getBaseObjId() {
            return baseObjId;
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

        public void setBaseObjId(long baseObjId) {
            this.baseObjId = baseObjId;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setFee(float fee) {
            this.fee = fee;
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

        /**
         * Prints in Java style rather than JSON-like form. Strings sit in single quotes and nulls
         * appear as the word null, so a null note yields note='null'. baseObjId and targetTime are
         * not included, and money and fee use Float.toString just as in the detail record.
         */
        @Override
        public String toString() {
            return "BackAccountTransfer{" +
                    "id=" + id +
                    ", fromWalletId=" + fromWalletId +
                    ", fromWalletName='" + fromWalletName + '\'' +
                    ", toWalletId=" + toWalletId +
                    ", toWalletName='" + toWalletName + '\'' +
                    ", money=" + money +
                    ", fee=" + fee +
                    ", note='" + note + '\'' +
                    ", createTime=" + createTime +
                    ", modifyTime=" + modifyTime +
                    '}';
        }
    }

}
