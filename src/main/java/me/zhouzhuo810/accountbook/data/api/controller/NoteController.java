/*
 * Serves two HTTP actions for the account book. changeMac first zips the default compress
 * directory into a timestamp-named archive under the backup image folder. It then writes one JSON
 * document that holds the archive's name and zip result, followed by every account type with its
 * signs, every detail with its pictures, every wallet and every transfer, all read through
 * LitePal. getBackupFile later returns a single file from that same folder by name, so a client
 * usually calls changeMac first to learn the fileName and then fetches it. Both methods are
 * reached through the generated handlers in NoteControllerAdapter.
 */
package me.zhouzhuo810.accountbook.data.api.controller;

import android.os.Environment;

import com.orhanobut.logger.Logger;
import com.yanzhenjie.andserver.error.NotFoundException;
import com.yanzhenjie.andserver.framework.body.FileBody;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.error.ParamValidateException;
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

public class NoteController {

    /**
     * Absolute backup folder path, ending with a separator so that a bare file name can be
     * appended directly; both methods build their paths from it.
     */
    private final String SD_PATH_BACKUP_PIC = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AccountBook" + File.separator + "backup" + File.separator + "img" + File.separator;

    /**
     * Builds the whole response in one JSONStringer, opened here and closed at the end, and writes
     * each section independently. Each section has its own catch block, so a JSONException in one
     * section is only printed and the method still goes on to the later sections.
     */
    public ResponseBody changeMac() {
        JSONStringer jsonBack = new JSONStringer();
        try {
            jsonBack = jsonBack.object();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        File dir = new File(SD_PATH_BACKUP_PIC);
        // The archive is written into this folder, so it must exist before zipping; mkdirs also
        // creates the missing parent folders.
        if(!dir.exists()){
            dir.mkdirs();
        }
        // The archive name is generated here and reused both as part of the output path and as the
        // fileName value below, which a client passes to getBackupFile.
        String backName = ZipUtils.createFileName() + ".zip";
        String backPath = SD_PATH_BACKUP_PIC + backName;
        try {
            // An IOException here skips the zipOk key entirely, but fileName is still written in
            // its own try block below.
            boolean zipOk = ZipUtils.zipFile(FileKit.getDefaultFileCompressDirectory(), new File(backPath));
            jsonBack.key("zipOk").value(zipOk);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonBack.key("fileName").value(backName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<AccountType> types = LitePal.findAll(AccountType.class);
        try {
            // A table with no rows produces no "types" key at all rather than an empty array; the
            // details, wallets and transfers sections follow the same rule.
            if(!CollectionUtil.isEmpty(types)){
                JSONStringer typesArr = jsonBack.key("types").array();
                for (AccountType type : types) {
                    // Each type object stays open after its fields while a nested "signs" array is
                    // written into it.
                    typesArr = typesArr.object()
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
                    // LitePal where arguments are strings, so the numeric id is turned into text
                    // to match the typeId column.
                    List<AccountSign> signs = LitePal.where("typeId=?",type.getId()+"").find(AccountSign.class);
                    if(!CollectionUtil.isEmpty(signs)){
                        for (AccountSign sign : signs) {
                            typesArr = typesArr.object()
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
                    // The closing order matters: the signs array must be closed before the type
                    // object that contains it, or JSONStringer throws for mismatched nesting.
                    typesArr = typesArr.endArray();
                    typesArr = typesArr.endObject();
                }
                // Closes the "types" array; the stringer returns to the top-level object, so the
                // next key can be added.
                typesArr.endArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<AccountDetail> details = LitePal.findAll(AccountDetail.class);
        try {
            if(!CollectionUtil.isEmpty(details)){
                // Same pattern as types: each detail object holds a nested "pics" array of its
                // pictures.
                JSONStringer detailsArr = jsonBack.key("details").array();
                for (AccountDetail detail : details) {
                    detailsArr = detailsArr.object()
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
                    // Pictures are linked to a detail through relativeId, which holds the detail's
                    // id as text.
                    List<AccountPic> pics = LitePal.where("relativeId=?",detail.getId()+"").find(AccountPic.class);
                    if(!CollectionUtil.isEmpty(pics)){
                        for (AccountPic pic : pics) {
                            detailsArr = detailsArr.object()
                                    .key("id").value(pic.getId())
                                    .key("baseObjId").value(pic.getBaseObjId())
                                    .key("relativeId").value(pic.getRelativeId())
                                    .key("filePath").value(pic.getFilePath())
                                    .key("createTime").value(pic.getCreateTime())
                                    .key("modifyTime").value(pic.getModifyTime())
                                    .endObject();
                        }
                    }
                    // Ends the pics array before the detail object, mirroring the signs nesting
                    // above.
                    detailsArr = detailsArr.endArray();
                    detailsArr = detailsArr.endObject();
                }
                detailsArr.endArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            List<AccountWallet> wallets = LitePal.findAll(AccountWallet.class);
            if(!CollectionUtil.isEmpty(wallets)){
                // Wallets have no nested array, so each object is closed right after its fields.
                JSONStringer walletsArr = jsonBack.key("wallets").array();
                for (AccountWallet wallet : wallets) {
                    walletsArr = walletsArr.object()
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
                walletsArr.endArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            List<AccountTransfer> transfers = LitePal.findAll(AccountTransfer.class);
            if(!CollectionUtil.isEmpty(transfers)){
                // Transfers are flat objects too; each one names both wallets by id and by name.
                JSONStringer transfersArr = jsonBack.key("transfers").array();
                for (AccountTransfer transfer : transfers) {
                    transfersArr = transfersArr.object()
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
                transfersArr.endArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Closes the top-level object; only after this does toString give a complete JSON
            // document.
            jsonBack = jsonBack.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonBody(jsonBack.toString());
    }

    /**
     * Resolves fileName against the backup folder, rejects any path that resolves outside it, and
     * returns the file as the response body.
     */
    public ResponseBody getBackupFile(String fileName) {
        File backupFile = new File(SD_PATH_BACKUP_PIC + fileName);
        try {
            // The trailing separator stops a sibling folder whose name merely starts with "img"
            // from passing the prefix test. Example: fileName "../x.zip" resolves to the parent
            // backup folder, does not start with basePath, and is rejected.
            String basePath = new File(SD_PATH_BACKUP_PIC).getCanonicalPath() + File.separator;
            if (!backupFile.getCanonicalPath().startsWith(basePath)) {
                throw new ParamValidateException(new IllegalArgumentException("fileName"));
            }
        } catch (IOException e) {
            // Failing to resolve a canonical path is reported as a parameter error too, so no file
            // is served.
            throw new ParamValidateException(e);
        }
        Logger.e("file.exists()="+backupFile.exists());
        if (!backupFile.exists()) {
            // A name that passes the folder check but names no existing file gives a not-found
            // error instead of an empty body.
            throw new NotFoundException(fileName);
        }
        return new FileBody(backupFile);
    }

}
