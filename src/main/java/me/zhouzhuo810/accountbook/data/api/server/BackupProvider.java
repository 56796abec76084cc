/*
 * Both public methods work on one directory, backupDir. buildBackup zips FileKit's default
 * compress directory into a newly named .zip there. It returns a JSON object that carries that
 * file name and the rows of four LitePal tables. A client then requests that name, and
 * getBackupFile serves the file from the same directory. Each JSON section is written in its own
 * try block, so a JSONException in one section is printed and the later sections still run. No
 * state besides backupDir is kept between calls.
 */
package me.zhouzhuo810.accountbook.data.api.server;

import android.os.Environment;

import com.orhanobut.logger.Logger;
import com.yanzhenjie.andserver.error.NotFoundException;
import com.yanzhenjie.andserver.framework.body.FileBody;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.ResponseBody;
import com.zxy.tiny.core.FileKit;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.data.db.model.AccountPic;
import me.zhouzhuo810.accountbook.data.db.model.AccountSign;
import me.zhouzhuo810.accountbook.data.db.model.AccountTransfer;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.accountbook.data.db.model.AccountWallet;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.ZipUtils;

import org.json.JSONException;
import org.json.JSONStringer;
import org.litepal.LitePal;

/**
 * Builds the backup data served over the local web server: a zip archive
 * and a JSON dump of all account tables.
 */
public class BackupProvider {

    /**
     * The path is resolved once from the external storage root and ends with a separator, so a
     * bare file name can be appended directly, e.g. root + "/AccountBook/backup/img/" + "x.zip".
     */
    private final String backupDir;

    public BackupProvider() {
        backupDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AccountBook" + File.separator + "backup" + File.separator + "img" + File.separator;
    }


    /**
     * Keys are written in a fixed order: zipOk, fileName, types, details, wallets, transfers.
     * Every call writes a new archive as a side effect.
     */
    public ResponseBody buildBackup() {
        JSONStringer stringer = new JSONStringer();
        try {
            // The top-level object has to be open before any key is written. The endObject near
            // the end closes it.
            stringer.object();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        File file = new File(backupDir);
        // mkdirs also creates any missing parent folders. Its result is not checked, so a failure
        // there shows up only in the zip step.
        if (!file.exists()) {
            file.mkdirs();
        }

        // The name is computed once and used for both the archive path and the "fileName" key, so
        // the client can request exactly the file just written.
        final String toFileName = ZipUtils.createFileName() + ".zip";
        String toFilePath = backupDir + toFileName;
        try {
            // If zipFile throws IOException, no zipOk key is written at all. Readers then see the
            // key missing rather than false.
            boolean result = ZipUtils.zipFile(FileKit.getDefaultFileCompressDirectory(), new File(toFilePath));
            stringer.key("zipOk").value(result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // fileName is written even when zipping failed. A later request for it then ends in
            // NotFoundException from getBackupFile.
            stringer.key("fileName").value(toFileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            List<AccountType> types = LitePal.findAll(AccountType.class);
            // An empty table leaves out the "types" key entirely instead of writing an empty
            // array. The details, wallets and transfers sections do the same.
            if (!CollectionUtil.isEmpty(types)) {
                stringer.key("types").array();
                for (AccountType type : types) {
                    // The last key, "signs", opens a nested array that stays open while this
                    // type's signs are appended. endArray and then endObject below close it, in
                    // that order.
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
                    // Runs one query per type. The id is turned into a string for the placeholder,
                    // e.g. id 3 becomes "3".
                    List<AccountSign> signs = LitePal.where("typeId=?", type.getId() + "").find(AccountSign.class);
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
                                    .key("modifyTime").value(sign.getModifyTime()).endObject();
                        }
                    }
                    stringer.endArray();
                    stringer.endObject();
                }
                // Closes the "types" array that was opened before the loop.
                stringer.endArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            // Details follow the same shape as types. Each one nests a "pics" array of AccountPic
            // rows whose relativeId equals the detail's id.
            List<AccountDetail> details = LitePal.findAll(AccountDetail.class);
            if (!CollectionUtil.isEmpty(details)) {
                stringer.key("details").array();
                for (AccountDetail detail : details) {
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
                    // Runs one query per detail, keyed by the detail id as a string.
                    List<AccountPic> picList = LitePal.where("relativeId=?", detail.getId() + "").find(AccountPic.class);
                    if (!CollectionUtil.isEmpty(picList)) {
                        for (AccountPic pic : picList) {
                            stringer.object()
                                    .key("id").value(pic.getId())
                                    .key("baseObjId").value(pic.getBaseObjId())
                                    .key("relativeId").value(pic.getRelativeId())
                                    .key("filePath").value(pic.getFilePath())
                                    .key("createTime").value(pic.getCreateTime())
                                    .key("modifyTime").value(pic.getModifyTime()).endObject();
                        }
                    }
                    // Closes "pics" before the detail object. Reversing these two calls would make
                    // the stringer throw.
                    stringer.endArray();
                    stringer.endObject();
                }
                stringer.endArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Wallets and transfers have no nested arrays, so each object is closed inside its own
            // chain.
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

        try {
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
            // This must come last, after every section has closed its own array.
            stringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The finished text is wrapped as a JSON response body.
        return new JsonBody(stringer.toString());
    }

    /**
     * Serves a file from backupDir by name, typically a name earlier returned in the "fileName"
     * key.
     */
    public ResponseBody getBackupFile(String fileName) {
        // Only a plain file name inside the backup folder may be served
        String safeName = fileName == null ? null : new File(fileName).getName();
        File file = new File(backupDir + safeName);
        // Logs whether the file exists at error level on every request.
        Logger.e("file.exists()=" + file.exists());
        if (!file.exists()) {
            // The missing file is reported with the stripped name, not the name the client sent.
            throw new NotFoundException(safeName);
        }
        // The file is returned as the response body.
        return new FileBody(file);
    }
}
