/*
 * Checks, against the Robolectric app's database, what the screens and jobs take for granted.
 * MyApp's start must seed the default types, signs and wallet types, each with an icon that
 * resolves. LitePal must keep ids, flags, order and sums as saved. BackupUtils.getWallets() must
 * work out balances and store them. importBackup() must replace the data, relink rows by their new
 * ids and post one ImportDataEvent. The helpers assert that each save succeeded, so later checks
 * rest on real rows.
 */
package me.zhouzhuo810.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.zhouzhuo810.accountbook.data.api.entity.BackupEntity;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.data.db.model.AccountPic;
import me.zhouzhuo810.accountbook.data.db.model.AccountSign;
import me.zhouzhuo810.accountbook.data.db.model.AccountTransfer;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.accountbook.data.db.model.AccountWallet;
import me.zhouzhuo810.accountbook.data.db.model.AccountWalletType;
import me.zhouzhuo810.accountbook.data.event.ImportDataEvent;
import me.zhouzhuo810.accountbook.util.BackupUtils;
import me.zhouzhuo810.accountbook.util.DrawableUtils;

/** The data layer: MyApp's seeding, the database rules the jobs rest on, wallet balances, import. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void appSeedsTypesSignsAndWalletTypes() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        // Sorted by sortIndex ascending, then newest first among equal indexes.
        List<AccountType> in = LitePal.where("isIn = ?", "1").order("sortIndex, createTime desc").find(AccountType.class);
        List<AccountType> out = LitePal.where("isIn = ?", "0").order("sortIndex, createTime desc").find(AccountType.class);
        // The seed gives 7 income and 19 expense types, and index 0 of each list is checked by
        // name.
        assertEquals(7, in.size());
        assertEquals(19, out.size());
        assertEquals("工资", in.get(0).getTypeName());
        AccountType food = out.get(0);
        assertEquals("餐饮", food.getTypeName());
        assertTrue(food.isEnable());
        List<String> words = new ArrayList<>();
        // Only enabled signs of the first expense type, in sortIndex order. The three seeded words
        // must come back in that order.
        for (AccountSign sign : LitePal.where("typeId = ? and enable = ?", food.getId() + "", "1").order("sortIndex").find(AccountSign.class)) {
            words.add(sign.getWords());
        }
        assertEquals(Arrays.asList("早餐", "午餐", "晚餐"), words);
        List<AccountWalletType> walletTypes = LitePal.where("enable = ?", "1").find(AccountWalletType.class);
        assertEquals(11, walletTypes.size());
        assertEquals("现金", walletTypes.get(0).getTypeName());
        // Every stored icon name must map to a drawable. A result of 0 means there is no such
        // resource, and the assertion message names the icon.
        for (AccountType type : LitePal.findAll(AccountType.class)) {
            assertNotEquals(type.getMipmapId(), 0, DrawableUtils.getMipmapResId(app, type.getMipmapId()));
        }
        for (AccountWalletType type : walletTypes) {
            assertNotEquals(type.getIconName(), 0, DrawableUtils.getMipmapResId(app, type.getIconName()));
        }
    }

    @Test
    public void rowsKeepIdsFlagsOrderAndSums() {
        AccountDetail income = detail(true, 100f, 1000L, 7);
        AccountDetail lunch = detail(false, 20.5f, 2000L, 7);
        AccountDetail bus = detail(false, 9.5f, 3000L, 8);
        // Ids are assigned on save and rise in save order.
        assertTrue(income.getId() > 0 && lunch.getId() > income.getId() && bus.getId() > lunch.getId());

        AccountDetail loaded = LitePal.find(AccountDetail.class, lunch.getId());
        assertEquals(lunch.getId(), loaded.getId());
        assertEquals(20.5f, loaded.getMoney(), 0f);
        assertTrue(!loaded.isIn());

        // between is inclusive, so both 1000 and 3000 are in. Newest first gives bus, lunch,
        // income.
        List<AccountDetail> newestFirst = LitePal.where("targetTime between ? and ?", "1000", "3000").order("targetTime desc").find(AccountDetail.class);
        assertEquals(Arrays.asList(bus.getId(), lunch.getId(), income.getId()), ids(newestFirst));
        // The expenses in range are lunch at 20.5 and bus at 9.5, summing to 30. isIn = 0 leaves
        // out the income row.
        assertEquals(30f, LitePal.where("isIn = ? and targetTime between ? and ?", "0", "1000", "3000").sum(AccountDetail.class, "money", float.class), 0.001f);
        // An empty range sums to 0 rather than failing.
        assertEquals(0f, LitePal.where("isIn = ? and targetTime between ? and ?", "0", "3001", "9000").sum(AccountDetail.class, "money", float.class), 0f);

        // saving a loaded row overwrites it, false and 0 included
        AccountDetail edited = LitePal.find(AccountDetail.class, income.getId());
        edited.setIn(false);
        edited.setMoney(0f);
        assertTrue(edited.save());
        // The income row now counts as an expense with money 0, so all 3 rows match isIn = 0.
        assertEquals(3, LitePal.where("isIn = ?", "0").count(AccountDetail.class));
        assertEquals(3, LitePal.count(AccountDetail.class));

        ContentValues values = new ContentValues();
        values.put("walletId", 0);
        values.put("walletName", (String) null);
        // income and lunch were saved with walletId 7, so 2 rows change. bus keeps 8 and is
        // deleted next.
        assertEquals(2, LitePal.updateAll(AccountDetail.class, values, "walletId = ?", "7"));
        assertEquals(1, LitePal.delete(AccountDetail.class, bus.getId()));
        assertNull(LitePal.find(AccountDetail.class, bus.getId()));
        // Only the two rows moved to walletId 0 remain.
        assertEquals(2, LitePal.where("walletId = ?", "0").count(AccountDetail.class));
    }

    @Test
    public void walletBalanceCountsRecordsAndTransfers() {
        // cash has base 100, transfer out 30 and fee 1. card has base 50 and transfer in 30.
        AccountWallet cash = wallet(100f, 0f, 30f, 1f);
        AccountWallet card = wallet(50f, 30f, 0f, 0f);
        detail(false, 20f, 1000L, cash.getId());
        detail(true, 5f, 2000L, card.getId());

        // Each balance is base + transfer in - transfer out - fee + income - expense. For cash,
        // 100 - 30 - 1 - 20 = 49, and for card, 50 + 30 + 5 = 85. Index 0 is cash, the wallet
        // saved first with the lower sortIndex.
        List<AccountWallet> wallets = BackupUtils.getWallets();
        assertEquals(49f, wallets.get(0).getLeftMoney(), 0.001f);
        assertEquals(85f, wallets.get(1).getLeftMoney(), 0.001f);
        // Reloading from the database shows that getWallets() saved the balance as well as
        // returning it.
        assertEquals(49f, LitePal.find(AccountWallet.class, cash.getId()).getLeftMoney(), 0.001f);
    }

    @Test
    public void importReplacesDataAndKeepsLinks() {
        // The backup carries its own ids (type 40, detail 9, wallets 21 and 22) and links its
        // entries to one another by those ids.
        String json = "{\"zipOk\":false,\"types\":[{\"id\":40,\"typeName\":\"书\",\"isIn\":false,\"enable\":true,\"typeColor\":\"#123456\","
                + "\"signs\":[{\"id\":3,\"typeId\":40,\"words\":\"小说\",\"enable\":true}]}],"
                + "\"details\":[{\"id\":9,\"typeId\":40,\"walletId\":21,\"typeName\":\"书\",\"money\":12.5,\"isIn\":false,\"targetTime\":5000,"
                + "\"pics\":[{\"id\":1,\"relativeId\":9,\"filePath\":\"/p/a.jpg\"}]}],"
                + "\"wallets\":[{\"id\":21,\"typeName\":\"现金\",\"enable\":true,\"baseMoney\":10},{\"id\":22,\"typeName\":\"银行卡\",\"enable\":true}],"
                + "\"transfers\":[{\"id\":2,\"fromWalletId\":21,\"toWalletId\":22,\"money\":3,\"targetTime\":6000}]}";
        ImportListener subscriber = new ImportListener();
        // The listener is registered only around the import and removed in finally, so the default
        // EventBus keeps no listener from this test afterward.
        EventBus.getDefault().register(subscriber);
        try {
            BackupUtils.importBackup(new Gson().fromJson(json, BackupEntity.class));
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        // importBackup must post exactly one event.
        assertEquals(1, subscriber.events);

        List<AccountType> types = LitePal.findAll(AccountType.class);
        // Only the imported type remains, so the seeded types were removed.
        assertEquals(1, types.size());
        AccountType book = types.get(0);
        AccountSign sign = LitePal.findAll(AccountSign.class).get(0);
        // Links are compared with the ids the rows got on import, so the checks hold whether or
        // not the backup's own ids were kept.
        assertEquals(book.getId(), sign.getTypeId());
        AccountDetail detail = LitePal.findAll(AccountDetail.class).get(0);
        assertEquals(book.getId(), detail.getTypeId());
        AccountWallet cash = LitePal.where("typeName = ?", "现金").findFirst(AccountWallet.class);
        AccountWallet card = LitePal.where("typeName = ?", "银行卡").findFirst(AccountWallet.class);
        assertEquals(cash.getId(), detail.getWalletId());
        assertEquals(detail.getId(), LitePal.findAll(AccountPic.class).get(0).getRelativeId());
        AccountTransfer transfer = LitePal.findAll(AccountTransfer.class).get(0);
        assertEquals(cash.getId(), transfer.getFromWalletId());
        assertEquals(card.getId(), transfer.getToWalletId());
    }

    /**
     * Counts ImportDataEvent posts while it is registered.
     */
    public static class ImportListener {
        int events;

        @Subscribe
        public void onImport(ImportDataEvent event) {
            events++;
        }
    }

    private static AccountDetail detail(boolean isIn, float money, long time, long walletId) {
        AccountDetail detail = new AccountDetail();
        detail.setIn(isIn);
        detail.setMoney(money);
        detail.setTargetTime(time);
        detail.setWalletId(walletId);
        // walletName is derived as "w" + walletId, so rows of one wallet share it.
        detail.setWalletName("w" + walletId);
        assertTrue(detail.save());
        return detail;
    }

    private static AccountWallet wallet(float base, float in, float out, float fee) {
        AccountWallet wallet = new AccountWallet();
        wallet.setEnable(true);
        wallet.setBaseMoney(base);
        wallet.setTransferIn(in);
        wallet.setTransferOut(out);
        wallet.setTransferFee(fee);
        // sortIndex counts up from 1 in save order, so the first wallet gets 1 and the second gets
        // 2.
        wallet.setSortIndex(LitePal.count(AccountWallet.class) + 1);
        assertTrue(wallet.save());
        return wallet;
    }

    private static List<Long> ids(List<AccountDetail> list) {
        List<Long> ids = new ArrayList<>();
        for (AccountDetail detail : list) {
            ids.add(detail.getId());
        }
        return ids;
    }
}
