/*
 * Records one income or expense entry, with the amount typed on an on-screen keypad that can also
 * work out a single addition or subtraction. Around the amount the user picks a category, tags,
 * wallet, date, note and photos. initView binds the views, initData applies preferences and loads
 * the wallet, categories and tags through LitePal, and initEvent wires the listeners onto the
 * adapters that initData created. The chosen category, wallet and time sit in fields that
 * saveRecord copies into a new AccountDetail, then one AccountPic row is saved per attached image.
 * Wallet choice, tag management, album and camera all return through onActivityResult, and a
 * soft-keyboard listener added in onResume and removed in onPause switches between the system
 * keyboard and the keypad.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.Manifest;
import android.app.Activity;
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
import me.zhouzhuo810.accountbook.data.db.model.AccountWallet;
import me.zhouzhuo810.accountbook.adapter.AccountTypeAdapter;
import me.zhouzhuo810.accountbook.adapter.SignAdapter;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ConfirmDialog;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ListDialog;
import me.zhouzhuo810.magpiex.utils.AppUtil;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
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
 * The amount text holds at most one operator: either the full-width plus '＋' (U+FF0B, not ASCII
 * '+') or the ASCII '-'. Every handler splits on that operator into a left and a right operand, so
 * the two characters must match exactly wherever they are tested.
 */
public class AddInOrOutActivity extends BaseActivity {

    /**
     * Stops a second save from repeated taps or key events. It is cleared when the amount is empty
     * or the insert fails, and stays set after a successful save because the screen then closes.
     */
    private boolean isSaving;

    private ImageView typeIcon;
    private RadioGroup typeGroup;
    private EditText moneyInput;
    private TextView dateText;
    private TextView typeText;
    private ZzImageBox picBox;
    private TitleBar titleBar;
    private TextView moneyZeroHint;
    private RecyclerView typeRecycler;
    private LinearLayout dateLayout;
    private RecyclerView signRecycler;
    private ImageView signManageIcon;
    private AppCompatEditText noteInput;
    private TextView walletText;
    private LinearLayout walletLayout;
    private ImageView clearIcon;
    private LinearLayout keyboardLayout;
    private TextView sevenButton;
    private TextView eightButton;
    private TextView nineButton;
    private RelativeLayout clearKeyButton;
    private TextView fourButton;
    private TextView fiveButton;
    private TextView sixButton;
    private RelativeLayout addButton;
    private TextView oneButton;
    private TextView twoButton;
    private TextView threeButton;
    private RelativeLayout decButton;
    private TextView outButton;
    private TextView inButton;
    private TextView zeroButton;
    private TextView pointButton;
    private RelativeLayout finishLayout;
    /**
     * equalButton and finishButton sit in the same finishLayout. The amount watcher shows exactly
     * one of them, and several handlers read equalButton's visibility to tell whether the text
     * still holds an operator.
     */
    private TextView equalButton;
    private TextView finishButton;
    private AccountTypeAdapter typeAdapter;
    /**
     * The category given to the record. It is set from the first loaded category and replaced on
     * each grid tap; typeId also filters the tag list and is passed to the tag manager.
     */
    private long typeId;
    private String typeName;
    private String typeColor;
    private String typeIconName;
    private TimePickerView timePicker;
    /**
     * The record's time in epoch milliseconds. It starts at now in initData, changes only when the
     * date picker returns a value, and is saved both as targetTime and as a formatted date string.
     */
    private long selectedTimeMillis;
    private SignAdapter signAdapter;
    /**
     * Wallet values saved with the record, filled by loadFirstWallet or by the wallet chooser
     * result (request code 51). If neither sets them, walletId stays 0 and the strings stay null.
     */
    private String walletIconName;
    private String walletIconColor;
    private String walletName;
    private long walletId;
    /**
     * Created on first album use and kept, because onActivityResult passes this same instance to
     * PhotoUtil.getAlbumImage to read the picked image.
     */
    private ImagePicker photoHelper;
    private RelativeLayout iconLayout;

    @Override
    public void initData() {
        // Night mode makes the title bar transparent and gives the root a dark background. Both
        // branches pass true to setStatusBarMode, so only the backgrounds differ here.
        boolean isNightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNightMode) {
            StatusBarHelper.setStatusBarMode(this, true);
            titleBar.setBackgroundResource(R.color.colorTransparent);
            findViewById(R.id.ll_root).setBackgroundResource(R.color.colorBlack20);
        } else {
            StatusBarHelper.setStatusBarMode(this, true);
            titleBar.setBackgroundResource(R.color.colorWhite);
            findViewById(R.id.ll_root).setBackgroundResource(R.color.colorWhite);
        }
        // The photo box is shown unless the picture preference has been turned off; it defaults to
        // true.
        picBox.setVisibility(SpUtil.getBoolean("sp_key_of_enable_pic", true) ? View.VISIBLE : View.GONE);
        // A missing extra reads as false, so the screen opens in expense mode. The radio group and
        // the keypad's in/out buttons are set together so their highlight matches.
        boolean isIn = getIntent().getBooleanExtra("isIn", false);
        if (isIn) {
            typeGroup.check(R.id.rb_in);
            outButton.setBackgroundResource(R.drawable.rb_number_shape_normal);
            inButton.setBackgroundResource(R.drawable.rb_number_shape_press);
        } else {
            typeGroup.check(R.id.rb_out);
            inButton.setBackgroundResource(R.drawable.rb_number_shape_normal);
            outButton.setBackgroundResource(R.drawable.rb_number_shape_press);
        }
        // Categories show five per row. Both adapters start with no data and are filled later by
        // loadInTypes/loadOutTypes and refreshSigns.
        typeRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        typeAdapter = new AccountTypeAdapter(this, null);
        typeRecycler.setAdapter(typeAdapter);
        signAdapter = new SignAdapter(this, null);
        signRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        signRecycler.setAdapter(signAdapter);
        // The shown date and the stored millis both start at the current moment, though each reads
        // the clock separately.
        dateText.setText(DateUtil.formatDateTime(new Date()));
        selectedTimeMillis = System.currentTimeMillis();
        loadFirstWallet();
        // Loads the categories for the starting direction directly. This also preselects the first
        // category and loads its tags.
        if (isIn) {
            loadInTypes();
        } else {
            loadOutTypes();
        }
    }

    @Override
    public int getLayoutId() {
        // A light status bar is asked for only outside night mode, and this is done before the
        // layout is returned for inflation.
        boolean isNightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        UiUtil.setLightStatusBar(this, !isNightMode);
        return R.layout.activity_add_in_or_out;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        // Only looks up views and stores them in fields for initData and initEvent. Each cast must
        // match the view type in the layout; for example, tv_clear, tv_add and tv_dec are
        // RelativeLayouts, not TextViews.
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        typeGroup = (RadioGroup) findViewById(R.id.rg_type);
        RadioButton outRadio = (RadioButton) findViewById(R.id.rb_out);
        RadioButton inRadio = (RadioButton) findViewById(R.id.rb_in);
        View lineView = findViewById(R.id.line);
        iconLayout = (RelativeLayout) findViewById(R.id.rl_icon);
        typeIcon = (ImageView) findViewById(R.id.iv_icon);
        typeText = (TextView) findViewById(R.id.tv_type);
        moneyInput = (EditText) findViewById(R.id.et_money);
        moneyZeroHint = (TextView) findViewById(R.id.tv_money_zero);
        typeRecycler = (RecyclerView) findViewById(R.id.rv_type);
        picBox = (ZzImageBox) findViewById(R.id.zib_pic);
        dateLayout = (LinearLayout) findViewById(R.id.rl_choose_date);
        TextView dateTextView = (TextView) findViewById(R.id.tv_choose_date);
        dateText = (TextView) findViewById(R.id.tv_date);
        walletLayout = (LinearLayout) findViewById(R.id.rl_choose_wallet_type);
        walletText = (TextView) findViewById(R.id.tv_wallet_type);
        signRecycler = (RecyclerView) findViewById(R.id.rv_sign);
        signManageIcon = (ImageView) findViewById(R.id.iv_sign_manage);
        noteInput = (AppCompatEditText) findViewById(R.id.et_note);
        clearIcon = (ImageView) findViewById(R.id.iv_clear);
        keyboardLayout = (LinearLayout) findViewById(R.id.ll_keyboard);
        sevenButton = (TextView) findViewById(R.id.tv_seven);
        eightButton = (TextView) findViewById(R.id.tv_eight);
        nineButton = (TextView) findViewById(R.id.tv_nine);
        clearKeyButton = (RelativeLayout) findViewById(R.id.tv_clear);
        fourButton = (TextView) findViewById(R.id.tv_four);
        fiveButton = (TextView) findViewById(R.id.tv_five);
        sixButton = (TextView) findViewById(R.id.tv_six);
        addButton = (RelativeLayout) findViewById(R.id.tv_add);
        oneButton = (TextView) findViewById(R.id.tv_one);
        twoButton = (TextView) findViewById(R.id.tv_two);
        threeButton = (TextView) findViewById(R.id.tv_three);
        decButton = (RelativeLayout) findViewById(R.id.tv_dec);
        outButton = (TextView) findViewById(R.id.tv_out);
        inButton = (TextView) findViewById(R.id.tv_in);
        zeroButton = (TextView) findViewById(R.id.tv_zero);
        pointButton = (TextView) findViewById(R.id.tv_point);
        finishLayout = (RelativeLayout) findViewById(R.id.rl_finish);
        equalButton = (TextView) findViewById(R.id.tv_equal);
        finishButton = (TextView) findViewById(R.id.tv_finish);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void initEvent() {
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView title) {
            }

            @Override
            public void onLeftClick(ImageView left, MarkView mark, TextView leftText) {
                closeAct();
            }

            @Override
            public void onRightClick(ImageView right, MarkView mark, TextView rightText) {
                // Same evaluate-then-save steps as the note's done key, finishLayout and saveNote.
                // saveRecord parses the whole text as one number, so any pending expression must
                // become a plain number first. An operator at the end is simply dropped: '12＋'
                // becomes '12'.
                String txt = moneyInput.getText().toString().trim();
                if (equalButton.getVisibility() == View.VISIBLE) {
                    if (txt.contains("＋")) {
                        if (txt.endsWith("＋")) {
                            moneyInput.setText(txt.substring(0, txt.length() - 1));
                        } else {
                            // Here the text has one '＋' that is not last, so split gives exactly
                            // two parts. For example, '3.5＋1.25' gives 4.75, which is then passed
                            // through MoneyFormatter.format.
                            String[] strings = txt.split("＋");
                            String num1Str = strings[0];
                            String num2Str = strings[1];
                            float result = MoneyFormatter.parse(num1Str) + MoneyFormatter.parse(num2Str);
                            moneyInput.setText(MoneyFormatter.format(result));
                        }
                    } else if (txt.contains("-")) {
                        if (txt.endsWith("-")) {
                            moneyInput.setText(txt.substring(0, txt.length() - 1));
                        } else {
                            String[] strings = txt.split("-");
                            String num1Str = strings[0];
                            String num2Str = strings[1];
                            float result = MoneyFormatter.parse(num1Str) - MoneyFormatter.parse(num2Str);
                            // A difference of zero or less is stored as '0': '5-8' gives -3, so
                            // the field becomes '0'.
                            if (result > 0) {
                                moneyInput.setText(MoneyFormatter.format(result));
                            } else {
                                moneyInput.setText("0");
                            }
                        }
                    }
                }
                // saveRecord reads moneyInput after the rewrite above. setText runs the amount
                // watcher synchronously, so the equal/finish buttons already reflect the new text.
                saveRecord();
            }
        });
        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWalletChooser();
            }
        });
        // Add opens the camera/album choice, delete asks for confirmation first, and a tap opens a
        // preview.
        picBox.setOnImageClickListener(new ZzImageBox.OnImageClickListener() {
            @Override
            public void onAddClick() {
                showImageSourceDialog();
            }

            @Override
            public void onDeleteClick(ImageView iv_delete, final int position, final String path, @Nullable Bundle extra) {
                confirmDeleteImage(position, path);
            }

            @Override
            public void onImageClick(int position, String path, ImageView iv_image, @Nullable Bundle extra) {
                // The preview receives every attached path plus the tapped index, so it can page
                // between the images.
                ArrayList<String> list = (ArrayList<String>) picBox.getAllImages();
                ImagePreviewUtils.preview(AddInOrOutActivity.this, iv_image, list,
                        position, R.mipmap.image);
            }
        });
        // The adapters are created in initData; these null checks skip wiring the click listeners
        // if it has not run.
        if (typeAdapter != null) {
            typeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    // Only one category can be selected: every item is cleared, the tapped one is
                    // set, and the whole grid is redrawn. The header icon, its coloured circle and
                    // the type fields then follow the tapped category, and its tags are reloaded.
                    List<AccountType> list = typeAdapter.getData();
                    if (list != null) {
                        for (AccountType type : list) {
                            type.setSelected(false);
                        }
                        if (position >= 0 && position < list.size()) {
                            list.get(position).setSelected(true);
                        }
                        typeAdapter.notifyDataSetChanged();

                        if (position >= 0 && position < list.size()) {
                            typeText.setText(list.get(position).getTypeName());
                            typeIcon.setImageResource(DrawableUtils.getMipmapResId(AppUtil.getContext()
                                    , list.get(position).getMipmapId()));
                            // mutate() gives this view its own drawable state, so changing the
                            // colour does not affect other views that share the background
                            // resource. parseColor throws if the stored colour string is
                            // malformed.
                            GradientDrawable drawable = (GradientDrawable) iconLayout.getBackground().mutate();
                            drawable.setColor(Color.parseColor(list.get(position).getTypeColor()));
                            typeId = list.get(position).getId();
                            typeIconName = list.get(position).getMipmapId();
                            typeName = list.get(position).getTypeName();
                            typeColor = list.get(position).getTypeColor();

                            refreshSigns();
                        }

                    }
                }
            });
        }

        if (signAdapter != null) {
            signAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    List<AccountSign> list = signAdapter.getData();
                    if (list != null) {
                        if (position >= 0 && position < list.size()) {
                            AccountSign sign = list.get(position);
                            // Tapping a tag appends its words plus a space to the note, so several
                            // taps build a note separated by spaces. Repeating a tag adds it
                            // again.
                            noteInput.append(sign.getWords() + " ");
                        }
                    }
                }
            });
        }

        // Returning true consumes the touch, so the system keyboard never opens for the amount.
        // The custom keypad is shown instead, and the cursor is kept at the end.
        moneyInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardLayout.setVisibility(View.VISIBLE);
                noteInput.clearFocus();
                moneyInput.requestFocus();
                moneyInput.setSelection(moneyInput.getText().length());
                KeyboardUtil.hideSoftInputByView(v);
                return true;
            }
        });
        // Focusing or tapping the note hides the keypad so the system keyboard can be used. The
        // listener registered in onResume brings the keypad back when that keyboard closes.
        noteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardLayout.setVisibility(View.GONE);
                }
            }
        });
        noteInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardLayout.setVisibility(View.GONE);
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteInput.setText("");
            }
        });
        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the clear icon's space in the layout, so the
                // note field does not shift.
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero cannot be the first character, because an empty field ignores it. After
                // that, including straight after an operator such as '5＋', it passes the same
                // check as the other digits.
                String money = moneyInput.getText().toString();
                if (money.length() > 0 && isValidAmountInput(money + "0")) {
                    moneyInput.append("0");
                    moneyInput.setSelection(moneyInput.getText().length());
                }
            }
        });

        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each digit key tests the text as it would be after the digit and appends only if
                // that passes. With '12.34', another digit is refused because the part after the
                // dot would become three digits.
                String money = moneyInput.getText().toString();
                if (isValidAmountInput(money + "1")) {
                    moneyInput.append("1");
                    moneyInput.setSelection(moneyInput.getText().length());
                }
            }
        });

        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyInput.getText().toString();
                if (isValidAmountInput(money + "2")) {
                    moneyInput.append("2");
                    moneyInput.setSelection(moneyInput.getText().length());
                }
            }
        });

        threeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyInput.getText().toString();
                if (isValidAmountInput(money + "3")) {
                    moneyInput.append("3");
                    moneyInput.setSelection(moneyInput.getText().length());
                }
            }
        });

        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyInput.getText().toString();
                if (isValidAmountInput(money + "4")) {
                    moneyInput.append("4");
                    moneyInput.setSelection(moneyInput.getText().length());
                }
            }
        });

        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyInput.getText().toString();
                if (isValidAmountInput(money + "5")) {
                    moneyInput.append("5");
                    moneyInput.setSelection(moneyInput.getText().length());
                }
            }
        });

        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyInput.getText().toString();
                if (isValidAmountInput(money + "6")) {
                    moneyInput.append("6");
                }
            }
        });

        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyInput.getText().toString();
                if (isValidAmountInput(money + "7")) {
                    moneyInput.append("7");
                    moneyInput.setSelection(moneyInput.getText().length());
                }
            }
        });

        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyInput.getText().toString();
                if (isValidAmountInput(money + "8")) {
                    moneyInput.append("8");
                    moneyInput.setSelection(moneyInput.getText().length());
                }
            }
        });

        nineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyInput.getText().toString();
                if (isValidAmountInput(money + "9")) {
                    moneyInput.append("9");
                    moneyInput.setSelection(moneyInput.getText().length());
                }
            }
        });

        pointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One decimal point is allowed per operand. Before any operator the whole text
                // must not contain a dot. After an operator only the right operand is checked, and
                // never directly after the operator: '5＋' refuses the point, while '5＋2' accepts
                // it and gives '5＋2.'.
                String money = moneyInput.getText().toString();
                boolean canAppend = false;
                if (money.contains("＋")) {
                    if (!money.endsWith("＋") && !money.split("＋")[1].contains(".")) {
                        canAppend = true;
                    }
                } else if (money.contains("-")) {
                    if (!money.endsWith("-") && !money.split("-")[1].contains(".")) {
                        canAppend = true;
                    }
                } else {
                    if (!money.contains(".")) {
                        canAppend = true;
                    }
                }
                if (canAppend) {
                    moneyInput.append(".");
                    moneyInput.setSelection(moneyInput.getText().length());
                }
            }
        });

        signManageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tag manager for the current category. Request code 68 makes
                // onActivityResult reload the tags when it returns RESULT_OK.
                Intent intent = new Intent(AddInOrOutActivity.this, SignManageActivity.class);
                intent.putExtra("typeId", typeId);
                intent.putExtra("typeName", typeName);
                startActWithIntentForResult(intent, 68);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An operator key first turns a complete expression into its result and then
                // appends the new operator, so there is never more than one operator. For example,
                // '5-2' followed by '＋' gives '3＋'. A trailing '-' is swapped for '＋', so '5-'
                // becomes '5＋', while a trailing '＋' is left as it is.
                String txt = moneyInput.getText().toString().trim();
                if (txt.length() == 0) {
                    return;
                }
                if (txt.contains("＋")) {
                    if (txt.endsWith("＋")) {

                    } else {
                        String[] strings = txt.split("＋");
                        String num1Str = strings[0];
                        String num2Str = strings[1];
                        float result = MoneyFormatter.parse(num1Str) + MoneyFormatter.parse(num2Str);
                        moneyInput.setText(MoneyFormatter.format(result)
                                + "＋");
                    }
                } else if (txt.contains("-")) {
                    if (txt.endsWith("-")) {
                        // String.split drops the trailing empty string, so strings holds only the
                        // left operand here.
                        String[] strings = txt.split("-");
                        String num1Str = strings[0];
                        moneyInput.setText(num1Str + "＋");
                    } else {
                        String[] strings = txt.split("-");
                        String num1Str = strings[0];
                        String num2Str = strings[1];
                        float result = MoneyFormatter.parse(num1Str) - MoneyFormatter.parse(num2Str);
                        // As in the equal step, a difference of zero or less becomes 0 before the
                        // new operator is added: '2-9' followed by '＋' gives '0＋'.
                        if (result > 0) {
                            moneyInput.setText(MoneyFormatter.format(result)
                                    + "＋");
                        } else {
                            moneyInput.setText("0＋");
                        }
                    }
                } else {
                    // isValidAmountInput accepts any text ending in the operator, because
                    // splitting '12＋' leaves a single part.
                    if (isValidAmountInput(txt + "＋")) {
                        moneyInput.append("＋");
                    }
                }
                moneyInput.setSelection(moneyInput.getText().length());
            }
        });

        decButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the add key for '-'. A trailing '＋' is swapped for '-', a complete sum
                // is worked out and then '-' is appended, and a trailing '-' is left alone.
                String txt = moneyInput.getText().toString().trim();
                if (txt.length() == 0) {
                    return;
                }
                if (txt.contains("＋")) {
                    if (txt.endsWith("＋")) {
                        String[] strings = txt.split("＋");
                        String num1Str = strings[0];
                        moneyInput.setText(num1Str + "-");
                    } else {
                        String[] strings = txt.split("＋");
                        String num1Str = strings[0];
                        String num2Str = strings[1];
                        float result = MoneyFormatter.parse(num1Str) + MoneyFormatter.parse(num2Str);
                        moneyInput.setText(MoneyFormatter.format(result)
                                + "-");
                    }
                } else if (txt.contains("-")) {
                    if (txt.endsWith("-")) {

                    } else {
                        String[] strings = txt.split("-");
                        String num1Str = strings[0];
                        String num2Str = strings[1];
                        float result = MoneyFormatter.parse(num1Str) - MoneyFormatter.parse(num2Str);
                        if (result > 0) {
                            moneyInput.setText(MoneyFormatter.format(result)
                                    + "-");
                        } else {
                            moneyInput.setText("0-");
                        }
                    }
                } else {
                    if (isValidAmountInput(txt + "-")) {
                        moneyInput.append("-");
                    }
                }
                moneyInput.setSelection(moneyInput.getText().length());
            }
        });

        clearKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last character of the trimmed text, which may be an operator, a dot
                // or a digit. The watcher then updates the zero hint and the equal/finish swap.
                String txt = moneyInput.getText().toString().trim();
                if (txt.length() > 0) {
                    String newTxt = txt.substring(0, txt.length() - 1);
                    moneyInput.setText(newTxt);
                    moneyInput.setSelection(moneyInput.getText().length());
                }
            }
        });

        noteInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME done action or an Enter key release. Any other event
                // returns false and is left to the system. When handled, any expression is worked
                // out first, then the record is saved and the event consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                    String txt = moneyInput.getText().toString().trim();
                    if (equalButton.getVisibility() == View.VISIBLE) {
                        if (txt.contains("＋")) {
                            if (txt.endsWith("＋")) {
                                moneyInput.setText(txt.substring(0, txt.length() - 1));
                            } else {
                                String[] strings = txt.split("＋");
                                String num1Str = strings[0];
                                String num2Str = strings[1];
                                float result = MoneyFormatter.parse(num1Str) + MoneyFormatter.parse(num2Str);
                                moneyInput.setText(MoneyFormatter.format(result));
                            }
                        } else if (txt.contains("-")) {
                            if (txt.endsWith("-")) {
                                moneyInput.setText(txt.substring(0, txt.length() - 1));
                            } else {
                                String[] strings = txt.split("-");
                                String num1Str = strings[0];
                                String num2Str = strings[1];
                                float result = MoneyFormatter.parse(num1Str) - MoneyFormatter.parse(num2Str);
                                if (result > 0) {
                                    moneyInput.setText(MoneyFormatter.format(result));
                                } else {
                                    moneyInput.setText("0");
                                }
                            }
                        }
                    }
                    saveRecord();
                    return true;
                }
                return false;
            }
        });

        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The only place that sets the keypad's mode: any operator in the text shows
                // equalButton and hides finishButton, otherwise the reverse, and the zero hint
                // shows only when the field is empty. Since it runs inside each setText call,
                // callers can read the visibility right after changing the text.
                String txt = s.toString();
                if (txt.length() > 0) {
                    moneyZeroHint.setVisibility(View.GONE);
                } else {
                    moneyZeroHint.setVisibility(View.VISIBLE);
                }
                if (txt.contains("＋") || txt.contains("-")) {
                    equalButton.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.GONE);
                } else {
                    equalButton.setVisibility(View.GONE);
                    finishButton.setVisibility(View.VISIBLE);
                }
            }
        });

        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One key with two roles. While equal is visible it only works out the expression
                // and leaves the screen open; once the text is a plain number, the same key saves.
                // So '5＋3' takes two taps: the first shows the formatted 8, the second saves.
                String txt = moneyInput.getText().toString().trim();
                if (equalButton.getVisibility() == View.VISIBLE) {
                    if (txt.contains("＋")) {
                        if (txt.endsWith("＋")) {
                            moneyInput.setText(txt.substring(0, txt.length() - 1));
                        } else {
                            String[] strings = txt.split("＋");
                            String num1Str = strings[0];
                            String num2Str = strings[1];
                            float result = MoneyFormatter.parse(num1Str) + MoneyFormatter.parse(num2Str);
                            moneyInput.setText(MoneyFormatter.format(result));
                        }
                    } else if (txt.contains("-")) {
                        if (txt.endsWith("-")) {
                            moneyInput.setText(txt.substring(0, txt.length() - 1));
                        } else {
                            String[] strings = txt.split("-");
                            String num1Str = strings[0];
                            String num2Str = strings[1];
                            float result = MoneyFormatter.parse(num1Str) - MoneyFormatter.parse(num2Str);
                            if (result > 0) {
                                moneyInput.setText(MoneyFormatter.format(result));
                            } else {
                                moneyInput.setText("0");
                            }
                        }
                    }
                    moneyInput.setSelection(moneyInput.getText().length());
                } else {
                    saveRecord();
                }
            }
        });

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching direction updates the keypad highlight, reloads that direction's
                // categories, preselects the first one and reloads its tags. Only the two radio
                // ids are handled.
                switch (checkedId) {
                    case R.id.rb_in: {
                        outButton.setBackgroundResource(R.drawable.rb_number_shape_normal);
                        inButton.setBackgroundResource(R.drawable.rb_number_shape_press);
                        loadInTypes();
                        break;
                    }
                    case R.id.rb_out: {
                        inButton.setBackgroundResource(R.drawable.rb_number_shape_normal);
                        outButton.setBackgroundResource(R.drawable.rb_number_shape_press);
                        loadOutTypes();
                        break;
                    }
                }
            }
        });

        // The keypad's in/out buttons only check the radio button; the group's listener does the
        // reloading.
        inButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeGroup.check(R.id.rb_in);
            }
        });

        outButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeGroup.check(R.id.rb_out);
            }
        });
    }

    /**
     * Position 0 opens the camera and position 1 the album, so the label array must keep that
     * order.
     */
    private void showImageSourceDialog() {
        showListDialog(new String[]{"拍照", "相册"}, true, new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String text) {
                switch (position) {
                    case 0: {
                        openCamera();
                        break;
                    }
                    case 1: {
                        openAlbum();
                        break;
                    }
                }
            }
        });
    }

    private void showDatePicker() {
        // The picker is built once, on first use, and then reused. Its range and style are
        // therefore fixed at that first build, including the end bound of three years after that
        // moment.
        if (timePicker == null) {
            Calendar selectedDate = Calendar.getInstance();
            // Only the picker callback changes selectedTimeMillis after initData() sets it, so
            // resetting it to now on first build does not discard a choice.
            selectedTimeMillis = selectedDate.getTimeInMillis();

            // The lower bound is a fixed calendar day, and dates outside startDate to endDate
            // cannot be chosen.
            Calendar startDate = Calendar.getInstance();
            startDate.set(2012, Calendar.FEBRUARY, 1);
            Calendar endDate = Calendar.getInstance();
            endDate.add(Calendar.YEAR, 3);
            TimePickerBuilder timePickerBuilder = new TimePickerBuilder(AddInOrOutActivity.this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    //保存选中时间
                    selectedTimeMillis = date.getTime();
                    dateText.setText(DateUtil.formatDateTime(date));
                }
            });
            // The custom layout supplies its own title and buttons. Cancel only dismisses; OK
            // calls returnData, which passes the picked date to the OnTimeSelectListener above,
            // and then dismisses.
            timePickerBuilder.setLayoutRes(R.layout.layout_add_hint, new CustomListener() {
                @Override
                public void customLayout(View v) {
                    View decorView = v;
                    UiUtil.scaleView(decorView);
                    TextView titleTv = (TextView) decorView.findViewById(R.id.tv_title);
                    titleTv.setText("请选择收支日期");
                    TextView dialogCancel = (TextView) decorView.findViewById(R.id.tv_cancel);
                    dialogCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            timePicker.dismiss();
                        }
                    });
                    TextView dialogOK = (TextView) decorView.findViewById(R.id.tv_ok);
                    dialogOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            timePicker.returnData();
                            timePicker.dismiss();
                        }
                    });
                }
            });
            // The six flags match the six labels set below. The last one is false, so seconds are
            // not offered.
            timePickerBuilder.setType(new boolean[]{true, true, true, true, true, false});

            timePickerBuilder.setContentTextSize(18)
                    .setTitleSize(20)
                    .setTitleText("Title")
                    .setOutSideCancelable(true)
                    .isCyclic(false)
                    .setTitleColor(0xff000000)
                    .setDividerColor(getResources().getColor(R.color.colorAccent))
                    .setTextColorCenter(getResources().getColor(R.color.colorAccent))
                    .setTextColorOut(getResources().getColor(R.color.colorBlack60))
                    .setSubmitColor(0xff0000ff)
                    .setCancelColor(0xff0000ff)
                    .setTitleBgColor(0xff666666)
                    .setBgColor(0xffffffff)
                    .setDate(selectedDate)
                    .setRangDate(startDate, endDate)
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .isCenterLabel(false)
                    .isDialog(false);

            timePicker = timePickerBuilder.build();
        }
        // Each show hides the soft keyboard and resets the wheels to selectedTimeMillis, so
        // reopening starts at the last chosen time rather than the time of the build.
        KeyboardUtil.hideSoftInput(AddInOrOutActivity.this);
        Calendar d = Calendar.getInstance();
        d.setTimeInMillis(selectedTimeMillis);
        timePicker.setDate(d);
        timePicker.show();
    }


    /**
     * Preselects a wallet only when SpUtil.getBoolean returns true for "sp_key_of_use_first_wallet".
     * The first enabled wallet by sortIndex, then newest, is used, as the wallet chooser lists them.
     * Its name gets the note in brackets when one exists: type "Cash" with note "daily" gives
     * "Cash(daily)".
     */
    private void loadFirstWallet() {
        // With the preference off, or with no enabled wallet, the wallet fields stay unset and the
        // label keeps its layout text.
        boolean useFirst = SpUtil.getBoolean("sp_key_of_use_first_wallet", false);
        if (useFirst) {
            AccountWallet wallet = LitePal.where("enable=?", "1").order("sortIndex, createTime desc")
                    .findFirst(AccountWallet.class);
            if (wallet != null) {
                walletId = wallet.getId();
                walletIconColor = wallet.getIconColor();
                walletIconName = wallet.getIconName();
                walletName = wallet.getTypeName() + (TextUtils.isEmpty(wallet.getNote()) ? "" : "(" + wallet.getNote() + ")");
                walletText.setText(walletName);
            }
        }
    }

    private void openAlbum() {
        // The album first needs MANAGE_EXTERNAL_STORAGE through XXPermissions, and once that is
        // granted, a separate WRITE_EXTERNAL_STORAGE check. Failing that second check shows the
        // denial toast and opens nothing.
        XXPermissions request = XXPermissions.with(this);
        request.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // all is true only when every requested permission was granted; a partial grant
                // does nothing here.
                if (all) {
                    if (photoHelper == null) {
                        photoHelper = new ImagePicker(AddInOrOutActivity.this);
                    }
                    int status = ContextCompat.checkSelfPermission(AddInOrOutActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (status != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.showToast("拒绝此权限将无法使用相册选图功能");
                        return;
                    }
                    // A false return means no album picker could be opened, and the user is told
                    // so with a toast.
                    boolean ret = PhotoUtil.openAlbum(photoHelper);
                    if (!ret) {
                        ToastUtil.showToast("当前设备不支持选择图片~");
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                ToastUtil.showToast("拒绝此权限将无法使用相册选图功能");
                // never marks a permanent denial, so the app's permission settings page is opened
                // for the user to grant it there.
                if (never) {
                    XXPermissions.startPermissionActivity(AddInOrOutActivity.this, permissions);
                }
            }
        });
    }

    private void openCamera() {
        XXPermissions request = XXPermissions.with(this);
        // The camera asks for storage and camera together. The photo goes under Tiny's default
        // compress directory using the FileProvider authority string given below, and
        // onActivityResult picks it up through PhotoUtil.getCameraImage.
        request.permission(new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    File dir = FileKit.getDefaultFileCompressDirectory();
                    // Both rechecks return without a message, unlike the album path, which shows a
                    // toast.
                    int status = ContextCompat.checkSelfPermission(AddInOrOutActivity.this, Manifest.permission.CAMERA);
                    if (status != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    int status2 = ContextCompat.checkSelfPermission(AddInOrOutActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (status2 != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    PhotoUtil.openCamera(AddInOrOutActivity.this, dir, "me.zhouzhuo810.accountbook.fileprovider");
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                ToastUtil.showToast("拒绝此权限将无法使用拍照功能");
                if (never) {
                    XXPermissions.startPermissionActivity(AddInOrOutActivity.this, permissions);
                }
            }
        });
    }

    private void openWalletChooser() {
        // Request code 51 brings the chosen wallet's id, name, icon name and colour back through
        // onActivityResult.
        startActForResult(ChooseWalletActivity.class, 51);
    }

    private void confirmDeleteImage(final int position, final String path) {
        showTwoBtnDialog("删除图片", "确定删除图片么？", true, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onCancel(TextView cancelView) {
            }

            @Override
            public void onConfirm(TextView okView) {
                // The image leaves the box before FileUtil.deleteFile runs. The success message
                // appears only when it returns true.
                picBox.removeImage(position);
                if (FileUtil.deleteFile(path)) {
                    ToastUtil.showToast("删除成功！");
                }
            }
        });
    }

    /**
     * Lists the enabled tags of the current typeId, ordered by sortIndex and then newest first. It
     * runs after every category change and after the tag manager returns; while typeId is still 0,
     * it queries with '0'.
     */
    private void refreshSigns() {
        List<AccountSign> signs = LitePal.where("enable = ? AND typeId = ?", "1", typeId + "")
                .order("sortIndex, createTime desc").find(AccountSign.class);
        signAdapter.setData(signs);
    }

    /**
     * Income categories are those with isIn '1'. The first one in sortIndex/newest order is
     * preselected and becomes the record's category. When there are none, the type fields and
     * header keep their previous values, but the grid is still given the empty result.
     */
    private void loadInTypes() {
        List<AccountType> typeList = LitePal.where("enable = ? AND isIn = ?", "1", "1")
                .order("sortIndex, createTime desc").find(AccountType.class);
        if (!CollectionUtil.isEmpty(typeList)) {
            typeList.get(0).setSelected(true);
            typeText.setText(typeList.get(0).getTypeName());
            typeIcon.setImageResource(DrawableUtils.getMipmapResId(AppUtil.getContext()
                    , typeList.get(0).getMipmapId()));
            GradientDrawable drawable = (GradientDrawable) iconLayout.getBackground().mutate();
            drawable.setColor(Color.parseColor(typeList.get(0).getTypeColor()));
            typeId = typeList.get(0).getId();
            typeIconName = typeList.get(0).getMipmapId();
            typeName = typeList.get(0).getTypeName();
            typeColor = typeList.get(0).getTypeColor();
        }
        typeAdapter.setData(typeList);

        refreshSigns();
    }

    /**
     * Matches loadInTypes except it uses isIn '0' for expense categories, so the two methods must
     * be changed together.
     */
    private void loadOutTypes() {
        List<AccountType> typeList = LitePal.where("enable = ? AND isIn = ?", "1", "0")
                .order("sortIndex, createTime desc").find(AccountType.class);
        if (!CollectionUtil.isEmpty(typeList)) {
            typeList.get(0).setSelected(true);
            typeText.setText(typeList.get(0).getTypeName());
            typeIcon.setImageResource(DrawableUtils.getMipmapResId(AppUtil.getContext()
                    , typeList.get(0).getMipmapId()));
            GradientDrawable drawable = (GradientDrawable) iconLayout.getBackground().mutate();
            drawable.setColor(Color.parseColor(typeList.get(0).getTypeColor()));
            typeId = typeList.get(0).getId();
            typeIconName = typeList.get(0).getMipmapId();
            typeName = typeList.get(0).getTypeName();
            typeColor = typeList.get(0).getTypeColor();
        }
        typeAdapter.setData(typeList);

        refreshSigns();
    }

    /**
     * Checks the whole amount text after a proposed key. With an operator, only the part after it
     * is checked, and an operator with nothing after it passes: '12＋' splits into one part and
     * returns true. Empty text returns false.
     */
    private boolean isValidAmountInput(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (text.contains("＋")) {
                String[] strings = text.split("＋");
                if (strings.length <= 1) {
                    return true;
                }
                String num2Str = strings[1];
                return isValidAmountPart(num2Str);
            } else if (text.contains("-")) {
                String[] strings = text.split("-");
                if (strings.length <= 1) {
                    return true;
                }
                String num2Str = strings[1];
                return isValidAmountPart(num2Str);
            } else {
                return isValidAmountPart(text);
            }
        }
        return false;
    }

    /**
     * Without a dot a part may have up to 10 characters. With a dot the result depends only on the
     * fraction length, which counts the dot itself, so at most two decimal digits are allowed:
     * '1.25' gives 4 - 1 = 3 and passes, while '1.255' gives 4 and is refused.
     */
    private boolean isValidAmountPart(String partText) {
        boolean isContainDot = partText.contains(".");
        boolean inLengthLimit = partText.length() < 11;
        if (isContainDot) {
            int pointIndex = partText.indexOf(".");
            int fraction = partText.length() - pointIndex;
            if (fraction >= 4) {
                inLengthLimit = false;
            } else {
                inLengthLimit = true;
            }
        }
        return inLengthLimit;
    }

    /**
     * Parses the amount text as a single number, so callers that may still hold an expression must
     * work it out first. The income and expense branches differ only in setIn. An empty amount
     * brings back the keypad and focuses the amount field instead of saving.
     */
    private void saveRecord() {
        if (isSaving) {
            return;
        }
        isSaving = true;
        switch (typeGroup.getCheckedRadioButtonId()) {
            case R.id.rb_in: {
                String moneyStr = moneyInput.getText().toString();
                // Only emptiness is checked here; any other text goes to MoneyFormatter.parse
                // unchanged.
                if (moneyStr.length() == 0) {
                    ToastUtil.showToast("请输入正确的金额");
                    KeyboardUtil.hideSoftInput(AddInOrOutActivity.this);
                    keyboardLayout.setVisibility(View.VISIBLE);
                    noteInput.clearFocus();
                    moneyInput.requestFocus();
                    moneyInput.setSelection(moneyInput.getText().length());
                    isSaving = false;
                    return;
                }
                AccountDetail in = new AccountDetail();
                // createTime is when the entry was made; targetTime is the moment the user chose
                // for the record.
                in.setCreateTime(System.currentTimeMillis());
                in.setMoney(MoneyFormatter.parse(moneyStr));

                in.setTargetTime(selectedTimeMillis);
                in.setTargetTimeDateStr(DateUtil.formatDate(new Date(selectedTimeMillis)));
                in.setTypeMipmapId(typeIconName);
                in.setTypeName(typeName);
                in.setTypeColor(typeColor);
                in.setIn(true);
                in.setNote(noteInput.getText().toString().trim());
                in.setTypeId(typeId);
                in.setWalletId(walletId);
                in.setWalletIconName(walletIconName);
                in.setWalletIconColor(walletIconColor);
                in.setWalletName(walletName);
                // Pictures are saved only after the detail row exists, because each AccountPic
                // stores the detail's generated id as relativeId.
                boolean success = in.save();
                if (success) {
                    long bookId = in.getId();
                    List<String> pics = picBox.getAllImages();
                    for (String img : pics) {
                        AccountPic pic = new AccountPic();
                        pic.setFilePath(img);
                        pic.setRelativeId(bookId);
                        pic.setCreateTime(System.currentTimeMillis());
                        pic.save();
                    }
                } else {
                    isSaving = false;
                    ToastUtil.showToast("保存失败~请检查手机存储空间是否充足");
                    return;
                }
                break;
            }
            case R.id.rb_out: {
                String moneyStr = moneyInput.getText().toString();
                if (moneyStr.length() == 0) {
                    ToastUtil.showToast("请输入正确的金额");
                    KeyboardUtil.hideSoftInput(AddInOrOutActivity.this);
                    keyboardLayout.setVisibility(View.VISIBLE);
                    noteInput.clearFocus();
                    moneyInput.requestFocus();
                    moneyInput.setSelection(moneyInput.getText().length());
                    isSaving = false;
                    return;
                }
                AccountDetail out = new AccountDetail();
                out.setCreateTime(System.currentTimeMillis());
                out.setMoney(MoneyFormatter.parse(moneyStr));
                out.setTargetTime(selectedTimeMillis);
                out.setTargetTimeDateStr(DateUtil.formatDate(new Date(selectedTimeMillis)));
                out.setTypeMipmapId(typeIconName);
                out.setTypeName(typeName);
                out.setTypeColor(typeColor);
                out.setIn(false);
                out.setNote(noteInput.getText().toString().trim());
                out.setTypeId(typeId);
                out.setWalletId(walletId);
                out.setWalletIconName(walletIconName);
                out.setWalletIconColor(walletIconColor);
                out.setWalletName(walletName);
                boolean success = out.save();
                if (success) {
                    long bookId = out.getId();
                    List<String> pics = picBox.getAllImages();
                    for (String img : pics) {
                        AccountPic pic = new AccountPic();
                        pic.setFilePath(img);
                        pic.setRelativeId(bookId);
                        pic.setCreateTime(System.currentTimeMillis());
                        pic.save();
                    }
                } else {
                    isSaving = false;
                    ToastUtil.showToast("保存失败~请检查手机存储空间是否充足");
                    return;
                }
                break;
            }
            default: {
                return;
            }
        }
        // Reached only after a successful save. Widgets are refreshed, RESULT_OK tells the caller
        // a record was added, and the screen closes with isSaving still set.
        AppWidgetHelper.updateAllWidgets();
        ToastUtil.showToast("保存成功~");
        setResult(Activity.RESULT_OK, null);
        closeAct();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both image lookups run for every result, before the request codes are checked. A file
        // that is found is compressed by Tiny in the background; the callback adds the compressed
        // path, or on failure the original file's path.
        File albumFile = PhotoUtil.getAlbumImage(photoHelper,
                requestCode, resultCode, data);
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
        File cameraFile = PhotoUtil.getCameraImage(requestCode, resultCode, data);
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
        // Only successful returns change anything here: 68 reloads the tags after the tag manager,
        // and 51 takes the chosen wallet.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 68) {
                refreshSigns();
            } else if (requestCode == 51) {
                // These extra keys must match the ones the wallet chooser puts in its result. The
                // returned name is shown and saved exactly as received.
                long walletId = data.getLongExtra("walletId", 0L);
                String name = data.getStringExtra("walletName");
                String iconName = data.getStringExtra("iconName");
                String iconColor = data.getStringExtra("iconColor");
                this.walletId = walletId;
                this.walletIconName = iconName;
                this.walletIconColor = iconColor;
                this.walletName = name;
                walletText.setText(name);
            }
        }
    }

    /**
     * When SpUtil.getBoolean returns true for the confirm key, cancelling runs closeAct().
     * Confirming evaluates any pending expression and saves. Otherwise back behaves as usual.
     */
    @Override
    public void onBackPressed() {
        boolean isShowQuitConfirm = SpUtil.getBoolean("sp_key_of_exit_back_confirm", false);
        if (isShowQuitConfirm) {
            showTwoBtnDialog("退出编辑", "是否保存当前收支账单？", new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onCancel(TextView cancelView) {
                    closeAct();
                }

                @Override
                public void onConfirm(TextView okView) {
                    saveNote();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Confirm action of the back dialog. It works out the expression the same way as the finish
     * and title buttons, but always goes on to saveRecord, which closes the screen on success.
     */
    private void saveNote() {
        String txt = moneyInput.getText().toString().trim();
        if (equalButton.getVisibility() == View.VISIBLE) {
            if (txt.contains("＋")) {
                if (txt.endsWith("＋")) {
                    moneyInput.setText(txt.substring(0, txt.length() - 1));
                } else {
                    String[] strings = txt.split("＋");
                    String num1Str = strings[0];
                    String num2Str = strings[1];
                    float result = MoneyFormatter.parse(num1Str) + MoneyFormatter.parse(num2Str);
                    moneyInput.setText(MoneyFormatter.format(result));
                }
            } else if (txt.contains("-")) {
                if (txt.endsWith("-")) {
                    moneyInput.setText(txt.substring(0, txt.length() - 1));
                } else {
                    String[] strings = txt.split("-");
                    String num1Str = strings[0];
                    String num2Str = strings[1];
                    float result = MoneyFormatter.parse(num1Str) - MoneyFormatter.parse(num2Str);
                    if (result > 0) {
                        moneyInput.setText(MoneyFormatter.format(result));
                    } else {
                        moneyInput.setText("0");
                    }
                }
            }
        }
        saveRecord();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each call has its own try so a failure in hideSoftInput does not skip
        // unregisterSoftInputChangedListener. Exceptions are ignored so onPause always completes.
        try {
            KeyboardUtil.hideSoftInput(this);
        } catch (Exception e) {

        }
        try {
            KeyboardUtil.unregisterSoftInputChangedListener(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registered on every resume and removed in onPause, so one listener is active while
            // the screen is visible. A height under 200 is treated as the system keyboard closing:
            // the keypad comes back, focus moves to the amount and the cursor goes to its end.
            // Exceptions are ignored so onResume always completes.
            KeyboardUtil.registerSoftInputChangedListener(AddInOrOutActivity.this, new KeyboardUtil.OnSoftInputChangedListener() {
                @Override
                public void onSoftInputChanged(int height) {
                    if (height < 200) {
                        keyboardLayout.setVisibility(View.VISIBLE);
                        noteInput.clearFocus();
                        moneyInput.requestFocus();
                        moneyInput.setSelection(moneyInput.getText().length());
                        KeyboardUtil.hideSoftInputByView(noteInput);
                    }
                }
            });
        } catch (Exception e) {

        }
    }
}
