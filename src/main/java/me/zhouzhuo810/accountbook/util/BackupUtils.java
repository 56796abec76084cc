/*
 * Static database jobs over LitePal tables. importBackup empties six tables, then rebuilds in
 * order: types with their signs, wallets, records with their pictures, and transfers. It keeps
 * maps from old to new ids so later rows can point at rows saved earlier, and it posts an
 * ImportDataEvent at the end. getWallets recomputes each wallet's balance from its records and
 * transfer totals and saves it. queryTypeCounts and queryLineData sum record amounts within a time
 * range, by type or by day or month.
 */
package me.zhouzhuo810.accountbook.util;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zhouzhuo810.accountbook.data.api.entity.BackupEntity;
import me.zhouzhuo810.accountbook.data.bean.MyLineData;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.data.db.model.AccountPic;
import me.zhouzhuo810.accountbook.data.db.model.AccountSign;
import me.zhouzhuo810.accountbook.data.db.model.AccountTransfer;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.accountbook.data.db.model.AccountWallet;
import me.zhouzhuo810.accountbook.data.db.model.AccountWalletType;
import me.zhouzhuo810.accountbook.data.event.ImportDataEvent;

/**
 * Database jobs: wallet-type seeding, importing a backup, statistics queries and wallet balances.
 */
public class BackupUtils {

    /**
     * Adds a disabled wallet type that the user can rename and enable later.
     */
    public static void addCustomWalletType(int type, String color, String name) {
        // Each call saves a new row, so two calls with the same name make two wallet types.
        AccountWalletType walletType = new AccountWalletType();
        walletType.setCreateTime(System.currentTimeMillis());
        walletType.setType(type);
        walletType.setIconColor(color);
        walletType.setIconName("ic_qita");
        walletType.setEnable(false);
        walletType.setTypeName(name);
        walletType.save();
    }

    /**
     * Replaces the types, signs, records, pictures, wallets and transfers with those of the backup.
     * Rows get new ids, so every link (sign to type, record to type and wallet, picture to record,
     * transfer to wallets) is moved to the new ids. Wallet types are not part of a backup and stay.
     */
    public static void importBackup(BackupEntity entity) {
        // All six tables are emptied before anything is inserted; if a save fails midway, only the
        // rows saved so far exist.
        LitePal.deleteAll(AccountType.class);
        LitePal.deleteAll(AccountSign.class);
        LitePal.deleteAll(AccountDetail.class);
        LitePal.deleteAll(AccountPic.class);
        LitePal.deleteAll(AccountWallet.class);
        LitePal.deleteAll(AccountTransfer.class);

        // Maps old backup type ids to new row ids; it is filled as each type is saved and read
        // when records are rebuilt.
        Map<Long, Long> typeIds = new HashMap<>();
        if (entity.getTypes() != null) {
            for (BackupEntity.BackupAccountType t : entity.getTypes()) {
                AccountType type = new AccountType();
                type.setTypeName(t.getTypeName());
                type.setTypeColor(t.getTypeColor());
                type.setMipmapId(t.getMipmapId());
                type.setEnable(t.isEnable());
                type.setIn(t.isIn());
                type.setSortIndex(t.getSortIndex());
                type.setCreateTime(t.getCreateTime());
                type.setModifyTime(t.getModifyTime());
                // The type is saved before its signs so that type.getId() holds the new id the
                // signs link to.
                type.save();
                // Backup type 12 saved as row 3 maps 12 to 3; a duplicate old id keeps the later
                // mapping.
                typeIds.put(t.getId(), type.getId());
                if (t.getSigns() != null) {
                    for (BackupEntity.BackupAccountType.BackupAccountSign s : t.getSigns()) {
                        AccountSign sign = new AccountSign();
                        sign.setWords(s.getWords());
                        sign.setEnable(s.isEnable());
                        // Signs are nested under their type, so they take the new id directly
                        // rather than going through the map.
                        sign.setTypeId(type.getId());
                        sign.setSortIndex(s.getSortIndex());
                        sign.setCreateTime(s.getCreateTime());
                        sign.setModifyTime(s.getModifyTime());
                        sign.save();
                    }
                }
            }
        }

        // Wallets are rebuilt before records and transfers because both look up new wallet ids
        // here.
        Map<Long, Long> walletIds = new HashMap<>();
        if (entity.getWallets() != null) {
            for (BackupEntity.BackupAccountWallet w : entity.getWallets()) {
                AccountWallet wallet = new AccountWallet();
                // The wallet type id is copied unchanged because wallet type rows are not deleted
                // by the import.
                wallet.setTypeId(w.getTypeId());
                wallet.setType(w.getType());
                wallet.setTypeName(w.getTypeName());
                wallet.setSortIndex(w.getSortIndex());
                wallet.setIconName(w.getIconName());
                wallet.setIconColor(w.getIconColor());
                wallet.setEnable(w.isEnable());
                // The stored balance is copied as is; getWallets recomputes it from records and
                // transfers.
                wallet.setLeftMoney(w.getLeftMoney());
                wallet.setBaseMoney(w.getBaseMoney());
                wallet.setTransferOut(w.getTransferOut());
                wallet.setTransferIn(w.getTransferIn());
                wallet.setTransferFee(w.getTransferFee());
                wallet.setNote(w.getNote());
                wallet.setCreateTime(w.getCreateTime());
                wallet.setModifyTime(w.getModifyTime());
                wallet.save();
                walletIds.put(w.getId(), wallet.getId());
            }
        }

        if (entity.getDetails() != null) {
            for (BackupEntity.BackupAccountDetail d : entity.getDetails()) {
                AccountDetail detail = new AccountDetail();
                // Types and wallets are already saved, so both maps are complete here; an old id
                // with no mapping becomes 0.
                detail.setTypeId(newId(typeIds, d.getTypeId()));
                detail.setWalletId(newId(walletIds, d.getWalletId()));
                // Names, icons and colors are copied as stored in the record, not read from the
                // new type or wallet rows.
                detail.setWalletName(d.getWalletName());
                detail.setWalletIconName(d.getWalletIconName());
                detail.setWalletIconColor(d.getWalletIconColor());
                detail.setTypeMipmapId(d.getTypeMipmapId());
                detail.setTypeName(d.getTypeName());
                detail.setTypeColor(d.getTypeColor());
                detail.setMoney(d.getMoney());
                detail.setNote(d.getNote());
                detail.setCreateTime(d.getCreateTime());
                detail.setModifyTime(d.getModifyTime());
                detail.setTargetTime(d.getTargetTime());
                detail.setTargetTimeDateStr(d.getTargetTimeDateStr());
                detail.setIn(d.isIn());
                // The record is saved before its pictures so that detail.getId() gives the
                // relativeId they link to.
                detail.save();
                if (d.getPics() != null) {
                    for (BackupEntity.BackupAccountDetail.BackupAccountPic p : d.getPics()) {
                        AccountPic pic = new AccountPic();
                        pic.setRelativeId(detail.getId());
                        pic.setFilePath(p.getFilePath());
                        pic.setCreateTime(p.getCreateTime());
                        pic.setModifyTime(p.getModifyTime());
                        pic.save();
                    }
                }
            }
        }

        if (entity.getTransfers() != null) {
            for (BackupEntity.BackAccountTransfer t : entity.getTransfers()) {
                AccountTransfer transfer = new AccountTransfer();
                // Both ends are remapped: a transfer from old wallet 7 to old wallet 9 gets the
                // new ids of those wallets, or 0 for either one that is absent.
                transfer.setFromWalletId(newId(walletIds, t.getFromWalletId()));
                transfer.setFromWalletName(t.getFromWalletName());
                transfer.setToWalletId(newId(walletIds, t.getToWalletId()));
                transfer.setToWalletName(t.getToWalletName());
                transfer.setMoney(t.getMoney());
                transfer.setFee(t.getFee());
                transfer.setNote(t.getNote());
                transfer.setCreateTime(t.getCreateTime());
                transfer.setModifyTime(t.getModifyTime());
                transfer.setTargetTime(t.getTargetTime());
                transfer.save();
            }
        }
        // Posted only after every row is saved, so subscribers reload complete data.
        EventBus.getDefault().post(new ImportDataEvent());
    }

    // An id that had no row in the backup (e.g. a record detached from its wallet, id 0) becomes 0.
    private static long newId(Map<Long, Long> ids, long oldId) {
        Long id = ids.get(oldId);
        // The null check before unboxing keeps an unmapped id from throwing a
        // NullPointerException.
        return id == null ? 0 : id;
    }

    /**
     * All wallets, by sortIndex then newest first, each with its current balance stored in
     * leftMoney: base + incomes − expenses + transfers in − transfers out − fees.
     */
    public static List<AccountWallet> getWallets() {
        // Lowest sortIndex comes first, and ties are broken by newest createTime.
        List<AccountWallet> wallets = LitePal.order("sortIndex, createTime desc").find(AccountWallet.class);
        for (AccountWallet wallet : wallets) {
            // Sums of income (isIn 1) and expense (isIn 0) records linked to this wallet.
            float in = LitePal.where("walletId = ? and isIn = ?", wallet.getId() + "", "1").sum(AccountDetail.class, "money", float.class);
            float out = LitePal.where("walletId = ? and isIn = ?", wallet.getId() + "", "0").sum(AccountDetail.class, "money", float.class);
            // Base 100, income 50, expense 30, transfer in 20, out 10 and fee 1 give 100 + 50 − 30
            // + 20 − 10 − 1 = 129.
            wallet.setLeftMoney(wallet.getBaseMoney() + in - out + wallet.getTransferIn() - wallet.getTransferOut() - wallet.getTransferFee());
            // The recomputed balance is written back, so callers that only read wallets also
            // update the table.
            wallet.save();
        }
        return wallets;
    }

    /**
     * Types of the given kind that have records in [startTime, endTime], with their amount in
     * inCount/outCount, biggest amount first.
     */
    public static List<AccountType> queryTypeCounts(boolean isIn, long startTime, long endTime) {
        // isIn flag as stored text, used both to pick the types and to filter their records.
        String in = isIn ? "1" : "0";
        List<AccountType> types = LitePal.where("isIn = ?", in).order("sortIndex, createTime desc").find(AccountType.class);
        List<AccountType> result = new ArrayList<>();
        for (AccountType type : types) {
            // One filter serves both the count and the sum: one type, one direction, and
            // targetTime inclusive at both ends.
            String[] where = {"typeId = ? and isIn = ? and targetTime between ? and ?", type.getId() + "", in, startTime + "", endTime + ""};
            // Types with no record in the range are left out rather than listed with 0.
            if (LitePal.where(where).count(AccountDetail.class) == 0) {
                continue;
            }
            float money = LitePal.where(where).sum(AccountDetail.class, "money", float.class);
            // The amount goes into inCount for income and outCount for expense; the comparator
            // adds both, so it works for either kind.
            if (isIn) {
                type.setInCount(money);
            } else {
                type.setOutCount(money);
            }
            result.add(type);
        }
        Collections.sort(result, new Comparator<AccountType>() {
            @Override
            public int compare(AccountType o1, AccountType o2) {
                // The arguments are swapped to sort in descending order, so amounts 80 and 120
                // come out as 120, 80; the sort is stable, so equal amounts keep their sortIndex
                // order.
                return Float.compare(o2.getInCount() + o2.getOutCount(), o1.getInCount() + o1.getOutCount());
            }
        });
        return result;
    }

    /**
     * One point per day of [startTime, endTime] (label MM-dd), or per month (label yyyy-MM) when the
     * range spans more than 31 days; each with the sum of that period and its own inclusive bounds.
     */
    public static List<MyLineData> queryLineData(boolean isIn, long startTime, long endTime) {
        List<MyLineData> result = new ArrayList<>();
        // A reversed range yields an empty list.
        if (startTime > endTime) {
            return result;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        // Truncating to local midnight makes day buckets line up with calendar days.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Calendar last = (Calendar) cal.clone();
        // Month mode applies only when endTime is at or after midnight of the start day plus 31
        // days; an end earlier than that gives day points.
        last.add(Calendar.DAY_OF_MONTH, 31);
        boolean byMonth = last.getTimeInMillis() <= endTime;
        SimpleDateFormat format = new SimpleDateFormat(byMonth ? "yyyy-MM" : "MM-dd", Locale.getDefault());
        if (byMonth) {
            // Month buckets begin on the 1st so labels follow calendar months; periodStart below
            // still clamps to startTime.
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        // The loop stops once a bucket would start after endTime, so every day or month touching
        // the range gets a point, including empty ones.
        while (cal.getTimeInMillis() <= endTime) {
            // The first bucket begins at startTime itself, not at midnight or the 1st, so earlier
            // records are excluded.
            long periodStart = Math.max(cal.getTimeInMillis(), startTime);
            String label = format.format(cal.getTime());
            // Advancing first gives the next bucket's start, and one millisecond before it is this
            // bucket's last millisecond.
            cal.add(byMonth ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1);
            // The last bucket is clipped to endTime; in day mode with endTime at 15:00, the final
            // point covers midnight to 15:00.
            long periodEnd = Math.min(cal.getTimeInMillis() - 1, endTime);
            MyLineData data = new MyLineData();
            data.setLabel(label);
            data.setStartTime(periodStart);
            data.setEndTime(periodEnd);
            data.setValue(LitePal.where("isIn = ? and targetTime between ? and ?", isIn ? "1" : "0", periodStart + "", periodEnd + "")
                    .sum(AccountDetail.class, "money", float.class));
            result.add(data);
        }
        return result;
    }
}
