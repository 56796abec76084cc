/*
 * Serializes every type with its signs, every detail with its picture rows, every wallet and every
 * transfer from the LitePal database into one JSON document, and writes it to a local file. When
 * WebDAV credentials are stored, it then uploads that file and any pictures the server lacks.
 * startBackup is the entry point: it fires onStart, prepares the picture directory and hands off
 * to writeBackupData. writeBackupData records the backup time, prunes old local pictures, and then
 * either calls backupToWebDav or shows the result itself. Callers get onFinish only from those
 * main-thread result handlers; if writing the file throws, the IOException reaches the caller
 * instead.
 */
package me.zhouzhuo810.accountbook.util;

import android.text.TextUtils;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;
import com.yanzhenjie.andserver.util.CollectionUtils;
import com.zxy.tiny.core.FileKit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.zhouzhuo810.accountbook.MyApp;
import me.zhouzhuo810.accountbook.common.constant.AppDirs;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.data.db.model.AccountPic;
import me.zhouzhuo810.accountbook.data.db.model.AccountSign;
import me.zhouzhuo810.accountbook.data.db.model.AccountTransfer;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.accountbook.data.db.model.AccountWallet;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.FileUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONStringer;
import org.litepal.LitePal;

/**
 * 账本文件备份工具类
 */
public class BackupHelper {

    /**
     * 备份数据
     * @param backUpDir   备份数据目标目录
     * @param ignored     该参数无效
     * @param newFileName 目标文件名
     * @param callback    回调
     */
    public static void startBackup(final String backUpDir, String ignored, final String newFileName, final BackupCallback callback) throws IOException {
        // Sets the application-wide running flag before anything else, so it is already on if the
        // callback or the write below throws.
        MyApp.setBackupRunning(true);
        if (callback != null) {
            callback.onStart();
        }
        // AppDirs.PICTURES_DIR is also the directory that trimOldPictures prunes later, so
        // creating it here means it exists when that step lists it.
        File cacheDir = new File(AppDirs.PICTURES_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // This entry always passes zipOk true and tempDir null, so the local-only toast in
        // writeBackupData reads as text success with the picture part shown as 失败.
        writeBackupData(backUpDir, newFileName, true, null, callback);
    }

    /**
     * 写入数据
     *
     * @param backUpDir   备份数据目标目录
     * @param newFileName 目标文件名
     * @param zipOk       数据流是否压缩成功
     * @param tempDir     为 null 时提示图片备份失败
     * @param callback    回调
     * @throws IOException 写入文件失败
     */
    private static void writeBackupData(final String backUpDir, final String newFileName, final boolean zipOk, final String tempDir, final BackupCallback callback) throws IOException {
        // One JSONStringer builds the whole document, and each call moves its nesting state, so
        // every object and array open must be closed in the order below. Each JSONException is
        // printed and writing goes on with the next section.
        JSONStringer stringer = new JSONStringer();
        try {
            stringer.object();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // zipOk and fileName are written first, so they come before every data array in the
            // output.
            stringer.key("zipOk").value(zipOk);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            stringer.key("fileName").value(newFileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 所有标签
        List<AccountType> types = LitePal.findAll(AccountType.class);
        // A section key is written only when its table has rows, so an empty table leaves no key
        // at all rather than an empty array.
        if (!CollectionUtil.isEmpty(types)) {
            try {
                stringer.key("types").array();
                for (AccountType type : types) {
                    // Each type object is left open after the signs key so that its matching signs
                    // nest inside it; endArray and then endObject below close them in that order.
                    stringer.object()
                             .key("id").value(type.getId())
                             .key("baseObjId").value(type.getBaseObjId())
                             .key("typeName").value(type.getTypeName())
                             .key("sortIndex").value(type.getSortIndex())
                             .key("mipmapId").value(type.getMipmapId())
                             .key("enable").value(type.isEnable())
                             .key("createTime").value(type.getCreateTime())
                             .key("modifyTime").value(type.getModifyTime())
                             .key("typeColor").value(type.getTypeColor())
                             .key("isIn").value(type.isIn())
                            .key("signs").array();
                    // Signs belong to a type through typeId. The id is turned into a string for
                    // the where argument, so id 7 queries typeId=? with "7".
                    List<AccountSign> signs = LitePal.where("typeId=?", type.getId()+"").find(AccountSign.class);
                    if (!CollectionUtil.isEmpty(signs)) {
                        for (AccountSign sign : signs) {
                            stringer.object()
                                    .key("id").value(sign.getId())
                                    .key("baseObjId").value(sign.getBaseObjId())
                                    .key("typeId").value(sign.getTypeId())
                                    .key("words").value(sign.getWords())
                                    .key("sortIndex").value(sign.getSortIndex())
                                    .key("enable").value(sign.isEnable())
                                    .key("createTime").value(sign.getCreateTime())
                                    .key("modifyTime").value(sign.getModifyTime())
                                    .endObject();
                        }
                    }
                    // The signs array is closed even when no sign matched, so a type with none
                    // serializes with signs as an empty array.
                    stringer.endArray();
                    stringer.endObject();

                }
                stringer.endArray();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 所有账单
        List<AccountDetail> details = LitePal.findAll(AccountDetail.class);
        if (!CollectionUtil.isEmpty(details)) {
            try {
                stringer.key("details").array();
                for (AccountDetail detail : details) {
                    // Each detail object carries the wallet and type display fields next to their
                    // ids, so the record holds the names as well as the links.
                    stringer.object()
                            .key("id").value(detail.getId())
                            .key("baseObjId").value(detail.getBaseObjId())
                            .key("typeId").value(detail.getTypeId())
                            .key("walletId").value(detail.getWalletId())
                            .key("walletName").value(detail.getWalletName())
                            .key("walletIconName").value(detail.getWalletIconName())
                            .key("walletIconColor").value(detail.getWalletIconColor())
                            .key("typeName").value(detail.getTypeName())
                            .key("typeMipmapId").value(detail.getTypeMipmapId())
                            .key("typeName").value(detail.getTypeName())
                            .key("typeColor").value(detail.getTypeColor())
                            .key("money").value(detail.getMoney())
                            .key("note").value(detail.getNote())
                            .key("createTime").value(detail.getCreateTime())
                            .key("modifyTime").value(detail.getModifyTime())
                            .key("targetTime").value(detail.getTargetTime())
                            .key("targetTimeDateStr").value(detail.getTargetTimeDateStr())
                            .key("isIn").value(detail.isIn())
                        .key("pics").array();

                    // Pictures link to a detail through relativeId, which holds the detail's id;
                    // only these database rows, not the image files, go into the JSON.
                    List<AccountPic> pics = LitePal.where("relativeId=?", detail.getId()+"").find(AccountPic.class);
                    if(!CollectionUtil.isEmpty(pics)){
                        for (AccountPic pic : pics) {
                            stringer.object()
                                    .key("id").value(pic.getId())
                                    .key("baseObjId").value(pic.getBaseObjId())
                                    .key("relativeId").value(pic.getRelativeId())
                                    .key("filePath").value(pic.getFilePath())
                                    .key("createTime").value(pic.getCreateTime())
                                    .key("modifyTime").value(pic.getModifyTime())
                                    .endObject();
                        }
                    }
                    // pics must be closed before the detail object, because JSONStringer rejects
                    // endObject while an array is still the innermost open scope.
                    stringer.endArray();
                    stringer.endObject();
                }
                stringer.endArray();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 所有钱包
        try {
            // Wallets and transfers have no nested arrays, so each object is opened and closed in
            // one chain.
            List<AccountWallet> wallets = LitePal.findAll(AccountWallet.class);
            if (!CollectionUtil.isEmpty(wallets)) {
                stringer.key("wallets").array();
                for (AccountWallet wallet : wallets) {
                    stringer.object()
                            .key("id").value(wallet.getId())
                            .key("baseObjId").value(wallet.getBaseObjId())
                            .key("typeId").value(wallet.getTypeId())
                            .key("type").value(wallet.getType())
                            .key("typeName").value(wallet.getTypeName())
                            .key("sortIndex").value(wallet.getSortIndex())
                            .key("iconName").value(wallet.getIconName())
                            .key("iconColor").value(wallet.getIconColor())
                            .key("enable").value(wallet.isEnable())
                            .key("leftMoney").value(wallet.getLeftMoney())
                            .key("baseMoney").value(wallet.getBaseMoney())
                            .key("transferOut").value(wallet.getTransferOut())
                            .key("transferIn").value(wallet.getTransferIn())
                            .key("transferFee").value(wallet.getTransferFee())
                            .key("note").value(wallet.getNote())
                            .key("createTime").value(wallet.getCreateTime())
                            .key("modifyTime").value(wallet.getModifyTime())
                            .endObject();
                }
                stringer.endArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 所有转账
        try {
            // Each transfer keeps both wallet ids and both wallet names, plus money and fee, as
            // flat fields.
            List<AccountTransfer> transfers = LitePal.findAll(AccountTransfer.class);
            if (!CollectionUtil.isEmpty(transfers)) {
                stringer.key("transfers").array();
                for (AccountTransfer transfer : transfers) {
                    stringer.object()
                            .key("id").value(transfer.getId())
                            .key("baseObjId").value(transfer.getBaseObjId())
                            .key("fromWalletId").value(transfer.getFromWalletId())
                            .key("fromWalletName").value(transfer.getFromWalletName())
                            .key("toWalletId").value(transfer.getToWalletId())
                            .key("toWalletName").value(transfer.getToWalletName())
                            .key("money").value(transfer.getMoney())
                            .key("fee").value(transfer.getFee())
                            .key("note").value(transfer.getNote())
                            .key("createTime").value(transfer.getCreateTime())
                            .key("modifyTime").value(transfer.getModifyTime())
                            .key("targetTime").value(transfer.getTargetTime())
                            .endObject();
                }
                stringer.endArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Closes the outer object opened first, which completes the document passed to the
            // file writer below.
            stringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The local file is written before any upload, because the WebDAV step reads it back from
        // backUpDir/newFileName. A file that could not be written fails the backup.
        if (!FileUtil.writeStringToFile(stringer.toString(), backUpDir, newFileName)) {
            throw new IOException("backup not written: " + backUpDir + File.separator + newFileName);
        }
        // 更新上次备份时间
        SpUtil.putLong("sp_key_of_last_back_up_time", System.currentTimeMillis());

        // 检测图片目录，并只保留最新的四个备份
        trimOldPictures();

        // The stored WebDAV credentials decide the branch: the upload runs only when both username
        // and password are non-empty.
        String username = SpUtil.getString("sp_key_of_webdav_username");
        String pwd = SpUtil.getString("sp_key_of_webdav_pwd");

        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
            // backupToWebDav shows its own toast and calls onFinish, so the return below keeps the
            // local toast from also showing. The hint time is recorded once backupToWebDav
            // returns, whether or not the upload later succeeds.
            backupToWebDav(zipOk, tempDir, backUpDir, newFileName, callback);
            // 记录提示备份时间
            SpUtil.putLong("sp_key_of_last_hint_back_up_time", System.currentTimeMillis());
            return;
        }

        // 弹出提醒
        Observable.just("")
                .compose(RxHelper.ioToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // With zipOk true, the picture part is 成功 or 失败 depending on whether
                        // tempDir is set; with zipOk false, the message says there were no
                        // pictures to back up.
                        ToastUtil.showToast(zipOk ? ("本地文本备份成功，本地图片备份" + (tempDir == null ? "失败" : "成功")) : "本地文本备份成功，没有可备份的图片");
                        if (callback != null) {
                            callback.onFinish();
                        }
                        // 记录提示备份时间
                        SpUtil.putLong("sp_key_of_last_hint_back_up_time", System.currentTimeMillis());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error branch still calls onFinish but leaves the hint time
                        // unchanged.
                        ToastUtil.showToast("报错了：" + throwable.getLocalizedMessage());
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
    }

    /**
     * Runs all remote work inside the map step and treats reaching onNext as success; the returned
     * false is never read. Any exception from the client, such as a failed exists,
     * createDirectory, put or list, goes to onError, which falls back to the local-only message.
     * The local file must already exist at backUpDir/newFileName, or the text upload is skipped
     * without error.
     */
    private static void backupToWebDav(final boolean zipOk, final String tempDir, final String backUpDir, final String newFileName, final BackupCallback callback) {
        Observable.just("")
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        // The URL and credentials are read again here rather than passed in, so
                        // they reflect the stored values at the moment this step runs.
                        String webDavUrl = SpUtil.getString("sp_key_of_webdav_url", "https://dav.jianguoyun.com/dav/");
                        String username = SpUtil.getString("sp_key_of_webdav_username");
                        String pwd = SpUtil.getString("sp_key_of_webdav_pwd");
                        // A new client is built for each backup and given the stored username and
                        // password.
                        Sardine okHttpSardine = new OkHttpSardine();
                        okHttpSardine.setCredentials(username, pwd);
                        // Both remote folder paths are built so that exactly one slash separates
                        // base and folder: a base ending in /dav/ and one ending in /dav both give
                        // /dav/AccountBook.
                        String newestDetailPathName = webDavUrl.endsWith("/") ? (webDavUrl + "AccountBook") : (webDavUrl + "/AccountBook");
                        // Remote folders are created only when missing, so repeated backups reuse
                        // them.
                        if (!okHttpSardine.exists(newestDetailPathName)) {
                            okHttpSardine.createDirectory(newestDetailPathName);
                        }
                        File backupFile = new File(backUpDir + File.separator + newFileName);
                        if (backupFile.exists()) {
                            // The remote name equals the local file name, so a PUT to an existing
                            // name replaces the server copy.
                            okHttpSardine.put(newestDetailPathName + File.separator + backupFile.getName(), backupFile, "text/plain");
                        }

                        String detailPicDirPathName = webDavUrl.endsWith("/") ? (webDavUrl + "AccountBookPicture") : (webDavUrl + "/AccountBookPicture");
                        if (!okHttpSardine.exists(detailPicDirPathName)) {
                            okHttpSardine.createDirectory(detailPicDirPathName);
                        }
                        // The remote listing is taken once, and each local name is checked against
                        // it with hasResource, so only names absent from the server are sent.
                        List<DavResource> davResources = okHttpSardine.list(detailPicDirPathName);
                        // Pictures are read from FileKit's default compress directory, not from
                        // AppDirs.PICTURES_DIR.
                        File[] pictures = FileKit.getDefaultFileCompressDirectory().listFiles();
                        // 只上传云端还没有的 jpg/png 图片
                        for (File picture : pictures) {
                            if (!hasResource(davResources, picture.getName())) {
                                String filePath = detailPicDirPathName + "/" + picture.getName();
                                if (picture.exists()) {
                                    // The extension check ignores case: photo.PNG is sent as
                                    // image/png, photo.Jpg as image/jpeg, and any other extension,
                                    // such as .webp, is skipped.
                                    if (picture.getName().toLowerCase().endsWith(".jpg") || picture.getName().toLowerCase().endsWith(".png")) {
                                        okHttpSardine.put(filePath, picture, picture.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
                                    }
                                }
                            }
                        }
                        return false;
                    }
                })
                .compose(RxHelper.ioToMain())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // onNext is reached only when every remote call above succeeded; the
                        // picture wording depends on zipOk alone.
                        String p = zipOk ? "本地和云端文本备份成功，本地和云端图片备份成功"
                                : "本地和云端文本备份成功，没有可备份的图片";
                        ToastUtil.showToast(p);
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // On any remote failure, the user sees the same local-only message that
                        // writeBackupData would show, since the local file is already written.
                        String p = zipOk ? "本地文本备份成功，本地图片备份" + (tempDir == null ? "失败" : "成功") : "本地文本备份成功，没有可备份的图片";
                        ToastUtil.showToast(p);
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
    }

    /**
     * Matches by exact, case-sensitive display name, and a null or empty listing counts as nothing
     * on the server. name must be non-null, because equals is called on it.
     */
    public static boolean hasResource(List<DavResource> davResources, String name) {
        if (CollectionUtils.isEmpty(davResources)) {
            return false;
        }
        for (DavResource davResource : davResources) {
            if (name.equals(davResource.getDisplayName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 回调
     */
    public interface BackupCallback {
        /**
         * onStart is called synchronously from startBackup; onFinish is called only from the
         * main-thread subscribers, after their toast.
         */
        void onStart();

        void onFinish();
    }

    /**
     * 清理旧的文件，只保留按名称排序最新的四个
     */
    public static Disposable trimOldPictures() {
        // Lists AppDirs.PICTURES_DIR, sorts the names in descending order and deletes every entry
        // after the first four, returning a Disposable that the caller may keep in order to
        // cancel. For example, names a to f sort to f, e, d, c, b, a, and b and a are deleted. The
        // emitted list still contains the deleted names, and the subscriber ignores it.
        return Observable.just(AppDirs.PICTURES_DIR)
                .map(new Function<String, List<String>>() {
                    @Override
                    public List<String> apply(String s) throws Exception {
                        List<String> currentPaths = new ArrayList<>();
                        File dir = new File(s);
                        if (dir.exists()) {
                            File[] files = dir.listFiles();
                            for (File file : files) {
                                if (file.exists()) {
                                    currentPaths.add(file.getName());
                                }
                            }

                            try {
                                // Reverses natural string order and ranks null first; File.getName
                                // does not return null, so in practice this is a plain descending
                                // sort.
                                Collections.sort(currentPaths, new Comparator<String>() {
                                    @Override
                                    public int compare(String s1, String s2) {
                                        if (s1 == null) {
                                            return s2 == null ? 0 : -1;
                                        } else if (s2 == null) {
                                            return 1;
                                        } else {
                                            return s2.compareTo(s1);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // 只保留最新的四个
                            if (currentPaths.size() > 4) {
                                for (int i = 0; i < currentPaths.size(); i++) {
                                    if (i > 3) {
                                        String relPath = currentPaths.get(i);
                                        if (relPath != null) {
                                            FileUtil.deleteFile(AppDirs.PICTURES_DIR + File.separator + relPath);
                                        }
                                    }
                                }
                            }
                        }
                        return currentPaths;
                    }
                })
                .compose(RxHelper.ioToMain())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> strings) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }
}
