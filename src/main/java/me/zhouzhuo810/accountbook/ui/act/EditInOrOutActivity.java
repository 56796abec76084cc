/*
 * Edits one stored income or expense record. initData loads the record named by accountId into the
 * amount field, note, date, wallet and picture box, then loads the type grid for the record's
 * direction and the quick-note signs for the selected type. A custom keypad edits the amount as a
 * plain number or as a two-operand sum or difference with one '＋' or '-' operator. A text watcher
 * swaps the equal key for the finish key while an operator is present. The title's right button,
 * the note's done action and the finish key each resolve any pending operator before saveRecord
 * writes the fields back, replaces the picture rows and deletes removed picture files; wallet
 * choice, sign management and photos come back through onActivityResult.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;
import com.zxy.tiny.core.FileKit;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.zhouzhuo.zzimagebox.ZzImageBox;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.AppWidgetHelper;
import me.zhouzhuo810.accountbook.util.DrawableUtils;
import me.zhouzhuo810.accountbook.util.ImagePreviewUtils;
import me.zhouzhuo810.accountbook.util.MoneyFormatter;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.data.db.model.AccountPic;
import me.zhouzhuo810.accountbook.data.db.model.AccountSign;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.accountbook.adapter.AccountTypeAdapter;
import me.zhouzhuo810.accountbook.adapter.SignAdapter;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ConfirmDialog;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ListDialog;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.AppUtil;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.FileUtil;
import me.zhouzhuo810.magpiex.utils.ImagePicker;
import me.zhouzhuo810.magpiex.utils.KeyboardUtil;
import me.zhouzhuo810.magpiex.utils.PhotoUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

import org.litepal.LitePal;

/**
 * Screen state lives in plain fields: views looked up in findViews, the selected type and wallet
 * copied from the record or from user choices, and selectedTime. saveRecord reads all of them at
 * once, so each must be set before a save.
 */
public class EditInOrOutActivity extends BaseActivity {
    private TitleBar titleBar;
    private RadioGroup typeRadioGroup;
    private RelativeLayout iconLayout;
    private ImageView iconView;

    private TextView typeText;

    private EditText moneyEdit;
    private TextView moneyZeroHint;

    private RecyclerView typeRecycler;
    private RecyclerView signRecycler;

    private LinearLayout dateLayout;
    private TextView dateText;

    /**
     * Epoch milliseconds of the record's target time. It is set from the record in initData and
     * from the date picker, and it is saved both as a full timestamp and as a date-only string.
     */
    private long selectedTime;
    private TimePickerView datePicker;

    /**
     * Read from the intent only to choose the first radio button and type list. After that, the
     * checked radio button, not this field, decides the direction that is saved.
     */
    private boolean isIn;

    private LinearLayout walletLayout;
    private TextView walletText;

    private ZzImageBox picBox;
    // Pictures taken out of the box; their files are deleted only when the record is saved.
    private final List<String> removedPics = new ArrayList<>();
    private ImagePicker imagePicker;

    private LinearLayout keyboardLayout;

    private TextView tvSeven;
    private TextView tvEight;
    private TextView tvNine;
    private RelativeLayout clearButton;
    private TextView tvFour;
    private TextView tvFive;
    private TextView tvSix;
    private RelativeLayout addButton;
    private TextView tvOne;
    private TextView tvTwo;
    private TextView tvThree;
    private RelativeLayout minusButton;
    private TextView tvOut;
    private TextView tvIn;
    private TextView tvZero;
    private TextView tvPoint;
    private RelativeLayout finishLayout;
    private TextView tvEqual;
    private TextView tvFinish;

    private AccountTypeAdapter typeAdapter;
    private SignAdapter signAdapter;

    private ImageView signManageIcon;
    private AppCompatEditText noteEdit;
    private ImageView clearNoteIcon;

    /**
     * Id of the record being edited. It is also the relativeId that links picture rows to the
     * record, so the same value is used when reading pictures and when replacing them.
     */
    private long accountId;

    /**
     * Id of the selected type, kept together with the copies of its icon, name and color below. A
     * type click or a type loader refreshes all four together, and they are copied into the record
     * on save.
     */
    private long typeId;
    private String typeMipmapId;
    private String typeName;
    private String typeColor;

    /**
     * Wallet data copied into the record on save. It starts from the record and is replaced when
     * the wallet chooser returns with request code 51.
     */
    private long walletId;
    private String walletName;
    private String walletIconName;
    private String walletIconColor;

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void initData() {
        // The theme is applied before any data is loaded, so the title bar and root background
        // match night mode from the start.
        applyThemeStatus();
        // accountId selects the record being edited. If no record matches, the screen says so and
        // closes.
        accountId = getIntent().getLongExtra("accountId", 0);
        // The intent's typeId is the preferred selection when the type list loads. It is 0 when
        // absent, and then the loader falls back to the first type in the list.
        typeId = getIntent().getLongExtra("typeId", 0);
        isIn = getIntent().getBooleanExtra("isIn", false);

        // A preference can hide the picture box and defaults to showing it. Stored pictures are
        // still loaded into the box below, and saveRecord rewrites the picture rows from the box's
        // contents in either case.
        picBox.setVisibility(SpUtil.getBoolean("sp_key_of_enable_pic", true) ? View.VISIBLE : View.GONE);
        AccountDetail accountDetail = LitePal.find(AccountDetail.class, accountId);
        if (accountDetail != null) {
            // The stored amount is shown through MoneyFormatter, the same formatter the keypad
            // results use. The zero hint is hidden because the field now has text.
            String balance = MoneyFormatter.format(accountDetail.getMoney());
            moneyEdit.setText(balance);
            moneyZeroHint.setVisibility(View.GONE);

            noteEdit.setText(accountDetail.getNote());
            selectedTime = accountDetail.getTargetTime();
            dateText.setText(DateUtil.formatDateTime(new Date(selectedTime)));
            // The wallet copies come from the record so that a save without opening the chooser
            // keeps the same wallet.
            walletId = accountDetail.getWalletId();
            walletIconColor = accountDetail.getWalletIconColor();
            walletIconName = accountDetail.getWalletIconName();
            walletName = accountDetail.getWalletName();
            walletText.setText(walletName);
        } else {
            ToastUtil.showToast("该记录不存在或已被删除");
            closeAct();
        }

        // Picture rows are matched on relativeId passed as a string. Null rows and null paths are
        // skipped, so the box only receives real paths.
        List<AccountPic> dbPics = LitePal.where("relativeId = ?", accountId + "").find(AccountPic.class);
        if (!CollectionUtil.isEmpty(dbPics)) {
            for (AccountPic accountPic : dbPics) {
                if (accountPic != null && accountPic.getFilePath() != null) {
                    picBox.addImage(accountPic.getFilePath());
                }
            }
        }


        // Sets both the radio group and the keypad's in/out pills to the record's direction. The
        // pills are styled by hand here and again in the radio listener.
        if (isIn) {
            typeRadioGroup.check(R.id.rb_in);
            tvOut.setBackgroundResource(R.drawable.rb_number_shape_normal);
            tvIn.setBackgroundResource(R.drawable.rb_number_shape_press);
        } else {
            typeRadioGroup.check(R.id.rb_out);
            tvIn.setBackgroundResource(R.drawable.rb_number_shape_normal);
            tvOut.setBackgroundResource(R.drawable.rb_number_shape_press);
        }

        // Types show in a five-column grid and signs in a horizontal row. Both adapters start
        // empty and are filled by the loaders.
        typeRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        typeAdapter = new AccountTypeAdapter(this, null);
        typeRecycler.setAdapter(typeAdapter);

        signAdapter = new SignAdapter(this, null);
        signRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        signRecycler.setAdapter(signAdapter);

        // Loading the types also selects one and loads its signs, so this call must come after
        // both adapters exist.
        if (isIn) {
            loadIncomeTypes();
        } else {
            loadExpenseTypes();
        }
    }

    /**
     * Picks light or night styling from the night-mode preference. Day mode paints the title bar
     * and root view white; night mode goes through applyNightTitleBar.
     */
    private void applyThemeStatus() {
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTitleBar();
        } else {
            StatusBarHelper.setStatusBarMode(this, true);
            titleBar.setBackgroundResource(R.color.colorWhite);

            View rootView = findViewById(R.id.ll_root);
            rootView.setBackgroundResource(R.color.colorWhite);
        }
    }

    /**
     * Night styling: a transparent title bar over a dark translucent root background.
     */
    private void applyNightTitleBar() {
        StatusBarHelper.setStatusBarMode(this, true);
        titleBar.setBackgroundResource(R.color.colorTransparent);

        View rootView = findViewById(R.id.ll_root);
        rootView.setBackgroundResource(R.color.colorBlack20);
    }

    @Override
    public int getLayoutId() {
        // Light status-bar styling is requested only outside night mode, and it is set before the
        // layout id is returned for inflation.
        boolean isNeedSetLightStatusBar = !SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        UiUtil.setLightStatusBar(this, isNeedSetLightStatusBar);
        return R.layout.activity_add_in_or_out;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        findViews();
    }

    /**
     * Looks up every view once. The two radio buttons and the choose-date label stay local because
     * nothing else needs them.
     */
    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        typeRadioGroup = (RadioGroup) findViewById(R.id.rg_type);
        RadioButton rbOut = (RadioButton) findViewById(R.id.rb_out);
        RadioButton rbIn = (RadioButton) findViewById(R.id.rb_in);
        iconLayout = (RelativeLayout) findViewById(R.id.rl_icon);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        typeText = (TextView) findViewById(R.id.tv_type);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        moneyZeroHint = (TextView) findViewById(R.id.tv_money_zero);
        typeRecycler = (RecyclerView) findViewById(R.id.rv_type);
        picBox = (ZzImageBox) findViewById(R.id.zib_pic);
        dateLayout = (LinearLayout) findViewById(R.id.rl_choose_date);
        TextView tvChooseDate = (TextView) findViewById(R.id.tv_choose_date);
        dateText = (TextView) findViewById(R.id.tv_date);
        walletLayout = (LinearLayout) findViewById(R.id.rl_choose_wallet_type);
        walletText = (TextView) findViewById(R.id.tv_wallet_type);
        signRecycler = (RecyclerView) findViewById(R.id.rv_sign);
        signManageIcon = (ImageView) findViewById(R.id.iv_sign_manage);
        noteEdit = (AppCompatEditText) findViewById(R.id.et_note);
        clearNoteIcon = (ImageView) findViewById(R.id.iv_clear);
        keyboardLayout = (LinearLayout) findViewById(R.id.ll_keyboard);
        tvSeven = (TextView) findViewById(R.id.tv_seven);
        tvEight = (TextView) findViewById(R.id.tv_eight);
        tvNine = (TextView) findViewById(R.id.tv_nine);
        clearButton = (RelativeLayout) findViewById(R.id.tv_clear);
        tvFour = (TextView) findViewById(R.id.tv_four);
        tvFive = (TextView) findViewById(R.id.tv_five);
        tvSix = (TextView) findViewById(R.id.tv_six);
        addButton = (RelativeLayout) findViewById(R.id.tv_add);
        tvOne = (TextView) findViewById(R.id.tv_one);
        tvTwo = (TextView) findViewById(R.id.tv_two);
        tvThree = (TextView) findViewById(R.id.tv_three);
        minusButton = (RelativeLayout) findViewById(R.id.tv_dec);
        tvOut = (TextView) findViewById(R.id.tv_out);
        tvIn = (TextView) findViewById(R.id.tv_in);
        tvZero = (TextView) findViewById(R.id.tv_zero);
        tvPoint = (TextView) findViewById(R.id.tv_point);
        finishLayout = (RelativeLayout) findViewById(R.id.rl_finish);
        tvEqual = (TextView) findViewById(R.id.tv_equal);
        tvFinish = (TextView) findViewById(R.id.tv_finish);
    }

    @Override
    public void initEvent() {
        // The left button closes without saving. The right button first resolves a pending
        // operator the same way the finish key does, then saves.
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView titleText) {

            }

            @Override
            public void onLeftClick(ImageView leftImg, MarkView leftMark, TextView leftText) {
                closeAct();
            }

            @Override
            public void onRightClick(ImageView rightImg, MarkView rightMark, TextView rightText) {
                String moneyStr = moneyEdit.getText().toString().trim();
                // A visible equal key is the signal that the text holds an operator. Examples:
                // '12＋3.5' becomes 15.5 formatted, '12＋' drops the operator to give '12', and
                // '5-8' gives '0' because results at or below zero are clamped.
                if (tvEqual.getVisibility() == View.VISIBLE) {
                    if (moneyStr.contains("＋")) {
                        if (!moneyStr.endsWith("＋")) {
                            // Splitting on the operator gives the two operands, for example
                            // '12＋3.5' gives '12' and '3.5'. Text that ends with the operator
                            // takes the other branch and never reaches this split.
                            String[] split = moneyStr.split("＋");
                            String first = split[0];
                            String sec = split[1];
                            float firstV = MoneyFormatter.parse(first);
                            float secV = MoneyFormatter.parse(sec);
                            moneyEdit.setText(MoneyFormatter.format(firstV + secV));
                        } else {
                            moneyEdit.setText(moneyStr.substring(0, moneyStr.length() - 1));
                        }
                    } else if (moneyStr.contains("-")) {
                        if (!moneyStr.endsWith("-")) {
                            String[] split = moneyStr.split("-");
                            String first = split[0];
                            String sec = split[1];
                            float firstV = MoneyFormatter.parse(first);
                            float secV = MoneyFormatter.parse(sec);
                            float result = firstV - secV;
                            if (result > 0) {
                                moneyEdit.setText(MoneyFormatter.format(result));
                            } else {
                                moneyEdit.setText("0");
                            }
                        } else {
                            moneyEdit.setText(moneyStr.substring(0, moneyStr.length() - 1));
                        }
                    }
                }
                saveRecord();
            }
        });

        // Add opens the camera/album chooser, delete asks for confirmation first, and a tap
        // previews every image in the box starting at the tapped index.
        picBox.setOnImageClickListener(new ZzImageBox.OnImageClickListener() {
            @Override
            public void onAddClick() {
                showPhotoChooser();
            }

            @Override
            public void onDeleteClick(ImageView imageView, int i, String s, @Nullable Bundle bundle) {
                confirmDeletePic(i, s);
            }

            @Override
            public void onImageClick(int i, String s, ImageView imageView, @Nullable Bundle bundle) {
                // The preview helper takes an ArrayList, so the box's list is cast to one.
                ArrayList<String> images = (ArrayList<String>) picBox.getAllImages();
                ImagePreviewUtils.preview(EditInOrOutActivity.this, imageView, images, i, R.mipmap.image);
            }
        });
        if (typeAdapter != null) {
            // A type click clears every selection, marks the clicked item and redraws the grid. It
            // then copies the item into the header and the type fields; the bounds checks guard
            // against a stale position.
            typeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    List<AccountType> data = typeAdapter.getData();
                    if (data != null) {
                        for (AccountType item : data) {
                            item.setSelected(false);
                        }
                        if (position >= 0 && position < data.size()) {
                            data.get(position).setSelected(true);
                        }
                        typeAdapter.notifyDataSetChanged();
                        if (position >= 0 && position < data.size()) {
                            typeText.setText(data.get(position).getTypeName());
                            iconView.setImageResource(DrawableUtils.getMipmapResId(AppUtil.getContext(), data.get(position).getMipmapId()));
                            // mutate gives this view its own drawable state, so tinting the circle
                            // does not change other views that share the same background resource.
                            GradientDrawable iconDrawable = (GradientDrawable) iconLayout.getBackground().mutate();
                            iconDrawable.setColor(Color.parseColor(data.get(position).getTypeColor()));
                            typeId = data.get(position).getId();
                            typeMipmapId = data.get(position).getMipmapId();
                            typeName = data.get(position).getTypeName();
                            typeColor = data.get(position).getTypeColor();
                            // Signs belong to a type, so the sign row is reloaded for the new
                            // typeId.
                            loadSigns();
                        }
                    }
                }
            });
        }
        if (signAdapter != null) {
            signAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    List<AccountSign> data = signAdapter.getData();
                    if (data != null) {
                        if (position >= 0 && position < data.size()) {
                            AccountSign sign = data.get(position);
                            // Each sign's words are added to the end of the note with a trailing
                            // space, so several signs stay separated.
                            noteEdit.append(sign.getWords() + " ");
                        }
                    }
                }
            });
        }
        // Touching the amount shows the in-app keypad instead of the system keyboard. Focus moves
        // from the note to the amount, the cursor goes to the end and the soft input is hidden.
        // Returning true consumes the touch so the EditText does not open the keyboard itself.
        moneyEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardLayout.setVisibility(View.VISIBLE);
                //隐藏软键盘
                noteEdit.clearFocus();
                moneyEdit.requestFocus();
                moneyEdit.setSelection(moneyEdit.getText().length());
                KeyboardUtil.hideSoftInputByView(v);
                return true;
            }
        });
        // Focusing or clicking the note hides the keypad so the system keyboard has room.
        noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardLayout.setVisibility(View.GONE);
                }
            }
        });
        noteEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardLayout.setVisibility(View.GONE);
            }
        });
        clearNoteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteEdit.setText("");
            }
        });
        // The clear icon shows only while the note has text; INVISIBLE keeps its space in the
        // layout.
        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearNoteIcon.setVisibility(View.VISIBLE);
                } else {
                    clearNoteIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // Zero is ignored on an empty field, so the amount cannot start with a typed zero. Every
        // digit key checks canAppendInput against the text as it would be after the key is
        // pressed.
        tvZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString();
                if (moneyStr.length() > 0) {
                    if (canAppendInput(moneyStr + "0")) {
                        moneyEdit.append("0");
                        moneyEdit.setSelection(moneyEdit.getText().length());
                    }
                }
            }
        });
        // Example: with '123.45' showing, pressing 1 tests '123.451', which has three decimals, so
        // nothing is appended.
        tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString();
                if (canAppendInput(moneyStr + "1")) {
                    moneyEdit.append("1");
                    moneyEdit.setSelection(moneyEdit.getText().length());
                }
            }
        });
        tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString();
                if (canAppendInput(moneyStr + "2")) {
                    moneyEdit.append("2");
                    moneyEdit.setSelection(moneyEdit.getText().length());
                }
            }
        });
        tvThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString();
                if (canAppendInput(moneyStr + "3")) {
                    moneyEdit.append("3");
                    moneyEdit.setSelection(moneyEdit.getText().length());
                }
            }
        });
        tvFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString();
                if (canAppendInput(moneyStr + "4")) {
                    moneyEdit.append("4");
                    moneyEdit.setSelection(moneyEdit.getText().length());
                }
            }
        });
        tvFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString();
                if (canAppendInput(moneyStr + "5")) {
                    moneyEdit.append("5");
                    moneyEdit.setSelection(moneyEdit.getText().length());
                }
            }
        });
        tvSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString();
                if (canAppendInput(moneyStr + "6")) {
                    moneyEdit.append("6");
                }
            }
        });
        tvSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString();
                if (canAppendInput(moneyStr + "7")) {
                    moneyEdit.append("7");
                    moneyEdit.setSelection(moneyEdit.getText().length());
                }
            }
        });
        tvEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString();
                if (canAppendInput(moneyStr + "8")) {
                    moneyEdit.append("8");
                    moneyEdit.setSelection(moneyEdit.getText().length());
                }
            }
        });
        tvNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString();
                if (canAppendInput(moneyStr + "9")) {
                    moneyEdit.append("9");
                    moneyEdit.setSelection(moneyEdit.getText().length());
                }
            }
        });
        // The point key allows one decimal point per operand and none directly after an operator.
        // Example: '3.5＋2' accepts a point and becomes '3.5＋2.', while '3.5＋' and '3.5＋2.1' do
        // not.
        tvPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString();
                if (moneyStr.contains("＋")) {
                    if (!moneyStr.endsWith("＋") && !moneyStr.split("＋")[1].contains(".")) {
                        moneyEdit.append(".");
                        moneyEdit.setSelection(moneyEdit.getText().length());
                    }
                } else if (moneyStr.contains("-")) {
                    if (!moneyStr.endsWith("-") && !moneyStr.split("-")[1].contains(".")) {
                        moneyEdit.append(".");
                        moneyEdit.setSelection(moneyEdit.getText().length());
                    }
                } else {
                    if (!moneyStr.contains(".")) {
                        moneyEdit.append(".");
                        moneyEdit.setSelection(moneyEdit.getText().length());
                    }
                }
            }
        });
        // Opens the sign manager for the selected type with request code 68. onActivityResult
        // reloads the sign row when it returns OK.
        signManageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditInOrOutActivity.this, SignManageActivity.class);
                intent.putExtra("typeId", typeId);
                intent.putExtra("typeName", typeName);
                startActWithIntentForResult(intent, 68);
            }
        });
        // Plus chains operations. With a complete expression it evaluates it and appends '＋':
        // '3＋4' becomes '7＋', and '3-4' becomes '0＋' because results at or below zero are clamped.
        // With only a trailing operator nothing changes. With a plain number, '＋' is appended,
        // since the split leaves a single part and canAppendInput passes.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString().trim();
                if (moneyStr.length() == 0) {
                    return;
                }
                if (moneyStr.contains("＋")) {
                    if (!moneyStr.endsWith("＋")) {
                        String[] split = moneyStr.split("＋");
                        String first = split[0];
                        String sec = split[1];
                        float firstV = MoneyFormatter.parse(first);
                        float secV = MoneyFormatter.parse(sec);
                        moneyEdit.setText(new StringBuilder().append(MoneyFormatter.format(firstV + secV)).append("＋").toString());
                    }
                } else if (moneyStr.contains("-")) {
                    if (!moneyStr.endsWith("-")) {
                        String[] split = moneyStr.split("-");
                        String first = split[0];
                        String sec = split[1];
                        float firstV = MoneyFormatter.parse(first);
                        float secV = MoneyFormatter.parse(sec);
                        float result = firstV - secV;
                        if (result > 0) {
                            moneyEdit.setText(new StringBuilder().append(MoneyFormatter.format(result)).append("＋").toString());
                        } else {
                            moneyEdit.setText("0＋");
                        }
                    }
                } else {
                    if (canAppendInput(moneyStr + "＋")) {
                        moneyEdit.append("＋");
                    }
                }
                moneyEdit.setSelection(moneyEdit.getText().length());
            }
        });
        // Minus mirrors plus with '-' as the new operator. For example, '10＋2' becomes '12-' and
        // '2-5' becomes '0-'.
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString().trim();
                if (moneyStr.length() == 0) {
                    return;
                }

                if (moneyStr.contains("＋")) {
                    if (!moneyStr.endsWith("＋")) {
                        String[] split = moneyStr.split("＋");
                        String first = split[0];
                        String sec = split[1];
                        float firstV = MoneyFormatter.parse(first);
                        float secV = MoneyFormatter.parse(sec);
                        moneyEdit.setText(new StringBuilder().append(MoneyFormatter.format(firstV + secV)).append("-").toString());
                    }
                } else if (moneyStr.contains("-")) {
                    if (!moneyStr.endsWith("-")) {
                        String[] split = moneyStr.split("-");
                        String first = split[0];
                        String sec = split[1];
                        float firstV = MoneyFormatter.parse(first);
                        float secV = MoneyFormatter.parse(sec);
                        float result = firstV - secV;
                        if (result > 0) {
                            moneyEdit.setText(new StringBuilder().append(MoneyFormatter.format(result)).append("-").toString());
                        } else {
                            moneyEdit.setText("0-");
                        }
                    }
                } else {
                    if (canAppendInput(moneyStr + "-")) {
                        moneyEdit.append("-");
                    }
                }
                moneyEdit.setSelection(moneyEdit.getText().length());
            }
        });
        // Backspace removes the last character of the trimmed text, whether it is a digit, a point
        // or an operator.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString().trim();
                if (moneyStr.length() > 0) {
                    moneyEdit.setText(moneyStr.substring(0, moneyStr.length() - 1));
                    moneyEdit.setSelection(moneyEdit.getText().length());
                }
            }
        });

        // Done on the note keyboard, or a released Enter key, resolves any pending operator like
        // the title's right button does and then saves. Returning true marks the action as
        // handled.
        noteEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                    String moneyStr = moneyEdit.getText().toString().trim();
                    if (tvEqual.getVisibility() == View.VISIBLE) {
                        if (moneyStr.contains("＋")) {
                            if (!moneyStr.endsWith("＋")) {
                                String[] split = moneyStr.split("＋");
                                String first = split[0];
                                String sec = split[1];
                                float firstV = MoneyFormatter.parse(first);
                                float secV = MoneyFormatter.parse(sec);
                                moneyEdit.setText(MoneyFormatter.format(firstV + secV));
                            } else {
                                moneyEdit.setText(moneyStr.substring(0, moneyStr.length() - 1));
                            }
                        } else if (moneyStr.contains("-")) {
                            if (!moneyStr.endsWith("-")) {
                                String[] split = moneyStr.split("-");
                                String first = split[0];
                                String sec = split[1];
                                float firstV = MoneyFormatter.parse(first);
                                float secV = MoneyFormatter.parse(sec);
                                float result = firstV - secV;
                                if (result > 0) {
                                    moneyEdit.setText(MoneyFormatter.format(result));
                                } else {
                                    moneyEdit.setText("0");
                                }
                            } else {
                                moneyEdit.setText(moneyStr.substring(0, moneyStr.length() - 1));
                            }
                        }
                    }
                    saveRecord();
                    return true;
                }
                return false;
            }
        });
        // Keeps the UI in step with the text. The zero hint shows only for an empty field, and the
        // equal key replaces the finish key whenever the text holds '＋' or '-'.
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.length() > 0) {
                    moneyZeroHint.setVisibility(View.GONE);
                } else {
                    moneyZeroHint.setVisibility(View.VISIBLE);
                }

                if (str.contains("＋") || str.contains("-")) {
                    tvEqual.setVisibility(View.VISIBLE);
                    tvFinish.setVisibility(View.GONE);
                } else {
                    tvEqual.setVisibility(View.GONE);
                    tvFinish.setVisibility(View.VISIBLE);
                }
            }
        });
        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWalletPicker();
            }
        });

        // The finish area first acts as the equal key. With an operator present it only evaluates
        // and leaves the result on screen for review, so a second press is needed to save.
        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyStr = moneyEdit.getText().toString().trim();
                if (tvEqual.getVisibility() == View.VISIBLE) {
                    if (moneyStr.contains("＋")) {
                        if (!moneyStr.endsWith("＋")) {
                            String[] split = moneyStr.split("＋");
                            String first = split[0];
                            String sec = split[1];
                            float firstV = MoneyFormatter.parse(first);
                            float secV = MoneyFormatter.parse(sec);
                            moneyEdit.setText(MoneyFormatter.format(firstV + secV));
                        } else {
                            moneyEdit.setText(moneyStr.substring(0, moneyStr.length() - 1));
                        }
                    } else if (moneyStr.contains("-")) {
                        if (!moneyStr.endsWith("-")) {
                            String[] split = moneyStr.split("-");
                            String first = split[0];
                            String sec = split[1];
                            float firstV = MoneyFormatter.parse(first);
                            float secV = MoneyFormatter.parse(sec);
                            float result = firstV - secV;
                            if (result > 0) {
                                moneyEdit.setText(MoneyFormatter.format(result));
                            } else {
                                moneyEdit.setText("0");
                            }
                        } else {
                            moneyEdit.setText(moneyStr.substring(0, moneyStr.length() - 1));
                        }
                    }
                    moneyEdit.setSelection(moneyEdit.getText().length());
                } else {
                    saveRecord();
                }
            }
        });
        // The keypad pills follow the radio state, and the type list is reloaded for the new
        // direction, which selects its first type when typeId is not in it.
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_in:
                        tvOut.setBackgroundResource(R.drawable.rb_number_shape_normal);
                        tvIn.setBackgroundResource(R.drawable.rb_number_shape_press);
                        loadIncomeTypes();
                        break;
                    case R.id.rb_out:
                        tvIn.setBackgroundResource(R.drawable.rb_number_shape_normal);
                        tvOut.setBackgroundResource(R.drawable.rb_number_shape_press);
                        loadExpenseTypes();
                        break;
                }
            }
        });
        // The keypad pills only check the matching radio button, so every direction change goes
        // through the radio listener.
        tvIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeRadioGroup.check(R.id.rb_in);
            }
        });
        tvOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeRadioGroup.check(R.id.rb_out);
            }
        });
    }

    /**
     * Index 0 is the camera and index 1 the album; each path asks for its permissions first.
     */
    private void showPhotoChooser() {
        String[] chooseArr = new String[]{"拍照", "相册"};
        showListDialog(chooseArr, true, new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                if (index == 0) {
                    requestCameraPermission();
                } else if (index == 1) {
                    requestAlbumPermission();
                }
            }
        });
    }

    /**
     * Album access needs MANAGE_EXTERNAL_STORAGE from the library request and a granted
     * WRITE_EXTERNAL_STORAGE check; if that check fails, the method returns without a message. The
     * picker is created once and reused, because onActivityResult passes the same instance to
     * PhotoUtil to read the result.
     */
    private void requestAlbumPermission() {
        XXPermissions.with(this).permission(Permission.MANAGE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    if (imagePicker == null) {
                        imagePicker = new ImagePicker(EditInOrOutActivity.this);
                    }
                    if (ContextCompat.checkSelfPermission(EditInOrOutActivity.this, Permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    if (!PhotoUtil.openAlbum(imagePicker)) {
                        ToastUtil.showToast("当前设备不支持选择图片~");
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                ToastUtil.showToast("拒绝此权限将无法使用相册选图功能");
                if (doNotAskAgain) {
                    XXPermissions.startPermissionActivity(EditInOrOutActivity.this, permissions);
                }
            }
        });
    }

    /**
     * Request code 51 identifies the wallet chooser's result in onActivityResult.
     */
    private void openWalletPicker() {
        startActForResult(ChooseWalletActivity.class, 51);
    }

    /**
     * Checks one operand. With a point, fewer than four characters may run from the point to the
     * end, which allows at most two decimals: '12.34' gives 5 - 2 = 3 and passes, while '12.345'
     * gives 4 and fails. Without a point, the operand must be shorter than 11 characters, so at
     * most 10 digits.
     */
    private boolean isValidNumber(String numStr) {
        if (numStr.contains(".")) {
            return numStr.length() - numStr.indexOf(".") < 4;
        }
        return numStr.length() < 11;
    }

    /**
     * Checks only the operand after an operator, or the whole text when there is no operator.
     * split drops trailing empty parts, so '12＋' yields one part and passes, which lets an
     * operator be appended; '12＋3.456' checks '3.456' and fails.
     */
    private boolean canAppendInput(String numStr) {
        if (TextUtils.isEmpty(numStr)) {
            return false;
        }
        if (numStr.contains("＋")) {
            String[] split = numStr.split("＋");
            if (split.length > 1) {
                return isValidNumber(split[1]);
            } else {
                return true;
            }
        } else if (numStr.contains("-")) {
            String[] split = numStr.split("-");
            if (split.length > 1) {
                return isValidNumber(split[1]);
            } else {
                return true;
            }
        } else {
            return isValidNumber(numStr);
        }
    }

    /**
     * Set while a save runs so the several save triggers cannot write twice. It is cleared when
     * the amount is empty or the record save fails, and it stays set after success because the
     * screen closes.
     */
    private boolean saving;

    /**
     * Writes the screen state into the stored record, taking isIn from the checked radio button.
     * The two branches run the same steps and differ only in that flag.
     */
    private void saveRecord() {
        int checkedId = typeRadioGroup.getCheckedRadioButtonId();
        if (saving) {
            return;
        }
        saving = true;
        switch (checkedId) {
            case R.id.rb_out: {
                // An empty amount aborts with a toast and puts the user back on the keypad, with
                // the amount focused and the cursor at the end.
                String moneyStr = moneyEdit.getText().toString();
                if (moneyStr.length() == 0) {
                    ToastUtil.showToast("请输入正确的金额");
                    KeyboardUtil.hideSoftInput(this);
                    keyboardLayout.setVisibility(View.VISIBLE);
                    noteEdit.clearFocus();
                    moneyEdit.requestFocus();
                    moneyEdit.setSelection(moneyEdit.getText().length());
                    saving = false;
                    return;
                }
                // The record is fetched again instead of being kept from initData. Every editable
                // field is then overwritten, including the copied type and wallet values.
                AccountDetail accountDetail = LitePal.find(AccountDetail.class, accountId);
                accountDetail.setModifyTime(System.currentTimeMillis());
                // The text is parsed as it stands; each caller evaluates a pending operator before
                // calling this method.
                accountDetail.setMoney(MoneyFormatter.parse(moneyStr));
                accountDetail.setTargetTime(selectedTime);
                // The target time is stored twice: as the full epoch value and as a date-only
                // string from DateUtil.formatDate.
                accountDetail.setTargetTimeDateStr(DateUtil.formatDate(new Date(selectedTime)));
                accountDetail.setTypeMipmapId(typeMipmapId);
                accountDetail.setTypeName(typeName);
                accountDetail.setTypeColor(typeColor);
                accountDetail.setIn(false);
                accountDetail.setNote(noteEdit.getText().toString().trim());
                accountDetail.setTypeId(typeId);
                accountDetail.setWalletId(walletId);
                accountDetail.setWalletIconName(walletIconName);
                accountDetail.setWalletIconColor(walletIconColor);
                accountDetail.setWalletName(walletName);

                // Pictures are replaced only after the record is saved. All rows for accountId are
                // deleted, then one row is inserted per path in the box, in box order, each
                // stamped with the current time.
                if (accountDetail.save()) {
                    LitePal.deleteAll(AccountPic.class, "relativeId = ?", accountId + "");

                    List<String> pics = picBox.getAllImages();
                    for (String pic : pics) {
                        AccountPic accountPic = new AccountPic();
                        accountPic.setFilePath(pic);
                        accountPic.setRelativeId(accountId);
                        accountPic.setCreateTime(System.currentTimeMillis());
                        accountPic.save();
                    }
                } else {
                    // On failure, saving is cleared so the user can retry, and the method stops
                    // before any removed picture file is deleted.
                    saving = false;
                    ToastUtil.showToast("保存失败~请检查手机存储空间是否充足");
                    return;
                }

            }
            break;
            // Income branch: the same steps as the expense branch, with isIn set to true.
            case R.id.rb_in: {
                String moneyStr = moneyEdit.getText().toString();
                if (moneyStr.length() == 0) {
                    ToastUtil.showToast("请输入正确的金额");
                    KeyboardUtil.hideSoftInput(this);
                    keyboardLayout.setVisibility(View.VISIBLE);
                    noteEdit.clearFocus();
                    moneyEdit.requestFocus();
                    moneyEdit.setSelection(moneyEdit.getText().length());
                    saving = false;
                    return;
                }
                AccountDetail accountDetail = LitePal.find(AccountDetail.class, accountId);
                accountDetail.setModifyTime(System.currentTimeMillis());
                accountDetail.setMoney(MoneyFormatter.parse(moneyStr));
                accountDetail.setTargetTime(selectedTime);
                accountDetail.setTargetTimeDateStr(DateUtil.formatDate(new Date(selectedTime)));
                accountDetail.setTypeMipmapId(typeMipmapId);
                accountDetail.setTypeName(typeName);
                accountDetail.setTypeColor(typeColor);
                accountDetail.setIn(true);
                accountDetail.setNote(noteEdit.getText().toString().trim());
                accountDetail.setTypeId(typeId);
                accountDetail.setWalletId(walletId);
                accountDetail.setWalletIconName(walletIconName);
                accountDetail.setWalletIconColor(walletIconColor);
                accountDetail.setWalletName(walletName);

                if (accountDetail.save()) {
                    LitePal.deleteAll(AccountPic.class, "relativeId = ?", accountId + "");

                    List<String> pics = picBox.getAllImages();
                    for (String pic : pics) {
                        AccountPic accountPic = new AccountPic();
                        accountPic.setFilePath(pic);
                        accountPic.setRelativeId(accountId);
                        accountPic.setCreateTime(System.currentTimeMillis());
                        accountPic.save();
                    }
                } else {
                    saving = false;
                    ToastUtil.showToast("保存失败~请检查手机存储空间是否充足");
                    return;
                }
            }
            break;
            default:
                return;
        }

        // Removed files are deleted only now, after the picture rows no longer point at them.
        // Widgets are then refreshed, and RESULT_OK tells the caller the record changed.
        for (String pic : removedPics) {
            FileUtil.deleteFile(pic);
        }
        AppWidgetHelper.updateAllWidgets();
        ToastUtil.showToast("保存成功~");
        setResult(RESULT_OK, null);
        closeAct();
    }

    /**
     * Asks before removing a picture from the box; the index and path come from the box's delete
     * callback.
     */
    private void confirmDeletePic(final int index, final String path) {
        showTwoBtnDialog("删除图片", "确定删除图片么？", true, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onCancel(TextView t) {

            }

            @Override
            public void onConfirm(TextView t) {
                // The file is kept until the record is saved, so leaving without saving keeps
                // the stored picture.
                picBox.removeImage(index);
                removedPics.add(path);
                ToastUtil.showToast("删除成功！");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            // Both the album and the camera lookups run for every result, and each is given the
            // request code, result code and data. An existing file is compressed with Tiny and the
            // compressed path is added to the box, or the original path if compression fails.
            final File albumFile = PhotoUtil.getAlbumImage(imagePicker, requestCode, resultCode, data);
            if (albumFile != null && albumFile.exists()) {
                Tiny.getInstance().source(albumFile).asFile().compress(new FileCallback() {
                    @Override
                    public void callback(boolean isSuccess, String outfile, Throwable t) {
                        if (isSuccess) {
                            picBox.addImage(outfile);
                        } else {
                            picBox.addImage(albumFile.getAbsolutePath());
                        }
                    }
                });
            }

            final File cameraFile = PhotoUtil.getCameraImage(requestCode, resultCode, data);
            if (cameraFile != null && cameraFile.exists()) {
                Tiny.getInstance().source(cameraFile).asFile().compress(new FileCallback() {
                    @Override
                    public void callback(boolean isSuccess, String outfile, Throwable t) {
                        if (isSuccess) {
                            picBox.addImage(outfile);
                        } else {
                            picBox.addImage(cameraFile.getAbsolutePath());
                        }
                    }
                });
            }

        // Only RESULT_OK returns are handled here. Code 68 comes from the sign manager and reloads
        // the signs; code 51 comes from the wallet chooser and carries the wallet id, name, icon
        // name and icon color extras.
        if (resultCode == RESULT_OK) {
            if (requestCode == 68) {
                loadSigns();
            } else if (requestCode == 51) {
                walletId = data.getLongExtra("walletId", 0);
                walletName = data.getStringExtra("walletName");
                walletIconName = data.getStringExtra("iconName");
                walletIconColor = data.getStringExtra("iconColor");
                walletText.setText(walletName);
            }
        }
    }

    /**
     * The picker is built once and then reused. Each call resets it to selectedTime before showing
     * it, so it opens on the value currently held.
     */
    private void showDatePicker() {
        if (datePicker == null) {
            Calendar selectedDate = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            startDate.set(2012, Calendar.FEBRUARY, 1);
            Calendar endDate = Calendar.getInstance();
            endDate.add(Calendar.YEAR, 3);
            // onTimeSelect runs from returnData in the custom OK button; it stores the chosen time
            // and shows it with date and time.
            TimePickerBuilder builder = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    selectedTime = date.getTime();
                    dateText.setText(DateUtil.formatDateTime(date));
                }
            });
            // The custom layout replaces the picker's own buttons: cancel only dismisses, while OK
            // commits through returnData and then dismisses.
            builder.setLayoutRes(R.layout.layout_add_hint, new CustomListener() {
                @Override
                public void customLayout(View v) {
                    UiUtil.scaleView(v);
                    ((TextView) v.findViewById(R.id.tv_title)).setText("请选择收支日期");
                    //取消
                    v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            datePicker.dismiss();
                        }
                    });
                    //提交按钮
                    v.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            datePicker.returnData();
                            datePicker.dismiss();
                        }
                    });
                }
            });
            // Year, month, day, hour and minute columns are shown, and the seconds column is
            // hidden.
            builder.setType(new boolean[]{true, true, true, true, true, false});
            builder.setContentTextSize(18);
            builder.setTitleSize(20);
            builder.setTitleText("Title");
            builder.setOutSideCancelable(true);
            builder.isCyclic(false);
            builder.setTitleColor(0xFF000000);
            builder.setDividerColor(getResources().getColor(R.color.colorAccent));
            builder.setTextColorCenter(getResources().getColor(R.color.colorAccent));
            builder.setTextColorOut(getResources().getColor(R.color.colorBlack60));
            builder.setSubmitColor(0xFF0000FF);
            builder.setCancelColor(0xFF0000FF);
            builder.setTitleBgColor(0xFF666666);
            builder.setBgColor(0xFFFFFFFF);
            builder.setDate(selectedDate);
            // Picks are limited to the range from startDate, a fixed day set in code, to three
            // years after today.
            builder.setRangDate(startDate, endDate);
            builder.setLabel("年", "月", "日", "时", "分", "秒");
            builder.isCenterLabel(false);
            builder.isDialog(false);
            datePicker = builder.build();
        }
        // The system keyboard is hidden first so it does not cover the picker.
        KeyboardUtil.hideSoftInput(this);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedTime);
        datePicker.setDate(calendar);
        datePicker.show();
    }


    /**
     * Loads enabled income types, and the record's own type even if it was turned off since,
     * ordered by sortIndex and then newest createTime first. Only the item whose id equals typeId
     * is marked selected and copied into the type fields. If no item matches, as after a
     * direction change, the first item is taken.
     */
    private void loadIncomeTypes() {
        List<AccountType> accountTypeList = LitePal.where("(enable = ? OR id = ?) AND isIn = ?", "1", typeId + "", "1")
                .order("sortIndex, createTime desc")
                .find(AccountType.class);
        if (!CollectionUtil.isEmpty(accountTypeList)) {
            if (!hasType(accountTypeList, typeId)) {
                typeId = accountTypeList.get(0).getId();
            }
            for (AccountType item : accountTypeList) {
                if (item.getId() == typeId) {
                    item.setSelected(true);
                    typeText.setText(item.getTypeName());
                    iconView.setImageResource(DrawableUtils.getMipmapResId(AppUtil.getContext(), item.getMipmapId()));
                    GradientDrawable iconDrawable = (GradientDrawable) iconLayout.getBackground().mutate();
                    iconDrawable.setColor(Color.parseColor(item.getTypeColor()));
                    typeId = item.getId();
                    typeMipmapId = item.getMipmapId();
                    typeName = item.getTypeName();
                    typeColor = item.getTypeColor();
                }
            }
        }
        // setData runs even for an empty result, which clears the grid, and loadSigns then uses
        // whatever typeId is current.
        typeAdapter.setData(accountTypeList);
        loadSigns();
    }

    /**
     * Expense counterpart of loadIncomeTypes: it queries isIn = 0 with the same fallback and
     * selection rules. For example, if typeId names an income type after a switch to expense,
     * hasType fails and the first expense type becomes typeId.
     */
    private void loadExpenseTypes() {
        List<AccountType> accountTypeList = LitePal.where("(enable = ? OR id = ?) AND isIn = ?", "1", typeId + "", "0")
                .order("sortIndex, createTime desc")
                .find(AccountType.class);
        if (!CollectionUtil.isEmpty(accountTypeList)) {
            if (!hasType(accountTypeList, typeId)) {
                typeId = accountTypeList.get(0).getId();
            }
            for (AccountType item : accountTypeList) {
                if (item.getId() == typeId) {
                    item.setSelected(true);
                    typeText.setText(item.getTypeName());
                    iconView.setImageResource(DrawableUtils.getMipmapResId(AppUtil.getContext(), item.getMipmapId()));
                    GradientDrawable iconDrawable = (GradientDrawable) iconLayout.getBackground().mutate();
                    iconDrawable.setColor(Color.parseColor(item.getTypeColor()));
                    typeId = item.getId();
                    typeMipmapId = item.getMipmapId();
                    typeName = item.getTypeName();
                    typeColor = item.getTypeColor();
                }
            }
        }
        typeAdapter.setData(accountTypeList);
        loadSigns();
    }

    /**
     * Linear search by id; an empty list returns false.
     */
    private static boolean hasType(List<AccountType> types, long id) {
        for (AccountType type : types) {
            if (type.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows only enabled signs of the current typeId, ordered by sortIndex and then newest
     * createTime first. It is called after each type change and when the sign manager returns.
     */
    private void loadSigns() {
        List<AccountSign> accountSigns = LitePal.where("enable = ? AND typeId = ?", "1", typeId + "")
                .order("sortIndex, createTime desc")
                .find(AccountSign.class);
        signAdapter.setData(accountSigns);
    }

    /**
     * Registers a soft-input listener each time the screen resumes, and onPause removes it. When
     * the reported keyboard height drops below 200, the in-app keypad returns with focus on the
     * amount. Exceptions from the helper are ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            KeyboardUtil.registerSoftInputChangedListener(this, new KeyboardUtil.OnSoftInputChangedListener() {
                @Override
                public void onSoftInputChanged(int keyboardHeight) {
                    if (keyboardHeight < 200) {
                        keyboardLayout.setVisibility(View.VISIBLE);
                        //隐藏软键盘
                        noteEdit.clearFocus();
                        moneyEdit.requestFocus();
                        moneyEdit.setSelection(moneyEdit.getText().length());
                        KeyboardUtil.hideSoftInputByView(noteEdit);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides the keyboard and unregisters the listener added in onResume, so it does not outlive
     * the visible screen. Each step is wrapped separately so that one failure does not skip the
     * other.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            KeyboardUtil.hideSoftInput(this);
        } catch (Exception ignored) {
        }
        try {
            KeyboardUtil.unregisterSoftInputChangedListener(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * The camera needs MANAGE_EXTERNAL_STORAGE and CAMERA from the library request. CAMERA and
     * WRITE_EXTERNAL_STORAGE are then checked again, and the method returns silently if either is
     * missing.
     */
    private void requestCameraPermission() {
        XXPermissions.with(this)
                .permission(new String[]{Permission.MANAGE_EXTERNAL_STORAGE, Permission.CAMERA})
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            // The capture target is Tiny's default compress directory; it is
                            // passed to PhotoUtil.openCamera together with the app's file provider
                            // authority.
                            File file = FileKit.getDefaultFileCompressDirectory();
                            if (ContextCompat.checkSelfPermission(EditInOrOutActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            if (ContextCompat.checkSelfPermission(EditInOrOutActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            PhotoUtil.openCamera(EditInOrOutActivity.this, file, "me.zhouzhuo810.accountbook.fileprovider");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        ToastUtil.showToast("拒绝此权限将无法使用拍照功能");
                        if (doNotAskAgain) {
                            XXPermissions.startPermissionActivity(EditInOrOutActivity.this, permissions);
                        }
                    }
                });
    }
}
